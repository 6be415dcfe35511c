/*
 * Lists the reasons an asset list can fail validation. AssetListValidationException gathers them,
 * so one failure can carry several reasons.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

public enum AssetListErrorCode {
	
	NAME_REQUIRED,
	DUPLICATE_NAME,
	MAX_NAME_LENGTH_EXCEEDED,
	MAX_DESCRIPTION_LENGTH_EXCEEDED,
	INVALID_ASSET_TYPE,
	DUPLICATE_TITLE_TYPE,
	MISSING_TITLE_TYPE,
	MISSING_ASSET_FIELD,
	MISSING_ASSETLIST_FIELD,
	INVALID_LICENSE_WINDOW,
	INVALID_CONTENT_CLASS,
	ACCESS_TITLE_DENIED,
	DELETED_TITLE_ADDED;
}
