package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.core.client.GWT;

/**
 * Cache for the application messages file to prevent multiple messages
 * object from be created.
 *
 */
public class MetadataConfigMessageCache {
	/**
	 * Created once when the class loads; every getMessages call returns this same instance.
	 */
	private static MetadataConfigMessages messages = (MetadataConfigMessages)GWT.create(MetadataConfigMessages.class);
	
	private MetadataConfigMessageCache() {}
	
	public static MetadataConfigMessages getMessages() {
		return MetadataConfigMessageCache.messages;
	}
}
