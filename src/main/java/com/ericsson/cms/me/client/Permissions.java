package com.ericsson.cms.me.client;

/**
 * Permission names passed to ClientAuthorizationManager.isAuthorized. Changing a value changes
 * which grant it matches, not just the constant. The class holds only constants and cannot be
 * instantiated.
 */
public final class Permissions {
	
	/**
     * ME_VIEW permission
     */
	public static final String ME_VIEW = "MetadataEnhancement_View";
	
	/**
     * ME_CREATE permission
     */
	public static final String ME_CREATE = "MetadataEnhancement_Create";
	
	/**
     * ME_MODIFY permission
     */
	public static final String ME_MODIFY = "MetadataEnhancement_Modify";
	
	/**
     * ME_DELETE permission
     */
	public static final String ME_DELETE = "MetadataEnhancement_Delete";
	
	
	/**
     * ME_ENHANCE permission
     */
	public static final String ME_ENHANCE = "MetadataEnhancement_Enhance";
	
	/**
     * ME_VIEW_PROFILE_PARAMETER permission
     */
	public static final String ME_VIEW_PROFILE_PARAMETER = "MetadataEnhancement_ViewProfileParameter";
	
    /**
     * Private Contructor- no instances needed
     */

	private Permissions() {
		
	}
}
