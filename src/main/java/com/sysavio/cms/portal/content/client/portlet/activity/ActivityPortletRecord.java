/*
 * Holds one row of workflow activity for ActivityPortlet: the title id and name, site id and name,
 * process id and name, status name and start time. The status and start time are strings that the
 * portlet shows as given, except that known status names are swapped for localized text.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class ActivityPortletRecord implements IsSerializable {

	private Integer siteId;
	/**
	 * Both ids are boxed and may be null. The portlet links the process only when processId is
	 * set, and it shows the title id when the title name is null.
	 */
	private Long processId;
	private Long titleId;
	private String processName;
	private String siteName;
	private String startTime;
	private String statusName;
	private String title;

	public ActivityPortletRecord() {
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
