package com.ericsson.cms.service.api.exception;

/**
 * The resource (file) a request is about does not exist.
 */
public class ResourceNotFoundRequestException extends RequestException {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundRequestException(String resource) {
        super("resource not found: " + resource);
    }
}
