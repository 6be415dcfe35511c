package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.util.Map;

/**
 * The settings of the application, kept in groups in the database (tables cms_setting_group and
 * cms_setting), and the files of its configuration folder.
 */
public interface IConfigurationService {

    /**
     * @return the settings of the group, name to value; empty if the group holds none
     */
    Map<String, String> getProperties(String settingGroup);

    /**
     * @return the settings of the group as a JSON object, or null if the group does not exist
     */
    String getPropertiesAsJSON(String settingGroup);

    /**
     * @return every setting group with its settings, as JSON
     */
    String getAllSettingDefinitionsAsJSON();

    /**
     * Saves the settings of a group and tells the change listeners of the group.
     */
    void saveSettings(String settingGroup, Map<String, String> settings, boolean ignoreValidation)
            throws SettingValidationException;

    /**
     * Saves the settings of several groups, group by group.
     */
    void importAllSettings(Map<String, Map<String, String>> settingGroups, boolean ignoreValidation)
            throws SettingValidationException;

    /**
     * @return the file of that name in the given folder of the configuration folder
     */
    File getFile(String directory, String fileName);

    /**
     * @return the folder the application is installed in
     */
    String getInstallDirectory();
}
