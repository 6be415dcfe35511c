package com.sysavio.marvin.udt;

/**
 * The data types of metadata fields and action parameters. Each carries the type name used by
 * the metadata schema and the UI (UIDataType has the same names).
 */
public enum DataTypes {
	LONG("integer"), FLOAT("float"), BOOLEAN("boolean"), STRING("string"), DATE("date"), TIME("time"),
	TIMECODE("timecode"), COMPLEX("complex");

	private final String name;

	private DataTypes(String name) {
		this.name = name;
	}

	public String getDataTypeName() {
		return name;
	}

	/**
	 * The type whose name is the given one (ignoring case), or null when none matches.
	 */
	public static DataTypes fromValue(String name) {
		for (DataTypes type : values()) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
