package com.sysavio.neptune.configuration.settings.service;

import java.util.Map;

/**
 * Reads the settings of a setting group.
 */
public interface ISettingsService {

    /**
     * @return the settings of the group, name to value; empty if the group holds none
     */
    Map<String, String> getProperties(String settingGroup);
}
