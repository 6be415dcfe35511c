/*
 * Callback pair for tree item picking: one tests selectability, one receives the chosen item.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

public interface FieldSelectorHandler 
{
	public void onSelection(TreeItem item);
	public boolean isSelectable(TreeItem item);
}
