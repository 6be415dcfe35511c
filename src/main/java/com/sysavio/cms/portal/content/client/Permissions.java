/*
 * Holds the permission names that the content screens pass to
 * ClientAuthorizationManager.isAuthorized. The class is final and has a private constructor, so it
 * only holds string constants. For new classes and copies, the edit screen pairs
 * CONTENT_CLASS_VIEW with CONTENT_CLASS_CREATE; for existing classes, it pairs CONTENT_CLASS_VIEW
 * with CONTENT_CLASS_MODIFY.
 */
package com.sysavio.cms.portal.content.client;

/**
 * Permission names used by the Content Component.
 *
 */
public final class Permissions {

	public static final String TITLE_VIEW = "AssetManagement_View";

	public static final String TITLE_CREATE = "AssetManagement_Create";

	public static final String TITLE_MODIFY = "AssetManagement_Modify";

	public static final String TITLE_DELETE = "AssetManagement_Delete";
	
	public static final String TITLELIST_MODIFY = "AssetListManagement_Modify";
	
	public static final String WORKORDER_CREATE = "WorkOrderManagement_Create";
	
	public static final String SITE_TARGET = "Sites_Target";
	
	public static final String USER_VIEW = "UserManagement_View";
	
	/**
	 * The edit screen checks this together with CREATE or MODIFY, so view permission alone never
	 * enables Save or Copy there.
	 */
	public static final String CONTENT_CLASS_VIEW = "ContentClassManagement_View";
	
	public static final String CONTENT_CLASS_CREATE = "ContentClassManagement_Create";
	
	public static final String CONTENT_CLASS_MODIFY = "ContentClassManagement_Modify";
	
	public static final String CONTENT_CLASS_DELETE = "ContentClassManagement_Delete";
	
	public static final String LOOKUP_KEY_VIEW = "LookupKeyManagement_View";

	public static final String LOOKUP_KEY_CREATE = "LookupKeyManagement_Create";
	
	public static final String LOOKUP_KEY_MODIFY = "LookupKeyManagement_Modify";
	
	public static final String METADATA_CONFIG_VIEW = "MetadataConfiguration_View";
	
	public static final String METADATA_CONFIG_CREATE = "MetadataConfiguration_Create";
	
	public static final String METADATA_CONFIG_DELETE = "MetadataConfiguration_Delete";
	
	/**
	 * Ensure not to instantiate class.
	 */
	private Permissions() {
	}
}
