package com.ericsson.cms.sites.core.entities.mediapath;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A multiple-system operator fed through media path distribution sites. The overrides of its
 * normalization rules are applied to the titles distributed to those sites.
 */
public class MSO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String msoName;
	private String msoDescription;
	private Set<MediapathDistributionSite> mediaPathSiteSet = new HashSet<MediapathDistributionSite>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMsoName() {
		return msoName;
	}

	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}

	public String getMsoDescription() {
		return msoDescription;
	}

	public void setMsoDescription(String msoDescription) {
		this.msoDescription = msoDescription;
	}

	public Set<MediapathDistributionSite> getMediaPathSiteSet() {
		return mediaPathSiteSet;
	}

	public void setMediaPathSiteSet(Set<MediapathDistributionSite> mediaPathSiteSet) {
		this.mediaPathSiteSet = mediaPathSiteSet;
	}
}
