/*
 * Supplies server info for the UI by reading ui.properties from the workflow configuration
 * directory and adding a geo flag taken from a shared resource status service.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

/**
 * Property provider for UI/Neptune.
 */
public class UIPropertyProvider implements IServerInfoProvider {
    
    private static final String CONFIG_DIR = "workflow";
    private static final String CONFIG_FILE_NAME = "ui.properties";
    private static final ResourceStatusService resourceStatusService = new ResourceStatusService();

    @Override
    public Map<String, String> getInfo() {
        // The configuration service is looked up again on every call rather than kept in a field.
        final IConfigurationService configReaderService = (IConfigurationService) InjectionUtil
                .injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        File uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
        Map<String, String> map = PropertyFileReader.readProperties(uiConfig);
        
        // The geo entry is put after the file is read, so it replaces any geo key in the file; the
        // map from the reader has to accept puts.
        map.put("geo",Boolean.toString(resourceStatusService.isGeoEnable()));

        return map;
    }

}
