/*
 * Exception type for regex validation failures, built with or without a message, which is passed
 * on to the NeptuneException superclass.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * This class is a validation exception for regex
 *
 */
public class UiRegexValidationException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    public UiRegexValidationException() {
        super();
    }

    public UiRegexValidationException(String msg) {
        super(msg);
    }

}
