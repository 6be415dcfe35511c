package com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.common.base.Enums;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

/**
 * Provides utility methods to determine the data type of a title field
 * based on either the IS spec or a default set of known titles fields.
 * 
 */
public class ColumnDataTypeUtil
{
    // Names of the known title columns
    private static final String ID_COLUMN_NAME = "id";
    private static final String CREATE_DATE_COLUMN_NAME = "createDate";
    private static final String RETIREMENT_DATE_COLUMN_NAME = "retirementDate";
    private static final String DISTRIBUTION_DATE_COLUMN_NAME = "distributionDate";
    private static final String LAST_MODIFIED_DATE_COLUMN_NAME = "lastModifiedTime";
   

    /**
     * The class only holds static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private ColumnDataTypeUtil()
    {
    }

    /**
     * Determine the data type of a column based on a default set of known columns
     * 
     * @param getMethodName column name (e.g. id, createDate)
     * @return the data type of the column, STRING if the column is not known
     */
    public static UiColumn.DataType determinePmmTitleDataType(String getMethodName)
    {
        // Matching is exact and case-sensitive. A null name matches none of the constants and
        // falls through to STRING.
        if (ID_COLUMN_NAME.equals(getMethodName)) 
        {
            return UiColumn.DataType.INTEGER;
        }
        else if (CREATE_DATE_COLUMN_NAME.equals(getMethodName)) 
        {
            return UiColumn.DataType.DATE;
        }
        else if (RETIREMENT_DATE_COLUMN_NAME.equals(getMethodName)) 
        {
            return UiColumn.DataType.DATE;
        }
        else if (DISTRIBUTION_DATE_COLUMN_NAME.equals(getMethodName)) 
        {
            return UiColumn.DataType.DATE;
        }
        else if (LAST_MODIFIED_DATE_COLUMN_NAME.equals(getMethodName)) 
        {
            return UiColumn.DataType.DATE;
        }
        else 
        {
            return UiColumn.DataType.STRING;
        }

    }



    
    /**
     * Maps a type name to a DataType after upper-casing it, so "date" and "Date" both give DATE.
     * An unrecognised name yields null instead of an exception, and null input also yields null.
     */
    public static UiColumn.DataType convertDataType(String dataTypeStr) 
    {
        if (dataTypeStr != null) 
        {
            return Enums.getIfPresent(UiColumn.DataType.class, dataTypeStr.toUpperCase()).orNull();
        }
        else 
        {
            return null;
        }
    }

}
