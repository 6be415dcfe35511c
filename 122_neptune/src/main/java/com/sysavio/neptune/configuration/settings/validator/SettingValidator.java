package com.sysavio.neptune.configuration.settings.validator;

public interface SettingValidator {
}
