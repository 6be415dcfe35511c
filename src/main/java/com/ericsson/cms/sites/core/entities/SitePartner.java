package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The partner (content provider) that a site stands for: its provider id and lookup key, the PMM
 * context it is known by, its contact and free properties. Its id is the id of its site.
 */
public class SitePartner implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Site site;
	private String providerId;
	private String lookupKey;
	private Long contextId;
	private Contact contact;
	private List<Property> properties = new ArrayList<Property>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public Long getContextId() {
		return contextId;
	}

	public void setContextId(Long contextId) {
		this.contextId = contextId;
	}

	/** Hibernate loads the contact component as null when all its columns are null. */
	public Contact getContact() {
		return contact != null ? contact : new Contact();
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
}
