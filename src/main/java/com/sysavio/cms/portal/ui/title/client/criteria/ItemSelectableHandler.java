package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * TreeSearcher treats a null handler as accepting every item whose label matches.
 */
public interface ItemSelectableHandler {
	
	/**
	 * Called when attempting to select a TreeItem object; returns true
	 * if the user may select the item.
	 * @param item
	 * @return
	 */
	public boolean isSelectable (TreeItem item);
}
