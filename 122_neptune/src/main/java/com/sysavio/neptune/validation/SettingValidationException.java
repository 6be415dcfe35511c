package com.sysavio.neptune.validation;

public class SettingValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SettingValidationException() {
        super();
    }

    public SettingValidationException(String message) {
        super(message);
    }

    public SettingValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SettingValidationException(Throwable cause) {
        super(cause);
    }
}
