package com.sysavio.metadatamanager.model;

public class Field extends FieldBase implements IField {

	public Field() {
	}

	public Field(String ttvXPath, String value) {
		super(ttvXPath,value);
	}
	
	/**
	 * Copy constructor; what is copied is decided by FieldBase.
	 */
	public Field(IField copyFromField) {
		super(copyFromField);
	}

	/**
	 * @return a copy filled in by FieldBase.fillInClone
	 */
	@Override
	public Field clone() {
		Field clone = new Field();
		fillInClone(clone);
		return clone;
	}
}
