package com.sysavio.cms.portal.content.client;

import com.google.gwt.i18n.client.Constants;

/**
 * The constants interface for the Content Component.
 *
 */
public interface ContentComponentConstants extends Constants {

	/**
	 * @return The menu item title.
	 */
	String menuItemContent();

	/**
	 * @return The search menu item title.
	 */
	String menuItemContentSearch();
	
	/**
	 * @return The create asset menu item title.
	 */
	String menuItemContentCreate();
	
	/**
	 * @return The content class menu item title.
	 */
	String menuItemContentClass();
	
	/**
	 * @return The lookup keys menu item title.
	 */
	String menuItemLookupKey();
	
	/**
	 * @return The display name for the Content Component.
	 */
	String componentDisplayName();
	
    /**
     * @return The search series menu item title.
     */
    String menuItemContentSeriesSearch();
    
    /**
	 * @return The configuration menu item title.
	 */
	String menuItemConfiguration();
	
	/**
	 * @return The custom fields menu item title.
	 */
	String menuItemCustomFields();
	

	/**
	 * Label of the menu item of the standard-field lists (genre, rating...)
	 */
	String menuItemStandardFields();

	/**
	 * Alert shown when the metadata spec id index could not be synchronised with the plugins
	 */
	String failedToCreateUniqueIndex();

	/**
	 * Alert shown when the metadata of existing titles must be resynchronised with the plugins
	 */
	String metadataIndexOutOfSyncWarning();
}
