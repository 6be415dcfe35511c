/*
 * Enumerates the two kinds of criteria panel: search and rules.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

public enum CriteriaPanelType
{
	SEARCH,
	RULES,

}
