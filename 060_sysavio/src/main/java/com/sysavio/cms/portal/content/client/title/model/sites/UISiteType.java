package com.sysavio.cms.portal.content.client.title.model.sites;

/**
 * The kind of a site: a distribution site receives titles, a tracking site only tracks them.
 */
public enum UISiteType {
	DISTRIBUTION, TRACKING
}
