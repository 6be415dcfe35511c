/*
 * Detail level constants; full equals the default detail string of the site list.
 */
package com.sysavio.cms.services.site;

public enum SiteListDetail {
	
	full,
	summary,
	treeSummary

}
