/*
 * Declares the GWT Messages interface whose implementation GWT.create generates. Each method's
 * name is its message key, and its arguments fill the text's numbered placeholders.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.i18n.client.Messages;

public interface RulesPreviewMessages extends Messages
{
    /**
     * I18nRulesPreviewMessages calls every method here to build its default texts.
     */
    String globalRulePreviewHeaderMessage(String ruleName);
    
    String allActiveRulesPreviewHeaderMessage();

    String siteRulePreviewHeaderMessage(String siteName);
    
    String allSiteRulesPreviewHeaderMessage(String siteName);

    String rulePreviewBeforeNormalization();
    
    String rulePreviewAfterNormalization();
    
    String rulePreviewHeader();
    
    String enhanceOnPreview();
    
    String siteRules();
    
    String siteNormRules();
    
    String preview();
    
    String allActiveRules();
    
    String globalNormRules();
    
    String distSites();
    
}
