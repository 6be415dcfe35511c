/*
 * Permission name strings for the category manager: view, create, modify and delete, one for the
 * target category title and one for configuration. The class holds only constants and cannot be
 * instantiated.
 */
package com.ericsson.cms.categorymgmt.client;

/**
 * Application permissions
 */
public final class Permissions {

	private Permissions() {

	}
	
	// categoryManager permission list
	public static final String CATEGORY_VIEW = "CategoryManager_View";
	public static final String CATEGORY_CREATE = "CategoryManager_Create";
	public static final String CATEGORY_MODIFY = "CategoryManager_Modify";
	public static final String CATEGORY_DELETE = "CategoryManager_Delete";
	
	// target category title permission
	public static final String CATEGORY_TARGETCATEGORYTITLE = "CategoryManager_TargetCategoryTitle";	
	
	// categoryConfiguration permission list
	public static final String CATEGORY_CONFIGURATION = "CategoryManager_Configuration";

	
}
