/*
 * Read-only record of one override. It holds the site title and MSO, the field's XPath, the
 * searched and replacement values, when the override was applied, the distributed version, and the
 * MSO name and action display key. Only the constructor fills the fields, and there are no
 * setters, so a record does not change after creation.
 */
package com.ericsson.cms.sites.core.entities.mediapath;

import java.io.Serializable;
import java.util.Date;

/**
 * One MSO override applied to a field of a site title when its change file was generated.
 */
public class MSOOverrideHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No code here assigns it, so a newly constructed record has a null id.
	 */
	private Long id;
	private Long siteTitleId;
	private Integer msoId;
	private String fieldXPath;
	private String searchValue;
	private String replacementValue;
	private Date timeApplied;
	private String distributedVersion;
	private String msoName;
	private String actionDisplayNameKey;

	/**
	 * Package-private and empty, so code outside the package builds records only through the full
	 * constructor.
	 */
	MSOOverrideHistory() {
	}

	public MSOOverrideHistory(Long siteTitleId, Integer msoId, String fieldXPath, String searchValue,
			String replacementValue, Date timeApplied, String distributedVersion, String msoName,
			String actionDisplayNameKey) {
		this.siteTitleId = siteTitleId;
		this.msoId = msoId;
		this.fieldXPath = fieldXPath;
		this.searchValue = searchValue;
		this.replacementValue = replacementValue;
		this.timeApplied = timeApplied;
		this.distributedVersion = distributedVersion;
		this.msoName = msoName;
		this.actionDisplayNameKey = actionDisplayNameKey;
	}

	public Long getId() {
		return id;
	}

	public Long getSiteTitleId() {
		return siteTitleId;
	}

	public Integer getMsoId() {
		return msoId;
	}

	public String getFieldXPath() {
		return fieldXPath;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public String getReplacementValue() {
		return replacementValue;
	}

	public Date getTimeApplied() {
		return timeApplied;
	}

	public String getDistributedVersion() {
		return distributedVersion;
	}

	public String getMsoName() {
		return msoName;
	}

	public String getActionDisplayNameKey() {
		return actionDisplayNameKey;
	}
}
