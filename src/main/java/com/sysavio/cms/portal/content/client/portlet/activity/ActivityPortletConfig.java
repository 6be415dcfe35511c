/*
 * Mutable settings for the activity portlet, defaulting to a 120-second refresh interval and 10
 * records. The setters store any int without range checks.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

public class ActivityPortletConfig {
	private int refreshRateSecs = 120;
	private int recordCount = 10;
	
	public int getRefreshRateSecs() { return refreshRateSecs; }
	public void setRefreshRateSecs( int secs ) { this.refreshRateSecs = secs; }
	public int getRecordCount() { return recordCount; }
	public void setRecordCount( int c ) { this.recordCount = c; }

}
