package com.sysavio.watchpoint.pmm.metadataconfig;

/**
 * A change to the metadata configuration lists was refused.
 */
public class MetadataConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public MetadataConfigException(String message) {
        super(message);
    }
}
