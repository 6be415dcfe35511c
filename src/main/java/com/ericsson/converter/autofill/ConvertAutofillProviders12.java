/*
 * Registers one hard-coded autofill provider in the database through AutofillProviderService,
 * reading and writing no spec or properties file; failures are logged, not rethrown.
 */
package com.ericsson.converter.autofill;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConvertAutofillProviders12 {

	private static Logger logger = Logger.getLogger(ConvertAutofillProviders12.class);

	public static void main(String[] args) throws Exception {

		logger.info("Starting autofill provider converter.");
		
		try {
			List<AutofillProvider> providers = new ArrayList<AutofillProvider>();
			
			// Only the class and display name are set; the key stays null, since save stores no
			// key.
			AutofillProvider assetIdProvider = new AutofillProvider();
			assetIdProvider.javaClass = "com.sysavio.metadata.cablelabsvod11.ui.AssetIdGenerator";
			assetIdProvider.displayName = "Asset ID Generator";
			providers.add(assetIdProvider);
			
			//
			// Store providers in the database
			//

			AutofillProviderService providerService = new AutofillProviderService();
			providerService.save(providers);
			
		} catch (Exception ex) {
			logger.error("Could not convert autofill providers.", ex);
		}

	}

}
