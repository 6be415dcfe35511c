/*
 * Holds the permission names that TitleListComponent passes to
 * ClientAuthorizationManager.isAuthorized to decide which services and menu items a user gets.
 */
package com.sysavio.cms.portal.content.titlelist.client;

/**
 * Permission definitions
 */
public final class Permissions
{
    public static final String TITLELIST_VIEW = "AssetListManagement_View";
    public static final String TITLELIST_CREATE = "AssetListManagement_Create";
    public static final String TITLELIST_MODIFY = "AssetListManagement_Modify";
    public static final String TITLELIST_DELETE = "AssetListManagement_Delete";

    // static class
    private Permissions()
    {

    }
}
