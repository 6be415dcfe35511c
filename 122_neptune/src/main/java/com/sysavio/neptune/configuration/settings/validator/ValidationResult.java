package com.sysavio.neptune.configuration.settings.validator;

public class ValidationResult {
}
