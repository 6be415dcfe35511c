package com.sysavio.neptune.configuration.settings.service;

/**
 * Reads a setting group as the JSON text that the settings service serves.
 */
public interface INeptuneSettingsService {

    /**
     * @param name the setting group
     * @return its settings as JSON, or null
     */
    String getSettingString(String name);
}
