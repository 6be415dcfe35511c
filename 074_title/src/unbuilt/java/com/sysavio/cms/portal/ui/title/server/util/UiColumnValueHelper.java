package com.sysavio.cms.portal.ui.title.server.util;

import com.sysavio.neptune.util.GlobalDateFormatUtil;

import org.apache.commons.lang.StringUtils;

/**
 * UiColumnValueHelper is a helper class to convert the value of column from a specific javaSQL type to UI string.
 * 
 */
public class UiColumnValueHelper
{
	/**
	 * Matched ignoring case, so "date" also counts.
	 */
	private static final String DATE_DATA_TYPE = "DATE";
	private static final String TIME_DATA_TYPE = "TIME";
	
	/**
	 * Instantiates a new ui column value helper.
	 */
	private UiColumnValueHelper()
	{
	}

	/**
	 * Convert the value of column from its javaSQL type to UI string.
	 * 
	 * @param colDataType
	 *            the column data type string.
	 * @param value
	 *            the value got from title db record
	 * @return the string value in UI style
	 */
	public static String processColumnValue(String colDataType, String value)
	{
		// Types other than DATE and TIME return the value unchanged.
		String uiStr = value;
		// Null or empty values become "" and are checked first, so colDataType may be null only
		// here; otherwise it must be non-null.
		if (StringUtils.isEmpty(value))
			uiStr = "";
		else if (colDataType.equalsIgnoreCase(DATE_DATA_TYPE))
			uiStr = GlobalDateFormatUtil.changeDateTimeFormat(value, "yyyy-MM-dd HH:mm:ss", GlobalDateFormatUtil.getDateTimeFormat());
		
		else if (colDataType.equalsIgnoreCase(TIME_DATA_TYPE))
			uiStr = GlobalDateFormatUtil.changeTimeFormat(value, "HH:mm:ss", GlobalDateFormatUtil.getTimeFormat());
		return uiStr;
	}

}
