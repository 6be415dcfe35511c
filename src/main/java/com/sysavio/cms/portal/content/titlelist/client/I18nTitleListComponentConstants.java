package com.sysavio.cms.portal.content.titlelist.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * I18n class for TitleListComponentConstants
 * 
 */
public class I18nTitleListComponentConstants {
    /**
     * messages holds the compiled defaults that GWT.create generates for
     * TitleListComponentConstants. messageUtil looks up customized values in the fixed "content"
     * group.
     */
    private TitleListComponentConstants messages;
    private UILocalizedMessageUtil messageUtil;

    /**
     * Constructs a new I18nTitleListComponentConstants instance
     * 
     * 
     */
    public I18nTitleListComponentConstants() {
        // Initialize message callback
        messages = (TitleListComponentConstants) GWT.create(TitleListComponentConstants.class);

        // Initialize message util class
        messageUtil = new UILocalizedMessageUtil("content");
    }

    /**
     * Get the value for 'menuItemContent'
     */
    public String menuItemContent() {
        // The compiled value is only the fallback. getMessage is asked for a customized value
        // under a key that matches this method's name. If a method is renamed, change its key
        // string too, or customizations for it stop being found.
        String defVal = messages.menuItemContent();
        return messageUtil.getMessage("menuItemContent", defVal);
    }

    /**
     * Get the value for 'menuItemTitleListView'
     */
    public String menuItemTitleListView() {
        String defVal = messages.menuItemTitleListView();
        return messageUtil.getMessage("menuItemTitleListView", defVal);
    }

    /**
     * Get the value for 'menuItemTitleListCreate'
     */
    public String menuItemTitleListCreate() {
        String defVal = messages.menuItemTitleListCreate();
        return messageUtil.getMessage("menuItemTitleListCreate", defVal);
    }

    /**
     * Get the value for 'menuItemTitleList'
     */
    public String menuItemTitleList() {
        String defVal = messages.menuItemTitleList();
        return messageUtil.getMessage("menuItemTitleList", defVal);
    }

    /**
     * Get the value for 'titleListComponentDisplayName'
     */
    public String titleListComponentDisplayName() {
        String defVal = messages.titleListComponentDisplayName();
        return messageUtil.getMessage("titleListComponentDisplayName", defVal);
    }

}
