package com.sysavio.neptune.licensing;

/**
 * Thrown when no valid licence is installed or the licence cannot be read.
 */
public class InvalidLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message) {
        super(message);
    }

    public InvalidLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
