package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * Declares the same isSelectable contract as ItemSelectableHandler, but is a separate type, so one
 * cannot be passed where the other is expected.
 */
public interface FieldSelectorHandler {
	
	/**
	 * Called when the user picked a valid field
	 * @param item
	 */
	public void onSelection (TreeItem item);
	
	/**
	 * Called when attempting to select a TreeItem object; returns true
	 * if the user may select the item.
	 * @param item
	 * @return
	 */
	public boolean isSelectable (TreeItem item);
}
