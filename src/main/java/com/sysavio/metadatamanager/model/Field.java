package com.sysavio.metadatamanager.model;

public class Field extends FieldBase implements IField {

	/**
	 * Batch edit flags of the field as the title view sent them: clear the field on every title,
	 * or leave it to its autofill provider.
	 */
	private boolean nullify;
	private boolean autoFill;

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

	public void setNullify(boolean nullify) {
		this.nullify = nullify;
	}

	public boolean isNullify() {
		return nullify;
	}

	public void setAutoFill(boolean autoFill) {
		this.autoFill = autoFill;
	}

	/**
	 * @return a copy filled in by FieldBase.fillInClone, with the batch edit flags copied
	 */
	@Override
	public Field clone() {
		Field clone = new Field();
		fillInClone(clone);
		clone.nullify = nullify;
		clone.autoFill = autoFill;
		return clone;
	}
}
