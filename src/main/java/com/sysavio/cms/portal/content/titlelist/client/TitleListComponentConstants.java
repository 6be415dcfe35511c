package com.sysavio.cms.portal.content.titlelist.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Localized strings for the component's menus and display name, obtained with GWT.create; each
 * method name is the key in the localized properties files.
 */
public interface TitleListComponentConstants extends Constants
{
    /**
     * @return localized Content string
     */
    public String menuItemContent();

    /**
     * @return localized View string
     */
    public String menuItemTitleListView();

    /**
     * @return localized Create string
     */
    public String menuItemTitleListCreate();

    /**
     * @return localized Title List string
     */
    public String menuItemTitleList();

    /**
     * @return localized Title List Management string
     */
    public String componentDisplayName();

    /**
     * @return localized Title List component display name
     */
    public String titleListComponentDisplayName();
}
