package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

/**
 * This implementation of IServerInfoProvider is provided to interact with the ServerInfoService
 * to retrieve UI relevant information defined in the properties files
 */
public class UIPropertyProvider implements IServerInfoProvider {

	private static String CONFIG_DIR = "workflow";
	private static String CONFIG_FILE_NAME = "ui.properties";

	/**
	 * The map contains the properties read from workflow/ui.properties, e.g.
     * <ul>
     * <li>"workflow.userTasks.upperLimit" : the maximum number of
     * user tasks listed in the User Tasks List portlet.</li>
     * </ul>
	 */
	@Override
	public Map<String, String> getInfo(){
		// The configuration service and file are fetched on every call. Nothing is cached here, so
		// each caller reads the current properties.
		IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local",IConfigurationService.class);
		File uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
		return PropertyFileReader.readProperties(uiConfig);
	}
}
