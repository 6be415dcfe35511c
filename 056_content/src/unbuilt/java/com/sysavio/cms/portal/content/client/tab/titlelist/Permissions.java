/*
 * Holds the permission name strings for modifying asset lists and viewing assets.
 */
package com.sysavio.cms.portal.content.client.tab.titlelist;

public class Permissions {

    public static String ASSETLIST_MODIFY_PERMISSION = "AssetListManagement_Modify";
    public static String ASSET_VIEW_PERMISSION = "AssetManagement_View";

}
