/*
 * Mutable holder of a spec string and four long ids, which ITitleActionService.isSelected
 * receives. The fields are protected so subclasses can read and write them directly, and any field
 * no constructor sets keeps its default: null for spec and 0 for the ids.
 */
package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * Data used to build the Results views from some have custom data requirement.
 */
public class ViewInput {
	
	protected String spec;
	
	protected long scheduleId;
	
	protected long titleListId;
	
	protected long licenseId;

	/**
	 * No constructor takes this id, so it stays 0 until setOfferTitleId is called.
	 */
	protected long offerTitleId;

    /**
     * Leaves spec null and every id 0, for callers that fill the fields through setters.
     */
    public ViewInput() {
    }

	public ViewInput(String spec) {
		super();
		this.spec = spec;
	}

	/**
	 * Leaves spec null, while the spec-only constructor does the opposite and leaves every id 0.
	 */
	public ViewInput(long scheduleId, long titleListId, long licenseId) {
		this.scheduleId = scheduleId;
		this.titleListId = titleListId;
		this.licenseId = licenseId;
	}

	public ViewInput(String spec, long scheduleId, long titleListId, long licenseId) {
        this.spec = spec;
		this.scheduleId = scheduleId;
		this.titleListId = titleListId;
		this.licenseId = licenseId;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
	
	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public long getTitleListId() {
		return titleListId;
	}

	public void setTitleListId(long titleListId) {
		this.titleListId = titleListId;
	}

	public long getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(long licenseId) {
		this.licenseId = licenseId;
	}

	/**
	 * The offer that titles are added to; 0 when none.
	 */
	public long getOfferTitleId() {
		return offerTitleId;
	}

	public void setOfferTitleId(long offerTitleId) {
		this.offerTitleId = offerTitleId;
	}
}
