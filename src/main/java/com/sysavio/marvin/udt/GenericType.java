/*
 * Holds one value of several kinds in separate fields, with dataType recording which kind was set
 * last. Each setter stores its value and switches dataType, while getTypedObject reads dataType
 * back to return the matching field as an object; earlier values stay in their fields but are no
 * longer reported.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.Date;

/**
 * Create a generic data type which can hold one of several types.
 */
public class GenericType implements Serializable {

	private static final long serialVersionUID = -6251125422043941767L;

	private String stringValue;
	private long longValue;
	private float floatValue;
	private java.util.Date dateValue;
	private String timeValue;
	private boolean booleanValue;

	/**
	 * Stays null until a setter runs; no setter assigns NULL, so that constant is never set here.
	 */
	private DataTypes dataType;

	public GenericType() {

	}

	public static enum DataTypes {
		/**
		 * Each constant carries a display name; LONG is named "integer" rather than "long".
		 */
		LONG("integer"), FLOAT("float"), BOOLEAN("boolean"), STRING("string"), DATE("date"), TIME("time"), NULL("");

		private String name;

		private DataTypes(String name) {
			this.name = name;
		}

		public String getDataTypeName() {
			return name;
		}
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
		this.dataType = DataTypes.STRING;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue;
		this.dataType = DataTypes.LONG;
	}

	public long getLongValue() {
		return longValue;
	}

	public void setFloatValue(float floatValue) {
		this.floatValue = floatValue;
		this.dataType = DataTypes.FLOAT;
	}

	public float getFloatValue() {
		return floatValue;
	}

	public void setDateValue(java.util.Date dateValue) {
		this.dateValue = dateValue;
		this.dataType = DataTypes.DATE;
	}

	public java.util.Date getDateValue() {
		return dateValue;
	}

	public void setTimeValue(String timeValue) {
		this.timeValue = timeValue;
		this.dataType = DataTypes.TIME;
	}

	public String getTimeValue() {
		return timeValue;
	}

	public DataTypes getDataType() {
		return dataType;
	}

	public void setBooleanValue(boolean booleanValue) {
		this.booleanValue = booleanValue;
		this.dataType = DataTypes.BOOLEAN;
	}

	public boolean getBooleanValue() {
		return booleanValue;
	}

	/**
	 * Retrieve the object that reflects whatever is in the current data type.
	 * 
	 * @return The data value for the set data type.
	 */
	public Object getTypedObject() {
		// A setter must be called first, since switching on a null dataType throws
		// NullPointerException. After setLongValue(5) then setStringValue("x") this returns "x";
		// primitive fields come back boxed as Long, Float or Boolean.
		switch (dataType) {
			case LONG:
				return this.longValue;

			case FLOAT:
				return this.floatValue;

			case BOOLEAN:
				return this.booleanValue;

			case DATE:
				return this.dateValue;

			case TIME:
				return this.timeValue;

			case STRING:
				return this.stringValue;

		}

		// Reached only for NULL, the one constant with no case.
		return null;
	}

}
