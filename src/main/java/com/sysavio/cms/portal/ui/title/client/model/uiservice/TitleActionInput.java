/*
 * Mutable holder of a spec string and four long ids, passed as the IActionInput of a title action.
 * Callers pick the constructor that matches the ids they have, and any id not passed keeps the
 * Java default of 0.
 */
package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * Data used to build the Results views from some have custom data requirement.
 */
public class TitleActionInput implements IActionInput {
	
	/**
	 * Not checked for null; every constructor stores it exactly as given.
	 */
	private String spec;
	
	private long scheduleId;
	
	private long titleListId;
	
	private long licenseId;
	/**
	 * Only the five-argument constructor or setOfferTitleId fills this; every other constructor
	 * leaves it at 0.
	 */
	private long offerTitleId;

	public TitleActionInput(String spec) {
		super();
		this.spec = spec;
	}

	public TitleActionInput(String spec, long scheduleId, long titleListId, long licenseId) {
		this.spec = spec;
		this.scheduleId = scheduleId;
		this.titleListId = titleListId;
		this.licenseId = licenseId;
	}

	/**
	 * The licence and offer ids stay 0.
	 */
	public TitleActionInput(String spec, long scheduleId, long titleListId) {
		this(spec, scheduleId, titleListId, 0);
	}

	/**
	 * Calls the four-argument constructor first, so spec and the other three ids are set in one
	 * place, then adds the offer id. For example, (s, 7, 3, 0, 12) gives scheduleId 7, titleListId
	 * 3, licenseId 0 and offerTitleId 12.
	 */
	public TitleActionInput(String spec, long scheduleId, long titleListId, long licenseId, long offerTitleId) {
		this(spec, scheduleId, titleListId, licenseId);
		this.offerTitleId = offerTitleId;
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
