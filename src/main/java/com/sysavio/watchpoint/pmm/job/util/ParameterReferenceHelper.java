package com.sysavio.watchpoint.pmm.job.util;

/**
 * Reads parameter references. A reference reads "${Group.Property}" (e.g. "${Title.Id}"); a
 * plain "Group.Property" (e.g. "MOVIE./tns:Fields/...") names a metadata field of a group.
 */
public final class ParameterReferenceHelper {

	private static final String PREFIX = "${";
	private static final String SUFFIX = "}";
	private static final char SEPARATOR = '.';

	private ParameterReferenceHelper() {
	}

	public static boolean isParameterReference(String value) {
		if (value == null) {
			return false;
		}
		String trimmed = value.trim();
		return trimmed.startsWith(PREFIX) && trimmed.endsWith(SUFFIX);
	}

	/**
	 * @return the part before the first '.', or all of it when there is no '.'.
	 */
	public static String getGroupName(String value) {
		String body = unwrap(value);
		int index = body.indexOf(SEPARATOR);
		return index < 0 ? body : body.substring(0, index);
	}

	/**
	 * @return the part after the first '.', or "" when there is no '.'.
	 */
	public static String getPropertyName(String value) {
		String body = unwrap(value);
		int index = body.indexOf(SEPARATOR);
		return index < 0 ? "" : body.substring(index + 1);
	}

	private static String unwrap(String value) {
		String trimmed = value.trim();
		if (isParameterReference(trimmed)) {
			return trimmed.substring(PREFIX.length(), trimmed.length() - SUFFIX.length());
		}
		return trimmed;
	}
}
