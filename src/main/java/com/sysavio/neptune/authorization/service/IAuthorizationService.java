package com.sysavio.neptune.authorization.service;

/**
 * Answers whether the calling user holds a permission, and who the calling user is.
 * A permission is named MODULENAME_PERMISSIONNAME (for example "AssetManagement_View").
 */
public interface IAuthorizationService {

    /**
     * @param role the permission, MODULENAME_PERMISSIONNAME
     * @return true if the calling user holds it
     */
    boolean isAuthorized(String role);

    /**
     * @return true if the calling user holds the permission of the module
     */
    boolean isAuthorized(String moduleName, String permissionName);

    /**
     * @return the name of the calling user, or null when no user is signed in
     */
    String getUserName();
}
