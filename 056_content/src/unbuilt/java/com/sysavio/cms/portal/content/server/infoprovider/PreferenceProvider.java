/*
 * Builds the map of contentMgmt UI preferences. It reads ui.properties from the contentMgmt folder
 * through the configuration service, then adds the name of the default asset specification. Both
 * services are looked up again on every getInfo call, so no state is kept between calls.
 */
package com.sysavio.cms.portal.content.server.infoprovider;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

/**
 * Implements the {@link IServerInfoProvider} interface for
 *  contentMgmt preferences.
 */
public class PreferenceProvider implements IServerInfoProvider {

	private static String PREFERENCE_FOLDER = "contentMgmt";
	private static String PREFERENCE_FILE = "ui.properties";
	
	
	/**
	 * @see com.sysavio.neptune.infoprovider.IServerInfoProvider#getInfo()
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getInfo() {
		IConfigurationService configurationService = (IConfigurationService)
					InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File preferenceFile = configurationService.getFile(PREFERENCE_FOLDER, PREFERENCE_FILE);
		Map<String, String> preferences = PropertyFileReader.readProperties(preferenceFile);
		
		//inject default specification value
		IAssetSpecificationManager specificationManager = (IAssetSpecificationManager)
				InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
		String specification = specificationManager.getDefaultSpecification().getName();
		// This entry is written after the file is read, so it replaces any
		// ContentComponent.Specification value that ui.properties itself defines.
		preferences.put("ContentComponent.Specification", specification);
	
		return preferences;
	}

}
