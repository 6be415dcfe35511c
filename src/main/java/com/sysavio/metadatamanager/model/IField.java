package com.sysavio.metadatamanager.model;

import java.util.List;

/**
 * A metadata field of an asset (a field of the latest revision or a field revision).
 */
public interface IField {

	String getTtvXPath();

	String getValue();

	void setValue(String value);

	Object getTypedValue();

	String getDataType();

	Boolean getParsable();

	List<Integer> getIndices();

	Asset getParentAsset();

	Asset getRoot();
}
