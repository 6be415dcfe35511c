package com.sysavio.cms.portal.content.titlelist.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * I18n class for TitleListMessages. Fetches string values from the TitleListMessages class and calls the UILocalizedMessageUtil class to check for user
 * customizations.
 * 
 */
public class I18nTitleListMessages {
    /**
     * TitleListMessages extends Messages rather than Constants. Its methods take no arguments, so
     * these accessors have no placeholders to fill. The group is always "content".
     */
    private TitleListMessages messages;
    private UILocalizedMessageUtil messageUtil;

    /**
     * Constructs a new I18nTitleListMessages instance
     * 
     * 
     */
    public I18nTitleListMessages() {
        // Initialize message callback
        messages = (TitleListMessages) GWT.create(TitleListMessages.class);

        // Initialize message util class
        messageUtil = new UILocalizedMessageUtil("content");
    }

    /**
     * Get the value for 'infoTitleListSaved'
     */
    public String infoTitleListSaved() {
        // The compiled message is the default. getMessage looks up a customization under a key
        // matching this method's name, so both must be renamed together.
        String defVal = messages.infoTitleListSaved();
        return messageUtil.getMessage("infoTitleListSaved", defVal);
    }

    /**
     * Get the value for 'tabProperties'
     */
    public String tabProperties() {
        String defVal = messages.tabProperties();
        return messageUtil.getMessage("tabProperties", defVal);
    }

    /**
     * Get the value for 'tabItems'
     */
    public String tabItems() {
        String defVal = messages.tabItems();
        return messageUtil.getMessage("tabItems", defVal);
    }

    /**
     * Get the value for 'tabTitleLists'
     */
    public String tabTitleLists() {
        String defVal = messages.tabTitleLists();
        return messageUtil.getMessage("tabTitleLists", defVal);
    }

    /**
     * Get the value for 'buttonCreate'
     */
    public String buttonCreate() {
        String defVal = messages.buttonCreate();
        return messageUtil.getMessage("buttonCreate", defVal);
    }

}
