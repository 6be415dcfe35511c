/*
 * Base for one field condition in an asset search. It holds the ttvxpath to match, an optional
 * parent asset type, and flags for conjunction and case handling, and leaves createEntity to
 * subclasses. Its helpers map the xpath's configured data type to a value column and a search
 * type, and build the optional asset type filter.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

public abstract class FieldInfo {
	
	String ttvxpath;
	String assetType;
	boolean isConjunction;
	boolean ignoreCase;

	public String getTtvxpath() {
		return ttvxpath;
	}
	
	public void setTtvxpath(String ttvxpath) {
		this.ttvxpath = ttvxpath;
	}
	
	public String getAssetType() {
		return assetType;
	}
	
	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public boolean isConjunction() {
		return isConjunction;
	}

	public void setConjunction(boolean isConjunction) {
		this.isConjunction = isConjunction;
	}

	public abstract void createEntity(String property, Entity assetEntity);

	/**
	 * Returns null when assetType is null or empty, so callers must check the result before adding
	 * it. Otherwise the condition requires parentAsset.type to equal assetType.
	 */
	protected ValueParameter addAssetTypeCriteria() {
		if (assetType != null && !assetType.equals("")) {
			return new ValueParameter(AssetSearchKey.PARENT_ASSET_TYPE.toString(),
					SearchType.STRING, assetType, SearchOperator.EQUAL);
		}
		else {
			return null;
		}
	}

	/**
	 * For example, a path mapped to "date" gives dateValue, while a null or unrecognised type
	 * gives value.
	 */
	protected String getValueColumnName() {
		String dataType = DataTypeMappingReader.getInstance().determineDataType(ttvxpath);

		if (dataType == null) {
			return "value";
		} else if (dataType.equals("integer")) {
			return "intValue";
		} else if (dataType.equals("float")) {
			return "floatValue";
		} else if (dataType.equals("date")) {
			return "dateValue";
		}
		return "value";
	}

	/**
	 * intValue and floatValue both search as NUMERIC, dateValue as DATE, and any other name as
	 * STRING. Applied after getValueColumnName, this gives, for example, intValue with NUMERIC.
	 */
	protected SearchType getSearchTypeBasedOnColumn(String columnName) {
		if (columnName.equals("intValue"))
			return SearchType.NUMERIC;
		else if (columnName.equals("floatValue"))
			return SearchType.NUMERIC;
		else if (columnName.equals("dateValue"))
			return SearchType.DATE;
		return SearchType.STRING;
	}

	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
}
