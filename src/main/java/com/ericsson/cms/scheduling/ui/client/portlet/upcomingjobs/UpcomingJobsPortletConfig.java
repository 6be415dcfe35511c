package com.ericsson.cms.scheduling.ui.client.portlet.upcomingjobs;

/**
 * Object for configuration values for the Upcoming Jobs portlet.
 * <p/>
 * List the Upcoming Job Portlet's config values here, and add appropriate
 * setters, getters.
 */
public class UpcomingJobsPortletConfig {

	/**
	 * Refresh interval in seconds. Like recordCount, it is zero until set, because int fields
	 * default to zero.
	 */
	private int refreshRateSecs;

	private int recordCount;

	public int getRefreshRateSecs() {
		return refreshRateSecs;
	}

	public void setRefreshRateSecs(int refreshRateSecs) {
		this.refreshRateSecs = refreshRateSecs;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
}
