/*
 * Sort direction, with a parser that maps null to DESCENDING.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

public enum UISortOrder {
	ASCENDING, DESCENDING;
	/**
	 * Names other than exactly "ASCENDING" or "DESCENDING" make valueOf throw
	 * IllegalArgumentException.
	 */
	public static UISortOrder getSortOrder(String sortOrder) {
		// because enumerations can't be null
		if (sortOrder != null) return UISortOrder.valueOf(sortOrder);
		return UISortOrder.DESCENDING;
	}
}
