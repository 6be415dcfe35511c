/*
 * Holds the id, URL and property map of one provider instance exactly as given to the constructor;
 * the map is returned without copying, so changes made to it are seen by every caller.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;

import java.util.Map;

/**
 * An instance of a title provider as configured in its plug-in.
 */
public class TitleProviderInstance implements ITitleProviderInstance {

	private final String id;
	private final String url;
	private final Map<String, String> properties;

	public TitleProviderInstance(String id, String url, Map<String, String> properties) {
		this.id = id;
		this.url = url;
		this.properties = properties;
	}

	public String getId() {
		return id;
	}

	public String getURL() {
		return url;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
