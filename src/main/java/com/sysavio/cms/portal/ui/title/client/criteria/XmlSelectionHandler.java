package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * Interface for classes that handle selections in an XML tree. It is up
 * to the implementing class to decide what to do with the selection. 
 */
public interface XmlSelectionHandler
	{

		/**
		 * Handles the event of an XML element being selected.
		 * @param xmlElement
		 */
		public void onXmlSelection(TreeItem xmlElement);

		/**
		 * Callback method that informs the source of the selection whether the
		 * element can be selected or not.
		 * @param source - the source of the selection event.
		 * @return - true if the element can be selected.
		 */
		public boolean isSelectable(TreeItem source);
	}
