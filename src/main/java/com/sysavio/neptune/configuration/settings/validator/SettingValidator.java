package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.Map;

/**
 * Checks the new value of a setting before it is saved.
 */
public interface SettingValidator {

    ValidationResult validate(SettingDefinition setting, String value);

    /**
     * @param parameters the parameters given to the validator by the setting definition
     */
    void setValidatorParameters(Map<String, String> parameters);

    /**
     * @param parameters the new values of the other settings of the group
     */
    void setOtherSettingsValues(Map<String, String> parameters);
}
