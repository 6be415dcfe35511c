package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * A detached snapshot of a site as the sites cache keeps it: id, external id, name, activity and
 * type, without the site graph.
 */
public class SiteCachable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer id;
	private final String externalId;
	private final String name;
	private final Boolean active;
	private final SiteType type;

	public SiteCachable(Site site) {
		this.id = site.getId();
		this.externalId = site.getExternalId();
		this.name = site.getName();
		this.active = site.isActive();
		this.type = site.getType();
	}

	public Integer getId() {
		return id;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getName() {
		return name;
	}

	public Boolean isActive() {
		return active;
	}

	public SiteType getType() {
		return type;
	}
}
