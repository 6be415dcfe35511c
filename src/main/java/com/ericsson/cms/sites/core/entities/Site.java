/*
 * Abstract base of all site kinds, holding id, name, description, external id, active flag and the
 * parent and child sets. Ordering goes by name, while equality and hashing go by id, so two sites
 * can sort as equal yet not be equal.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A site titles are targeted to: a logical site groups distribution sites, a distribution site
 * receives site copies of titles, a tracking site follows what a distribution site deployed.
 * The parent/child links form the site graph. Sites sort by name.
 */
public abstract class Site implements Serializable, Comparable<Site> {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private String externalId;
	/**
	 * New sites start inactive.
	 */
	private Boolean active = Boolean.FALSE;
	private Set<Site> siteChildren = new HashSet<Site>();
	private Set<Site> siteParents = new HashSet<Site>();

	public abstract SiteType getType();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public Boolean isActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Set<Site> getSiteChildren() {
		return siteChildren;
	}

	public void setSiteChildren(Set<Site> siteChildren) {
		this.siteChildren = siteChildren;
	}

	public Set<Site> getSiteParents() {
		return siteParents;
	}

	public void setSiteParents(Set<Site> siteParents) {
		this.siteParents = siteParents;
	}

	@Override
	public int compareTo(Site other) {
		if (name == null || other.getName() == null) {
			// Null names sort first. Null against "A" gives -1, "A" against null gives 1, and two
			// nulls give 0.
			return name == null ? (other.getName() == null ? 0 : -1) : 1;
		}
		return name.compareTo(other.getName());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A site without an id equals only itself.
		if (!(o instanceof Site) || id == null) {
			return false;
		}
		return id.equals(((Site) o).getId());
	}

	@Override
	public int hashCode() {
		// Identity hash until an id is set, then the id's hash, so the hash changes when the id is
		// assigned.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}
}
