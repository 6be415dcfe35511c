/*
 * Mutable holder for one list-level metadata value: a back-reference to its AssetList, a name, a
 * DataType and seven value slots of different Java types. Setters store values as given and never
 * clear the other slots. getTypedValue picks the slot named by the data type, and
 * AssetListConverterRecord.MetadataRecord reads values through it without knowing their type.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import com.sysavio.cms.contentmgmt.titlelist.model.DataType;

import java.util.Date;

/**
 * A named metadata value of a title list. The data type says which of the value fields holds
 * the value.
 */
public class AssetListMetadata {

	private long id;
	private AssetList assetList;
	private String name;
	private DataType dataType;
	private String stringValue;
	private Long integerValue;
	private Float floatValue;
	private Date dateValue;
	/**
	 * Time is kept as a String, unlike the date, so getTypedValue returns text for TIME.
	 */
	private String timeValue;
	private Boolean booleanValue;
	private byte[] imageValue;

	/**
	 * @return the value held for the data type, or null when no type is set
	 */
	public Object getTypedValue() {
		// Only the slot matching the type is read. For example, with dataType FLOAT and only
		// integerValue set, the result is null even though a value is stored.
		if (dataType == null) return null;
		switch (dataType) {
			case INTEGER: return integerValue;
			case FLOAT: return floatValue;
			case STRING: return stringValue;
			case DATE: return dateValue;
			case TIME: return timeValue;
			case BOOLEAN: return booleanValue;
			case IMAGE: return imageValue;
			// Any DataType constant without its own case falls through to null here.
			default: return null;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public AssetList getAssetList() {
		return assetList;
	}

	public void setAssetList(AssetList assetList) {
		this.assetList = assetList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public Long getIntegerValue() {
		return integerValue;
	}

	public void setIntegerValue(Long integerValue) {
		this.integerValue = integerValue;
	}

	public Float getFloatValue() {
		return floatValue;
	}

	public void setFloatValue(Float floatValue) {
		this.floatValue = floatValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public String getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(String timeValue) {
		this.timeValue = timeValue;
	}

	public Boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public byte[] getImageValue() {
		return imageValue;
	}

	public void setImageValue(byte[] imageValue) {
		this.imageValue = imageValue;
	}
}
