/*
 * Serializable record of one override applied to a field, sent through GWT RPC. It pairs a field
 * locator and display name with the search value, its replacement, when the override was applied
 * and the distributed version it went into. All values are plain properties with no checks. The
 * time is kept as a String, so its format depends on whoever sets it.
 */
package com.sysavio.cms.portal.content.client.title.view.msooverrideshistory;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIMSOOverrideHistory implements IsSerializable {

	/**
	 * Boxed Long, so the id can be null instead of defaulting to 0 as a primitive long would.
	 */
	private Long overrideHistoryId;
	private String fieldXPath;
	private String fieldDisplayName;
	private String searchValue;
	private String replacementValue;
	private String timeApplied;
	private String distributedVersion;

	public Long getOverrideHistoryId() {
		return overrideHistoryId;
	}

	public void setOverrideHistoryId(Long overrideHistoryId) {
		this.overrideHistoryId = overrideHistoryId;
	}

	public String getFieldXPath() {
		return fieldXPath;
	}

	public void setFieldXPath(String fieldXPath) {
		this.fieldXPath = fieldXPath;
	}

	public String getFieldDisplayName() {
		return fieldDisplayName;
	}

	public void setFieldDisplayName(String fieldDisplayName) {
		this.fieldDisplayName = fieldDisplayName;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public String getReplacementValue() {
		return replacementValue;
	}

	public void setReplacementValue(String replacementValue) {
		this.replacementValue = replacementValue;
	}

	public String getTimeApplied() {
		return timeApplied;
	}

	public void setTimeApplied(String timeApplied) {
		this.timeApplied = timeApplied;
	}

	public String getDistributedVersion() {
		return distributedVersion;
	}

	public void setDistributedVersion(String distributedVersion) {
		this.distributedVersion = distributedVersion;
	}
}
