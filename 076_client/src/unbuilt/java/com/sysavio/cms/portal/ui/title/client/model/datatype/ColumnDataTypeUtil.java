package com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.common.base.Enums;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn.DataType;

public class ColumnDataTypeUtil {

	private static final String ID_COLUMN_NAME = "id";
	private static final String CREATE_DATE_COLUMN_NAME = "createDate";
	private static final String RETIREMENT_DATE_COLUMN_NAME = "retirementDate";
	private static final String DISTRIBUTION_DATE_COLUMN_NAME = "distributionDate";
	
	
	// hide the public constructor
	private ColumnDataTypeUtil() {};
	
	/**
	 * Determines the column data type of a PMM title field.
	 * 
	 * @param methodName the PMM title field name
	 * @return the data type, STRING for fields not known here
	 */
	public static DataType determinePmmTitleDataType(String methodName) {
		// Matching is exact and case sensitive. A null name also falls through to STRING.
		if (ID_COLUMN_NAME.equals(methodName)) {
			return DataType.INTEGER;
		} else if (CREATE_DATE_COLUMN_NAME.equals(methodName)) {
			return DataType.DATE;
		} else if (RETIREMENT_DATE_COLUMN_NAME.equals(methodName)) {
			return DataType.DATE;
		} else if (DISTRIBUTION_DATE_COLUMN_NAME.equals(methodName)) {
			return DataType.DATE;
		} else {
			return DataType.STRING; 
		}
	}
	
    public static DataType convertDataType(String dataTypeStr) {        
        // Input is upper-cased first, so "date" maps to DATE. Null input and names that are not
        // DataType constants both return null.
        return dataTypeStr != null ?  Enums.getIfPresent(DataType.class, dataTypeStr.toUpperCase()).orNull() : null;
    }
    
    
}
