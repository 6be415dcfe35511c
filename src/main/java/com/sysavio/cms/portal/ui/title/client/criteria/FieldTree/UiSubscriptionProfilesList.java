/*
 * Serializable holder for a collection of UiSubscriptionProfile objects, together with a
 * last-updated Date and a refreshed flag. It is built either empty through the no-argument
 * constructor and then filled by setters, or all at once through the three-argument constructor.
 * The getters return the stored references as they are, so callers share the same collection
 * object.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class UiSubscriptionProfilesList implements Serializable {
	
	private static final long serialVersionUID = 5145019967518399488L;
	private Date lastUpdatedDate;
	private Collection<UiSubscriptionProfile> uiSubscriptionProfiles;
	/**
	 * Stays false when the no-argument constructor is used.
	 */
	private boolean isRefreshed = false;
	
	/**
	 * Lets serialization create an instance before its fields are filled.
	 */
	public UiSubscriptionProfilesList(){}
	
	public UiSubscriptionProfilesList(Collection<UiSubscriptionProfile> uiSubscriptionProfiles, Date lastUpdatedDate, boolean isRefreshed){
		this.uiSubscriptionProfiles = uiSubscriptionProfiles;
		this.lastUpdatedDate = lastUpdatedDate;
		this.isRefreshed = isRefreshed;
	}

	/**
	 * @return the lastUpdatedDate
	 */
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	/**
	 * @param lastUpdatedDate the lastUpdatedDate to set
	 */
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * @return the uiSubscriptionProfiles
	 */
	public Collection<UiSubscriptionProfile> getUiSubscriptionProfiles() {
		return uiSubscriptionProfiles;
	}

	/**
	 * @param uiSubscriptionProfiles the uiSubscriptionProfiles to set
	 */
	public void setUiSubscriptionProfiles(
			Collection<UiSubscriptionProfile> uiSubscriptionProfiles) {
		this.uiSubscriptionProfiles = uiSubscriptionProfiles;
	}

	/**
	 * @return the isRefreshed
	 */
	public boolean isRefreshed() {
		return isRefreshed;
	}

	/**
	 * @param isRefreshed the isRefreshed to set
	 */
	public void setRefreshed(boolean isRefreshed) {
		this.isRefreshed = isRefreshed;
	}

}
