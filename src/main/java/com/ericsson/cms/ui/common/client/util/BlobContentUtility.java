package com.ericsson.cms.ui.common.client.util;

/**
 * Content kept in blob storage, fetched through the server's /content/ path (see
 * ExternalContentUtility).
 */
public final class BlobContentUtility {

	private BlobContentUtility() {
	}

	public static boolean isBlob(String location) {
		return ExternalContentUtility.isBlob(location);
	}

	/**
	 * @return the server path of the blob
	 */
	public static String rebuildURL(String location) {
		return ExternalContentUtility.rebuildURL(location, false);
	}

	/**
	 * @return the server path through which a player streams the blob
	 */
	public static String rebuildProxyURL(String location) {
		return ExternalContentUtility.rebuildProxyURL(location);
	}
}
