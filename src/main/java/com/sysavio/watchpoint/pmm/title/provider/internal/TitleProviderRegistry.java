/*
 * Keeps title providers in a concurrent map keyed by provider id. It resolves a title's provider
 * from the first dash-separated part of the title's external location and falls back to the
 * provider registered under the default system id.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The title providers by id.
 */
public class TitleProviderRegistry implements ITitleProviderRegistry {

	private static final String LOCATION_SEPARATOR = "-";

	private final Map<String, ITitleProvider> providers = new ConcurrentHashMap<String, ITitleProvider>();

	public String getServiceName() {
		return "Title Provider Registry";
	}

	public void start() {
	}

	/**
	 * stop empties the registry and start adds nothing back, so providers must be registered again
	 * after a restart.
	 */
	public void stop() {
		providers.clear();
	}

	public void addProvider(ITitleProvider provider) {
		providers.put(provider.getId(), provider);
	}

	public ITitleProvider getProvider(String id) {
		return id == null ? null : providers.get(id);
	}

	public ITitleProvider getDefaultProvider() {
		return providers.get(TitleSearchKey.DEFAULT_SYSTEM_ID.toString());
	}

	public ITitleProvider getProviderForTitle(String externalLocation) {
		// A null or all-blank location means the title has no external source, so the default
		// provider is used.
		if (externalLocation == null || externalLocation.trim().length() == 0) {
			return getDefaultProvider();
		}
		// For "p1-siteA-123" this looks up "p1"; an unregistered id gives null.
		return getProvider(externalLocation.split(LOCATION_SEPARATOR)[0]);
	}
}
