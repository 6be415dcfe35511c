package com.sysavio.watchpoint.pmm.core;

/**
 * No title has the given root asset.
 */
public class NoTitleForAnAssetException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoTitleForAnAssetException(String message) {
        super(message);
    }
}
