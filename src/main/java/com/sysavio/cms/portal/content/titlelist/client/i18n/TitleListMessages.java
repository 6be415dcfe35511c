package com.sysavio.cms.portal.content.titlelist.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * UI string language message variables.
 * 
 */
public interface TitleListMessages extends Messages {

    /**
     * @return infoTitleListSaved
     */
    String infoTitleListSaved();

    /**
     * @return tabProperties
     */
    String tabProperties();

    /**
     * @return tabItems
     */
    String tabItems();

    /**
     * @return tabTitleLists
     */
    String tabTitleLists();

    /**
     * @return buttonCreate
     */
    String buttonCreate();

}
