package com.sysavio.cms.portal.content.client.title.model.sites;

/**
 * The kind of a site: a distribution site receives titles, a tracking site only tracks them; any
 * other site is a logical one.
 */
public enum UISiteType {
	DISTRIBUTION, TRACKING, LOGICAL
}
