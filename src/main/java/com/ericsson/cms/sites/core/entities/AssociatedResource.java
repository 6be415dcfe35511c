/*
 * Bean holding a resource id, a group name and a type, linked to the distribution site that owns
 * it.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * A workflow resource (or resource group) that a distribution site uses or monitors.
 */
public class AssociatedResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long resourceId;
	private String groupName;
	/**
	 * ASSOCIATED or MONITORED, the only two AssociatedResourceType values.
	 */
	private AssociatedResourceType type;
	private DistributionSite distributionSite;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public AssociatedResourceType getType() {
		return type;
	}

	public void setType(AssociatedResourceType type) {
		this.type = type;
	}

	public DistributionSite getDistributionSite() {
		return distributionSite;
	}

	public void setDistributionSite(DistributionSite distributionSite) {
		this.distributionSite = distributionSite;
	}
}
