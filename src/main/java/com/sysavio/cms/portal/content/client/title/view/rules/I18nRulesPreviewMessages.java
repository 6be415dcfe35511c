/*
 * Wraps the GWT-generated RulesPreviewMessages with a UILocalizedMessageUtil lookup. Each method
 * takes the compiled text as the default and asks the util for the message under a key equal to
 * the method name, in the group given at construction. Methods that take an argument pass it both
 * to the generated message and to the lookup.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nRulesPreviewMessages
{
    /**
     * GWT.create builds this Messages implementation at compile time, so these default texts come
     * from the interface's compiled message resources.
     */
    private RulesPreviewMessages messages = GWT.create(RulesPreviewMessages.class);
    /**
     * Scoped to the group passed to the constructor, and SiteTitleFormPanel passes "content".
     */
    private UILocalizedMessageUtil messageUtil;
    
    public I18nRulesPreviewMessages(String group)
    {
        messageUtil = new UILocalizedMessageUtil(group);
    }

    public String globalRulePreviewHeaderMessage(String ruleName)
    {
        String defVal = messages.globalRulePreviewHeaderMessage(ruleName);
        // Passing ruleName in the argument array gives the lookup the same value the generated
        // default was built from.
        return messageUtil.getMessage("globalRulePreviewHeaderMessage", defVal, new Object[] { ruleName });
    }


    public String allActiveRulesPreviewHeaderMessage()
    {
        String defVal = messages.allActiveRulesPreviewHeaderMessage();
        // Messages without arguments use the getMessage overload that takes no argument array.
        return messageUtil.getMessage("allActiveRulesPreviewHeaderMessage", defVal);
    }


    public String siteRulePreviewHeaderMessage(String ruleName)
    {
        String defVal = messages.siteRulePreviewHeaderMessage(ruleName);
        return messageUtil.getMessage("siteRulePreviewHeaderMessage", defVal, new Object[] { ruleName });
    }


    public String allSiteRulesPreviewHeaderMessage(String siteName)
    {
        String defVal = messages.allSiteRulesPreviewHeaderMessage(siteName);
        return messageUtil.getMessage("allSiteRulesPreviewHeaderMessage", defVal, new Object[] { siteName });
    }


    public String rulePreviewBeforeNormalization()
    {
        String defVal = messages.rulePreviewBeforeNormalization();
        return messageUtil.getMessage("rulePreviewBeforeNormalization", defVal);
    }


    public String rulePreviewAfterNormalization()
    {
        String defVal = messages.rulePreviewAfterNormalization();
        return messageUtil.getMessage("rulePreviewAfterNormalization", defVal);
    }

    /**
     * The key strings are literals, so renaming a method does not change the key it looks up.
     */
    public String rulePreviewHeader()
    {
        String defVal = messages.rulePreviewHeader();
        return messageUtil.getMessage("rulePreviewHeader", defVal);
    }
    
    public String enhanceOnPreview()
    {
        String defVal = messages.enhanceOnPreview();
        return messageUtil.getMessage("enhanceOnPreview", defVal);
    }
    
    public String siteRules()
    {
        String defVal = messages.siteRules();
        return messageUtil.getMessage("siteRules", defVal);
    }
    
    public String siteNormRules()
    {
        String defVal = messages.siteNormRules();
        return messageUtil.getMessage("siteNormRules", defVal);
    }

    public String preview()
    {
        String defVal = messages.preview();
        return messageUtil.getMessage("preview", defVal);
    }
    
    public String allActiveRules()
    {
        String defVal = messages.allActiveRules();
        return messageUtil.getMessage("allActiveRules", defVal);
    }

    public String globalNormRules()
    {
        String defVal = messages.globalNormRules();
        return messageUtil.getMessage("globalNormRules", defVal);
    }
    
    public String distSites()
    {
        String defVal = messages.distSites();
        return messageUtil.getMessage("distSites", defVal);
    }
}
