package com.sysavio.cms.portal.content.client.title.model;

/**
 * The Enum ImageType for keyframes Images
 * 
 */
public enum ImageType {
	/**
	 * These constants travel inside UIKeyFrames and UIStillImage over GWT RPC, so the client and
	 * server must share the same set of constants.
	 */
	BLOB_SOURCE, AVI_SOURCE, LOCAL_SOURCE;
}
