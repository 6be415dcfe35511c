/*
 * Holds a title provider's id, name, search strategy and format names, plus its instances keyed by
 * instance id, and resolves an instance from a title's external location. Instances are added
 * after construction through addProviderInstance, and getProviderInstanceURL builds on
 * getProviderInstance. Equality and hash code depend on the id alone, so two providers with the
 * same id are equal whatever else they hold.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A provider with its id, name, search strategy, formats and instances by id.
 */
public abstract class AbstractTitleProvider implements ITitleProvider {

	private static final String LOCATION_SEPARATOR = "-";

	private final String id;
	private final String name;
	private final ITitleSearchStrategy searchStrategy;
	private final Collection<String> supportedFormats;
	/**
	 * LinkedHashMap keeps the order instances were added; adding a second instance with the same
	 * id replaces the first.
	 */
	private final Map<String, ITitleProviderInstance> instances = new LinkedHashMap<String, ITitleProviderInstance>();

	protected AbstractTitleProvider(String id, String name, ITitleSearchStrategy searchStrategy, Collection<String> supportedFormats) {
		this.id = id;
		this.name = name;
		this.searchStrategy = searchStrategy;
		this.supportedFormats = supportedFormats;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ITitleSearchStrategy getSearchStrategy() {
		return searchStrategy;
	}

	public Collection<String> getSupportedFormats() {
		return supportedFormats;
	}

	public void addProviderInstance(ITitleProviderInstance instance) {
		instances.put(instance.getId(), instance);
	}

	/**
	 * The instance id is the part after the provider id ("providerId-instanceId-..."); with no
	 * such part, the only instance (if there is just one) is taken.
	 */
	public ITitleProviderInstance getProviderInstance(String externalLocation) {
		if (externalLocation != null) {
			// For "p1-siteA-123" parts[1] is "siteA"; an instance id that itself contains "-" can
			// never match here, because split breaks it apart.
			String[] parts = externalLocation.split(LOCATION_SEPARATOR);
			if (parts.length > 1 && instances.containsKey(parts[1])) {
				return instances.get(parts[1]);
			}
		}
		// With exactly one instance, that instance is returned for a null location, a location
		// with no second part or an unknown instance id; with zero or several instances the result
		// is null.
		return instances.size() == 1 ? instances.values().iterator().next() : null;
	}

	public String getProviderInstanceURL(String externalLocation) {
		ITitleProviderInstance instance = getProviderInstance(externalLocation);
		return instance == null ? null : instance.getURL();
	}

	@Override
	public boolean equals(Object obj) {
		// Any ITitleProvider implementation with the same non-null id is equal; a provider whose
		// id is null is equal to no object.
		return obj instanceof ITitleProvider && id != null && id.equals(((ITitleProvider) obj).getId());
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
