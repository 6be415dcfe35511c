package com.sysavio.workflow.core.settings;

import java.util.Map;

/**
 * Reads and stores the settings of the workflow, grouped by path.
 */
public interface ISettingsProvider {

    Map<String, String> getProperties(String path);

    String getPropertiesAsJSON(String path);

    void saveSettings(String path, Map<String, String> settings) throws Exception;

    void saveSingleSetting(String path, String name, String value) throws Exception;
}
