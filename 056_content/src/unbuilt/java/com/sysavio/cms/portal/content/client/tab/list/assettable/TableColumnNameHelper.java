/*
 * Builds and splits internal column names of the form section#field, where the section is
 * lower-cased and a null section leaves the bare field name. For example, section Video and field
 * title give video#title, which isMetdataField accepts because it splits into two pieces.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

public class TableColumnNameHelper {
	private static String COLUMN_NAME_DELIMITER = "#";
	private static int COLUMN_NAME_PIECE_COUNT = 2;
	private static int SECTION_INDEX = 0;
	private static int FIELD_NAME_INDEX = 1;

	/**
	 * Returns Column Name
	 * 
	 * @param fieldName
	 * @param sectionName
	 * @return
	 */
	public static String getColumnName(String fieldName, String sectionName) {

		String section;
		if (sectionName != null) {
			section = sectionName.toLowerCase();
			return section + COLUMN_NAME_DELIMITER + fieldName;
		}

		return fieldName;

	}

	/**
	 * Returns Field Name
	 * 
	 * @param internalName
	 *            Which is delimited by assetSectionName#fieldName
	 * 
	 * @return
	 */
	public static String getColumnName(String internalName) {
		// getRecords calls this only after isMetdataField holds; a name with no # splits into a
		// single piece, and index 1 would fall past the end of the array.
		return internalName.split(COLUMN_NAME_DELIMITER)[FIELD_NAME_INDEX];
	}

	public static String getSectionName(String internalName) {
		return internalName.split(COLUMN_NAME_DELIMITER)[SECTION_INDEX];
	}

	public static boolean isMetdataField(String internalName) {
		if (internalName.split(COLUMN_NAME_DELIMITER).length == COLUMN_NAME_PIECE_COUNT)
			return true;
		else
			return false;
	}

}
