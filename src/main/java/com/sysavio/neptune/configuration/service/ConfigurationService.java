/*
 * Settings are read per group by getProperties, and toJson converts them for the JSON views.
 * saveSettings checks the group name, validates the new values unless told not to, creates the
 * group if it is missing, and writes each setting by updating first and inserting if no row
 * changed. After that it notifies each INeptuneSettingChangeListener found through
 * ServiceProviders. importAllSettings calls saveSettings for each group in map order and stops at
 * the first exception. File access resolves names against the configuration folder, and the
 * install directory comes from a system property with a default.
 */
package com.sysavio.neptune.configuration.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.util.ServiceProviders;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The setting groups in the tables CMS_SETTING_GROUP and CMS_SETTING, and the files of the
 * configuration folder (see UserConfigurationFactory.getNeptuneConfigurationDirectory).
 * <p>
 * In JSON a group is an object of its settings. A value that holds a JSON object or array is
 * written as that JSON, any other as a string.
 * <p>
 * Unless validation is ignored, a setting is saved only when its validator (a SettingValidator
 * named in settingValidators.properties beside this class, by "group|setting") passes its new value.
 */
@Stateless
@Local(IConfigurationService.class)
public class ConfigurationService implements IConfigurationService {

    private static final Logger logger = Logger.getLogger(ConfigurationService.class);

    private static final String INSTALL_DIR_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String DEFAULT_INSTALL_DIR = "/opt/sysavio/cms";

    private static final String SELECT_GROUP_ID = "SELECT SETTINGGROUPID FROM CMS_SETTING_GROUP WHERE GROUP_PATH = ?";
    private static final String SELECT_GROUPS = "SELECT GROUP_PATH FROM CMS_SETTING_GROUP ORDER BY GROUP_PATH";
    private static final String SELECT_SETTINGS = "SELECT S.SETTING_NAME, S.SETTING_VALUE FROM CMS_SETTING S, CMS_SETTING_GROUP G"
            + " WHERE S.CMS_SETTING_GROUP_ID = G.SETTINGGROUPID AND G.GROUP_PATH = ? ORDER BY S.SETTING_NAME";
    private static final String INSERT_GROUP = "INSERT INTO CMS_SETTING_GROUP (GROUP_PATH, PARENT_PATH) VALUES (?, ?)";
    private static final String UPDATE_SETTING = "UPDATE CMS_SETTING SET SETTING_VALUE = ? WHERE CMS_SETTING_GROUP_ID = ? AND SETTING_NAME = ?";
    private static final String INSERT_SETTING = "INSERT INTO CMS_SETTING (SETTING_NAME, SETTING_VALUE, CMS_SETTING_GROUP_ID) VALUES (?, ?, ?)";
    private static final String VALIDATORS = "settingValidators.properties";

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public Map<String, String> getProperties(String settingGroup) {
        // The LinkedHashMap keeps the query's name order. An unknown group gives an empty map, not
        // null.
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (String[] row : RealmJdbc.query(SELECT_SETTINGS, r -> new String[] { r.getString(1), r.getString(2) },
                settingGroup)) {
            settings.put(row[0], row[1]);
        }
        return settings;
    }

    @Override
    public String getPropertiesAsJSON(String settingGroup) {
        // This keeps an unknown group (null) apart from a group with no settings, which gives
        // "{}".
        if (getGroupId(settingGroup) == null) {
            return null;
        }
        return toJson(getProperties(settingGroup)).toString();
    }

    /**
     * @return {"settingGroups": [{"settingGroup": {"path": group, "settings": {...}}}, ...]},
     *         the form that the settings service also takes to save several groups
     */
    @Override
    public String getAllSettingDefinitionsAsJSON() {
        ObjectNode root = mapper.createObjectNode();
        ArrayNode groups = root.putArray("settingGroups");
        // Each group costs one more settings query.
        for (String path : RealmJdbc.query(SELECT_GROUPS, r -> r.getString(1))) {
            ObjectNode group = groups.addObject().putObject("settingGroup");
            group.put("path", path);
            group.set("settings", toJson(getProperties(path)));
        }
        return root.toString();
    }

    @Override
    public void saveSettings(String settingGroup, Map<String, String> settings, boolean ignoreValidation)
            throws SettingValidationException {
        // A null or blank group name is refused with an error under the key "".
        if (settingGroup == null || settingGroup.trim().isEmpty()) {
            Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
            errors.put("", java.util.Collections.singletonList("No setting group given"));
            throw new SettingValidationException(settingGroup, errors);
        }
        // With null settings, validation and writes are skipped, but a missing group is still
        // created below.
        if (!ignoreValidation && settings != null) {
            Map<String, List<String>> errors = validate(settingGroup, settings);
            if (!errors.isEmpty()) {
                throw new SettingValidationException(settingGroup, errors);
            }
        }
        Long groupId = getGroupId(settingGroup);
        if (groupId == null) {
            // The parent path is the text before the last dot, so "a.b.c" gets parent "a.b". "a"
            // or ".a" gets null.
            int dot = settingGroup.lastIndexOf('.');
            groupId = RealmJdbc.insert(INSERT_GROUP, "settinggroupid", settingGroup,
                    dot > 0 ? settingGroup.substring(0, dot) : null);
        }
        if (settings != null) {
            for (Map.Entry<String, String> setting : settings.entrySet()) {
                // The update runs first, and an insert follows only when no row matched. A null
                // value is stored as null.
                if (RealmJdbc.update(UPDATE_SETTING, setting.getValue(), groupId, setting.getKey()) == 0) {
                    RealmJdbc.update(INSERT_SETTING, setting.getKey(), setting.getValue(), groupId);
                }
            }
        }
        logger.info("Saved " + (settings == null ? 0 : settings.size()) + " settings of " + settingGroup);
        if (settings != null) {
            // Listeners get only the saved map, without the group name. They are loaded again on
            // each save and called only after all writes.
            for (INeptuneSettingChangeListener listener : ServiceProviders.load(INeptuneSettingChangeListener.class)) {
                listener.settingsChanged(settings);
            }
        }
    }

