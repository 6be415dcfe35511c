/*
 * Serializable bean for one content class and partner pair. The two-id constructor sets only the
 * pair, leaving the id and the metadata null. The content class service fills the names, the type
 * and the provider id from the content class and partner rows on the copies it returns.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * The association of a content class with a partner, with the partner's own overrides of the
 * content class metadata.
 */
public class ContentClassPartner implements Serializable {

	private static final long serialVersionUID = 3424618540338617302L;

	/**
	 * Null until the row is stored; saveContentClassPartner writes the stored row's id back here.
	 */
	private Long id;
	private Long contentClassId;
	private String contentClassName;
	/**
	 * Copied from the content class by the service, so a returned copy can be told apart by type
	 * without loading the class.
	 */
	private ContentClass.Type contentClassType;
	private Long partnerId;
	private String partnerName;
	private String providerId;
	/**
	 * The partner's overrides only; the merge in the service lays them over the content class
	 * metadata.
	 */
	private ContentClassMetadata metadata;

	public ContentClassPartner() {
	}

	/**
	 * With a null id, saving such an object inserts a row unless one already exists for the same
	 * pair.
	 */
	public ContentClassPartner(Long contentClassId, Long partnerId) {
		this.contentClassId = contentClassId;
		this.partnerId = partnerId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(Long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public String getContentClassName() {
		return contentClassName;
	}

	public void setContentClassName(String contentClassName) {
		this.contentClassName = contentClassName;
	}

	public ContentClass.Type getContentClassType() {
		return contentClassType;
	}

	public void setContentClassType(ContentClass.Type contentClassType) {
		this.contentClassType = contentClassType;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public ContentClassMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(ContentClassMetadata metadata) {
		this.metadata = metadata;
	}
}
