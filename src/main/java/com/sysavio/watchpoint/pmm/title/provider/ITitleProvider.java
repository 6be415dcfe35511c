package com.sysavio.watchpoint.pmm.title.provider;

import java.util.Collection;

/**
 * A source of titles (the content manager itself or an outside system) with the strategy that
 * searches it and its instances (e.g. one database per site). A title's external location reads
 * "providerId-instanceId-...".
 */
public interface ITitleProvider {

	String getId();

	String getName();

	ITitleSearchStrategy getSearchStrategy();

	/**
	 * @return the names of the specifications whose metadata the provider supplies.
	 */
	Collection<String> getSupportedFormats();

	/**
	 * @return the instance named by the external location, or null.
	 */
	ITitleProviderInstance getProviderInstance(String externalLocation);

	/**
	 * @return the URL of the instance named by the external location, or null.
	 */
	String getProviderInstanceURL(String externalLocation);
}
