package com.ericsson.cms.ui.common.client.util;

/**
 * Content kept outside the content store (blob storage, the video indexer): such a location is
 * fetched through the server's /content/ path, as the Base64 of the location with its kind
 * (fileType=BLOB or fileType=AVI), which the content services decode.
 */
public final class ExternalContentUtility {

	private static final String CONTENT_PREFIX = "/content/";

	private static final String BLOB_FILE_TYPE = "fileType=BLOB";

	private static final String AVI_FILE_TYPE = "fileType=AVI";

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private ExternalContentUtility() {
	}

	/**
	 * @return true if the location is a blob storage URL (an Azure blob endpoint or a "blob:"
	 *         location)
	 */
	public static boolean isBlob(String location) {
		if (location == null) {
			return false;
		}
		String l = location.trim().toLowerCase();
		if (l.startsWith("blob:")) {
			return true;
		}
		if (!(l.startsWith("http://") || l.startsWith("https://"))) {
			return false;
		}
		String rest = l.substring(l.indexOf("://") + 3);
		int slash = rest.indexOf('/');
		String host = slash < 0 ? rest : rest.substring(0, slash);
		return host.contains(".blob.");
	}

	/**
	 * @return the server path of the external location
	 */
	public static String rebuildURL(String location, boolean isAvi) {
		return CONTENT_PREFIX + base64(location) + "?" + (isAvi ? AVI_FILE_TYPE : BLOB_FILE_TYPE);
	}

	/**
	 * @return the server path through which a player streams the blob
	 */
	public static String rebuildProxyURL(String location) {
		return rebuildURL(location, false);
	}

	private static String base64(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 3) {
			int b0 = bytes[i] & 0xff;
			int b1 = (i + 1 < bytes.length) ? bytes[i + 1] & 0xff : 0;
			int b2 = (i + 2 < bytes.length) ? bytes[i + 2] & 0xff : 0;
			sb.append(ALPHABET.charAt(b0 >> 2));
			sb.append(ALPHABET.charAt(((b0 & 0x03) << 4) | (b1 >> 4)));
			sb.append(i + 1 < bytes.length ? ALPHABET.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : '=');
			sb.append(i + 2 < bytes.length ? ALPHABET.charAt(b2 & 0x3f) : '=');
		}
		return sb.toString();
	}
}
