package com.sysavio.cms.portal.content.client;

/**
 * Keys used to look up the properties for the Content Management UI component.
 *
 */
public final class PreferenceKeys {
    
    /**
     * Used private constructor to avoid instantiation. 
     */
    private PreferenceKeys() {
        
    }

    /**
     * Keys into the info map passed to ContentComponent.init. An absent key yields null.
     */
    public static final String SPECIFICATION_NAME = "ContentComponent.Specification";

    public static final String TITLEVIEW_HISTORY_REFRESH_RATE = "ContentComponent.TitleView.HistoryRefreshRate";

}
