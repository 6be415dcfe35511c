package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.http.client.URL;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

public class FileUrlUtils {
	//--------------------------------------------------------------- Constants
	private static final String FILE_URL_DELIMITER = "/";

	//------------------------------------------------------------ Constructors
	/**
	 * Prevent instance creation of this class
	 */
	private FileUrlUtils() {}
	
	//---------------------------------------------------------------- Methods
	/**
	 * Build the url to access the file and append the access_token as a parameter
	 * 
	 * @param	filePath
	 * 				String representation of the file path
	 * 
	 * @return		String
	 * 				Full Url to access the file on the server with access_token append
	 */
	public static String buildFilePathWithAccessToken(String filePath) {
		StringBuilder fullPath = new StringBuilder();
		
		// String.split drops trailing empty parts, so "a/b/" becomes "a/b". A leading "/" gives an
		// empty first part, which keeps the path rooted. A null filePath throws here.
		String[] partFilePaths = filePath.split(FILE_URL_DELIMITER);		
		StringBuilder filePathBuilder = new StringBuilder();
		// Starts empty so no separator is written before the first segment. Each segment is
		// encoded on its own, so "/my dir/x.mp4" becomes "/my%20dir/x.mp4".
		String delimiter = "";
		
		for(String path : partFilePaths) {
			filePathBuilder.append(delimiter)
				.append(URL.encodePathSegment(path));
			delimiter = FILE_URL_DELIMITER;
		}//end for
		
		String accessToken = (String)NeptuneApplication.getApplication().getComponentProperties().get("access_token");		
		fullPath.append(filePathBuilder.toString())
			.append("?")
			.append("access_token")
			.append("=")
			.append(accessToken==null? "" : URL.encodeQueryString(accessToken));
		
		return fullPath.toString();	
	}
}
