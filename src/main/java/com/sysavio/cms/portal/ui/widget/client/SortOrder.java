/*
 * Sort direction; the provider toggles between these two values.
 */
package com.sysavio.cms.portal.ui.widget.client;

public enum SortOrder
{
	ASCENDING,
	DESCENDING;
}
