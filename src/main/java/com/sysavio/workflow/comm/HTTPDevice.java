/*
 * Wraps a URL, fixed at construction, as a message destination; toString gives the bare URL.
 */
package com.sysavio.workflow.comm;

import java.io.Serializable;

/**
 * A destination reached over HTTP at a URL.
 */
public class HTTPDevice implements IDestination, Serializable {

    private static final long serialVersionUID = 1L;
    private final String url;

    public HTTPDevice(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
