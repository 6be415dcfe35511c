package com.ericsson.neptune.configuration.settings.client;

/**
 * Reads the settings of a setting group as JSON.
 */
public interface ISettingsProvider {

    /**
     * @return the settings of the group as a JSON object, or null if the group does not exist
     */
    String getPropertiesAsJSON(String settingGroup);
}
