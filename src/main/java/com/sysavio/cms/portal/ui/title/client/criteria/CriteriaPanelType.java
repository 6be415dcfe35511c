package com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Enumeration of criteria panel types.
 */
public enum CriteriaPanelType {
	/**
	 * These are the only two panel kinds; there is no default or unknown value.
	 */
	SEARCH,
	RULES
}
