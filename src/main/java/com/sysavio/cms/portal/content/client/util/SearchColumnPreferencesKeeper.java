/*
 * Holds one site column preference and a changed flag in a lazily created shared instance, so
 * every caller of getInstance reads and writes the same values.
 */
package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;

/**
 * Singleton class to keep the session set of column preferences for current session.
 * 
 */
public class SearchColumnPreferencesKeeper {

	private static SearchColumnPreferencesKeeper instance;

	private SearchColumnPreference sitePreference;
	/**
	 * Starts false and changes only through setChanged; storing a preference does not set it.
	 */
	private boolean isChanged = false;

	private SearchColumnPreferencesKeeper() {
	}

	public static SearchColumnPreferencesKeeper getInstance() {
		if (instance == null) {
			instance = new SearchColumnPreferencesKeeper();
		}

		return instance;
	}

	public SearchColumnPreference getSitePreference() {
		return sitePreference;
	}

	public void setSitePreference(SearchColumnPreference sitePreference) {
		this.sitePreference = sitePreference;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

}
