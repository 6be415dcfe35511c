/*
 * Lists the kinds of criteria panels: search and rule condition sides, action sides and basic
 * metadata.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Enumeration of criteria panels
 *
 */
public enum CriteriaType  {
	SEARCH_CONDITION_LHS,
	RULE_CONDITION_LHS,
	RULE_CONDITION_LHS_LICRULE,
	CONDITION_RHS,
	CONDITION_RHS_LICRULE,
	NORM_ACTION_LHS,
	MSO_ACTION_LHS,
	ACTION_RHS,
	BASIC_METADATA
}
