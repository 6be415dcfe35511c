package com.sysavio.watchpoint.pmm.title.provider;

import java.util.Map;

/**
 * One installation of a title provider: its id, URL and connection properties.
 */
public interface ITitleProviderInstance {

	String getId();

	String getURL();

	Map<String, String> getProperties();
}
