package com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.common.base.Enums;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn.DataType;

/**
 * Class that determines the data type of a column.
 */
public class ColumnDataTypeUtil
{
    /** The title Id column field name */
    public static final String ID_COLUMN_NAME = "id";

    /** The title creation date column field name */
    public static final String CREATE_DATE_COLUMN_NAME = "createDate";

    /** The title retirement date column field name */
    public static final String RETIREMENT_DATE_COLUMN_NAME = "retirementDate";

    /** The title distribution date column field name */
    public static final String DISTRIBUTION_DATE_COLUMN_NAME = "distributionDate";

    /**
     * Constructor.
     */
    private ColumnDataTypeUtil()
    {
        // hide this
    }

    /**
     * Determine the data type for a PMM Title column.
     * @param methodName The method field name
     * @return The data type, default to STRING
     */
    public static DataType determinePmmTitleDataType(String methodName)
    {
        // Matching is exact and case sensitive; a null or unknown name falls through to STRING.
        if (ID_COLUMN_NAME.equals(methodName))
        {
            return DataType.INTEGER;
        }
        else if (CREATE_DATE_COLUMN_NAME.equals(methodName))
        {
            // The three date columns all map to DATE; only the id column is numeric.
            return DataType.DATE;
        }
        else if (RETIREMENT_DATE_COLUMN_NAME.equals(methodName))
        {
            return DataType.DATE;
        }
        else if (DISTRIBUTION_DATE_COLUMN_NAME.equals(methodName))
        {
            return DataType.DATE;
        }
        else
        {
            // everything else is a string
            return DataType.STRING;
        }
    }

    /**
     * @param dataTypeStr The string data type
     * @return The data type
     */
    public static DataType convertDataType(String dataTypeStr)
    {
        if (dataTypeStr != null)
        {
            // Upper-casing lets "date" map to DATE. An unknown name yields null rather than the
            // exception valueOf would throw, so callers must handle null.
            return Enums.getIfPresent(DataType.class, dataTypeStr.toUpperCase()).orNull();
        }
        return null;
    }
}
