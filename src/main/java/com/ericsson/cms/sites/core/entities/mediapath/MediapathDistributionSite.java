package com.ericsson.cms.sites.core.entities.mediapath;

import com.ericsson.cms.sites.core.entities.DistributionSite;

/**
 * A distribution site of the media path that MSOs (multiple-system operators) receive titles
 * from.
 */
public class MediapathDistributionSite extends DistributionSite {

	private static final long serialVersionUID = 1L;
}
