/*
 * Checked exception carrying only a message, thrown when an asset list may not be deleted.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

public class AssetListDeleteException extends Exception {

	private static final long serialVersionUID = 7609298951289494390L;

	public AssetListDeleteException(String string) {
		super(string);
	}

}
