package com.sysavio.metadatamanager.model;

/**
 * Told of every change of a field value of an asset.
 */
public interface ChangeListener {

	void handleChange(String xpath, String assetPath, String previousValue, String newValue);
}
