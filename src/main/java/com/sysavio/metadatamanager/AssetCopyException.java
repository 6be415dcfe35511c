package com.sysavio.metadatamanager;

/**
 * Thrown when an asset cannot be copied.
 */
public class AssetCopyException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssetCopyException() {
		super();
	}

	public AssetCopyException(String message) {
		super(message);
	}
}
