package com.sysavio.cms.portal.content.client.util;

import com.ericsson.cms.ui.common.client.util.BlobContentUtility;
import com.google.gwt.http.client.URL;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

/**
 * Utility class to build paths to blob file items.
 *
 */
public class FileUrlUtils {
	private final static String FILE_URL_DELIMITER = "/";
	final static String URL_QUERY_STRING_SEPARATOR = "?";
	final static String URL_REGEX = "\\?";
	final static String URL_QUERY_PARAM_SEPARATOR = "&";
	final static String FILE_TYPE = "fileType=BLOB";
	final static String QUERY_PARAM_RESPONSE_TYPE = "responseType=";
	final static String RESPONSE_TYPE_BASE64 = "BASE64";

	private FileUrlUtils() {
		// intentionally empty
	}

	/**
	 * Converts a path to a blob into URL.
	 *
	 * @param filePath file path
	 * @return file URL
	 */
	public static String buildFilePathWithAccessToken(String filePath) {

		// Blob paths are rebuilt by BlobContentUtility instead of being segment-encoded here.
		if (BlobContentUtility.isBlob(filePath)) {

			filePath = BlobContentUtility.rebuildURL(filePath);

			return appendAccessToken(filePath);

		} else {

			StringBuilder request = new StringBuilder();
			String delimiter = "";

			// Each segment is encoded on its own so the "/" separators survive. For example, "a
			// b/c.png" becomes "a%20b/c.png". A leading "/" is kept, but split drops trailing
			// empty segments.
			for (String uris : filePath.split(FILE_URL_DELIMITER)) {
				request.append(delimiter).append(URL.encodePathSegment(uris));
				delimiter = FILE_URL_DELIMITER;
			}

			return appendAccessToken(request.toString());
		}
	}

	/**
	 * Builds proper URL for path to blob image.
	 *
	 * @param filePath path to blob image
	 * @return proper URL for path to the blob
	 */
	public static String buildImagePathForGetBase64(String filePath) {

		// The access token is already in the query string here, so the response type is joined
		// with "&".
		StringBuilder imagePath = new StringBuilder(buildFilePathWithAccessToken(filePath));
		imagePath.append(URL_QUERY_PARAM_SEPARATOR).append(QUERY_PARAM_RESPONSE_TYPE)
				.append(RESPONSE_TYPE_BASE64);
		return imagePath.toString();
	}

	/**
	 * Appends an access token to an data file
	 * @param fileUri data file path
	 * @return data file path with access token
	 */
	public static String appendAccessToken(String fileUri) {
		StringBuilder sb = new StringBuilder();

		String authToken = (String) NeptuneApplication.getApplication().getComponentProperties().get("access_token");

		// The separator is "&" when the URI already has a query string and "?" otherwise. A
		// missing token still appends "access_token=" with an empty value.
		sb.append(fileUri).append(fileUri.contains(URL_QUERY_STRING_SEPARATOR) ? URL_QUERY_PARAM_SEPARATOR : URL_QUERY_STRING_SEPARATOR).append("access_token")
				.append("=").append(authToken == null ? "" : URL.encodeQueryString(authToken));
		return sb.toString();
	}
}
