package com.sysavio.watchpoint.pmm.title.provider;

import com.sysavio.workflow.core.service.Service;

/**
 * The title providers known to the product, by id; the default one is the content manager.
 */
public interface ITitleProviderRegistry extends Service {

	void addProvider(ITitleProvider provider);

	ITitleProvider getProvider(String id);

	ITitleProvider getDefaultProvider();

	/**
	 * @return the provider named by a title's external location ("providerId-..."); the default
	 *         provider for a title without one.
	 */
	ITitleProvider getProviderForTitle(String externalLocation);
}
