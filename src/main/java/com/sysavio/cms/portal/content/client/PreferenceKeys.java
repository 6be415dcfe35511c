/*
 * Holds the string keys under which Content Component preferences are stored and read. Every key
 * starts with the same "ContentComponent." prefix, and the TitleView keys add a further
 * "TitleView." segment, one key per refresh rate. The class is final and has a private
 * constructor, so it only holds constants.
 */
package com.sysavio.cms.portal.content.client;

/**
 * Keys for Content Component preferences
 *
 */
public final class PreferenceKeys {

    public static final String SPECIFICATION_NAME =
        "ContentComponent.Specification";
    
    public static final String TITLEVIEW_HISTORY_REFRESH_RATE = 
        "ContentComponent.TitleView.HistoryRefreshRate";
    
    public static final String TITLEVIEW_SITES_REFRESH_RATE = 
        "ContentComponent.TitleView.SitesRefreshRate";

    public static final String TITLEVIEW_ACTIVITY_REFRESH_RATE = 
        "ContentComponent.TitleView.ActivityRefreshRate";

    public static final String SITES_FEATURE_ACTIVE = 
        "ContentComponent.SitesFeatureActive";

    public static final String PORTLET_REFRESH_RATE = 
        "ContentComponent.portlets.refreshRate";

    public static final String ACTIVITY_PORTLET_RECORD_COUNT = 
        "ContentComponent.portlets.activityPortlet.recordCount";

    public static final String IMAGE_ASSET_TYPES = 
        "ContentComponent.imageAssetTypes";

    public static final String VIDEO_ASSET_TYPES = 
        "ContentComponent.videoAssetTypes";
	/**
	 * Ensure not to instantiate class.
	 */
	private PreferenceKeys() {
	}
}
