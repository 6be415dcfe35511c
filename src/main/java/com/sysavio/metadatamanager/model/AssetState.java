package com.sysavio.metadatamanager.model;

/**
 * Life-cycle state of an asset; INACTIVE assets are not saved.
 */
public enum AssetState {
	ACTIVE, INACTIVE
}
