package com.sysavio.watchpoint.pmm.core;

/**
 * More than one title has the given root asset.
 */
public class MultipleTitlesForAnAssetException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MultipleTitlesForAnAssetException(String message) {
        super(message);
    }
}
