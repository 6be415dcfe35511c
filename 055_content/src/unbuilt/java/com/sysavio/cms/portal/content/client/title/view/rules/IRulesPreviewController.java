/*
 * Callbacks that ask for a rule preview of a global rule set, all rules of a site, or one site
 * rule set.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

public interface IRulesPreviewController
{    
    public void previewGlobalRule( Integer ruleSetId, String headerMessage, boolean useEnhance );
    public void previewSiteRules( Integer siteId, String headerMessage, boolean useEnhance );
    public void previewSiteRule( Integer siteId, Integer ruleSetId, String headerMessage, boolean useEnhance );
}
