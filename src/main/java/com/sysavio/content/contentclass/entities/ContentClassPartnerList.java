/*
 * Built by the service for each partner that has at least one matching content class. It has no
 * setters, so the constructor fixes all three values, and the no-argument constructor leaves them
 * null.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A partner with the content classes associated to it.
 */
public class ContentClassPartnerList implements Serializable {

	private static final long serialVersionUID = -5216734390476353208L;

	private Long partnerId;
	private String partnerName;
	private List<ContentClass> contentClasses;

	public ContentClassPartnerList() {
	}

	public ContentClassPartnerList(Long partnerId, String partnerName, List<ContentClass> contentClasses) {
		this.partnerId = partnerId;
		this.partnerName = partnerName;
		this.contentClasses = contentClasses;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public List<ContentClass> getContentClasses() {
		return contentClasses;
	}
}