    @Override
    public void importAllSettings(Map<String, Map<String, String>> settingGroups, boolean ignoreValidation)
            throws SettingValidationException {
        for (Map.Entry<String, Map<String, String>> group : settingGroups.entrySet()) {
            // Each group is validated and saved on its own. A failing group throws and stops the
            // remaining groups.
            saveSettings(group.getKey(), group.getValue(), ignoreValidation);
        }
    }

    /**
     * @return the file, or null when the configuration folder does not hold it
     */
    @Override
    public File getFile(String directory, String fileName) {
        File folder = UserConfigurationFactory.getNeptuneConfigurationDirectory();
        // A null or empty directory reads the file straight from the configuration folder.
        if (directory != null && !directory.isEmpty()) {
            folder = new File(folder, directory);
        }
        File file = new File(folder, fileName);
        // exists() is also true for a folder of that name, so a folder can be returned.
        if (!file.exists()) {
            logger.debug("Configuration file not found: " + file.getAbsolutePath());
            return null;
        }
        return file;
    }

    @Override
    public String getInstallDirectory() {
        // The system property, when set, overrides the default path.
        return System.getProperty(INSTALL_DIR_PROPERTY, DEFAULT_INSTALL_DIR);
    }

    /**
     * @return the messages of each setting whose validator refuses its new value
     */
    private Map<String, List<String>> validate(String settingGroup, Map<String, String> settings) {
        Properties validators = new Properties();
        // The name has no leading slash, so it resolves in this class's package. The file is read
        // again on each validation.
        try (InputStream in = ConfigurationService.class.getResourceAsStream(VALIDATORS)) {
            validators.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + VALIDATORS, e);
        }
        // Stored values are overlaid with the new ones, so validators that read other settings see
        // the state as it would be after saving.
        Map<String, String> values = new HashMap<String, String>(getProperties(settingGroup));
        values.putAll(settings);
        Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            // The key is "group|setting", for example "mail|port" for setting "port" in group
            // "mail". Settings with no entry are not checked.
            String validatorClass = validators.getProperty(settingGroup + "|" + setting.getKey());
            if (validatorClass == null) {
                continue;
            }
            SettingValidator validator;
            try {
                // A new validator is made for each setting through its no-argument constructor,
                // loaded by the thread's context class loader. trim drops stray spaces after the
                // class name.
                validator = (SettingValidator) Class.forName(validatorClass.trim(), true,
                        Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make the validator " + validatorClass, e);
            }
            // The validator gets a minimal definition: the name, an English display name equal to
            // that name, and no parameters.
            SettingDefinition definition = new SettingDefinition();
            definition.setName(setting.getKey());
            definition.getDisplayName().add(new LocalizedString("en", setting.getKey()));
            validator.setValidatorParameters(new HashMap<String, String>());
            validator.setOtherSettingsValues(values);
            ValidationResult result = validator.validate(definition, setting.getValue());
            if (!result.isValid()) {
                List<String> messages = new ArrayList<String>();
                for (LocalizedString message : result.getMessages()) {
                    messages.add(message.getValue());
                }
                // Every failing setting is reported together, and nothing has been written when
                // the caller throws.
                errors.put(setting.getKey(), messages);
            }
        }
        return errors;
    }

    private Long getGroupId(String settingGroup) {
        // Returns null when no group has that path.
        return RealmJdbc.queryOne(SELECT_GROUP_ID, r -> r.getLong(1), settingGroup);
    }

    private ObjectNode toJson(Map<String, String> settings) {
        ObjectNode node = mapper.createObjectNode();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            String value = setting.getValue();
            JsonNode json = null;
            // Only values that start with "{" or "[" after trimming are tried as JSON. "[1,2]"
            // becomes an array, while "[oops" fails to parse and stays a string, as does "42".
            if (value != null && (value.trim().startsWith("{") || value.trim().startsWith("["))) {
                try {
                    json = mapper.readTree(value);
                } catch (IOException e) {
                    json = null;
                }
            }
            if (json != null) {
                node.set(setting.getKey(), json);
            } else {
                node.put(setting.getKey(), value);
            }
        }
        return node;
    }
}
