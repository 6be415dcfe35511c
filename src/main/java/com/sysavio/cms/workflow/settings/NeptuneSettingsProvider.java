/*
 * Adapts the workflow engine's settings interface to the configuration service, forwarding every
 * read and write unchanged under the caller's path.
 */
package com.sysavio.cms.workflow.settings;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.settings.ISettingsProvider;

import java.util.Collections;
import java.util.Map;

public class NeptuneSettingsProvider implements ISettingsProvider {
    /**
     * The service is looked up once, when each provider instance is constructed, and reused for
     * all calls.
     */
    protected IConfigurationService configService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

    @Override
    public Map<String, String> getProperties(String path) {
        return configService.getProperties(path);
    }

    @Override
    public String getPropertiesAsJSON(String path) {
        return configService.getPropertiesAsJSON(path);
    }

    @Override
    public void saveSettings(String path, Map<String, String> settings) throws Exception {
        configService.saveSettings(path, settings, false);
    }

    @Override
    public void saveSingleSetting(String path, String name, String value) throws Exception {
        // A single setting is wrapped as a one-entry immutable map, so it takes the same save path
        // as a bulk save.
        configService.saveSettings(path, Collections.singletonMap(name, value), false);
    }
}
