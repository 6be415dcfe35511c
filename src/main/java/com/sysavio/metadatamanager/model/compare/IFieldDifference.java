package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

/**
 * A field that differs between two compared assets; a field present on one side only is undefined
 * on the other.
 */
public interface IFieldDifference {

	boolean isField1Defined();

	boolean isField2Defined();

	IField getField1();

	IField getField2();
}
