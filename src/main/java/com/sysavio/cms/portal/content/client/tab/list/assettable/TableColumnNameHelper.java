package com.sysavio.cms.portal.content.client.tab.list.assettable;

/**
 * Convenience class for creating column names for columns on our main table.
 * 
 * Column names can either be for MPM properties (internal name for the column is just the property name) 
 * or asset metadata. Metadata column names are compounded with an internal section name.
 * 
 * Example column name for metadata: ARCHIVE|number_of_files
 */
public class TableColumnNameHelper {

	/** The delimiter that is used to create column names for asset metadata fields */
	private static final String COLUMN_NAME_DELIMITER = "|";
	/** Escaped column name delimiter for use with split() method */
	private static final String ESCAPED_COLUMN_NAME_DELIMITER = "\\|";
	/** The expected number of pieces of a column name */
	private static final int COLUMN_NAME_PIECE_COUNT = 2;

	/** Indexes of name pieces. */
	private static final int SECTION_INDEX = 0, FIELD_NAME_INDEX = 1;

	/** Private constructor to enforce static access */
	private TableColumnNameHelper() { }

	/**
	 * Creates the column name for a field, compounded with the section name if one is given.
	 *
	 * @param name the field name
	 * @param sectionName the section name, or null
	 * @return the column name
	 */
	public static String getColumnName(String name, String sectionName) {
		// Neither part is escaped, so the result only splits back into exactly two pieces if
		// neither part contains "|".
		if (sectionName != null) {
			// For example, ("number_of_files", "ARCHIVE") gives "ARCHIVE|number_of_files".
			return (sectionName + COLUMN_NAME_DELIMITER + name);
		} else {
			return name;
		}
	}

	/**
	 * Gets just the column name from the compound column name
	 * @param internalName the compound column name
	 * @return the field name part
	 */
	public static String getColumnName(String internalName) {
		// split takes a regex, hence the escaped delimiter. A name with no "|" has no second piece
		// and the array access throws, so callers check isMetdataField first.
		return internalName.split(ESCAPED_COLUMN_NAME_DELIMITER)[FIELD_NAME_INDEX];
	}

	/**
	 * Gets just the section name from the compound column name
	 * @param internalName the compound column name
	 * @return the section name part
	 */
	public static String getSectionName(String internalName) {
		// A name with no "|" comes back whole.
		return internalName.split(ESCAPED_COLUMN_NAME_DELIMITER)[SECTION_INDEX];
	}

	/**
	 * Returns true if the field name is for metadata field as the convention
	 * to determine a metadata field is to parse the field name and validate
	 * if we find two inner tokens within the metadata field.
	 * 
	 * @param internalName the string that represents the internal name of the field to 
	 * be tested
	 *
	 * @return true if the string is a metadata field name, false otherwise
	 */
	public static boolean isMetdataField(String internalName) {
		// "ARCHIVE|files" gives true, while "files" and "A|b|c" give false. "ARCHIVE|" also gives
		// false, because split drops trailing empty strings.
		if (internalName.split(ESCAPED_COLUMN_NAME_DELIMITER).length == COLUMN_NAME_PIECE_COUNT) {
			return true;
		} else {
			return false;
		}
	}
	
}
