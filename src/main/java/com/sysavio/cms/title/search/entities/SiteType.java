package com.sysavio.cms.title.search.entities;

/**
 * This enum represents different types of site in an expression
 */
public enum SiteType {

	DISTRIBUTION_SITE,
	TRACKING_SITE,
/**
 * Java allows the trailing comma before the semicolon, so constants can be appended without
 * touching this line.
 */
;
	
}
