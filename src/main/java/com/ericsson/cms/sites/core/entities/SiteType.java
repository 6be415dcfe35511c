/*
 * Kinds of site; the cache groups sites under each of these.
 */
package com.ericsson.cms.sites.core.entities;

public enum SiteType {
	DISTRIBUTION, LOGICAL, TRACKING
}
