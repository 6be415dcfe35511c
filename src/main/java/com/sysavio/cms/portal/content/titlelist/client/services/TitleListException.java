package com.sysavio.cms.portal.content.titlelist.client.services;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * A failed title list operation, with the error code of its cause (for example a persistence
 * error code) so that the console can show a localized message for it.
 */
public class TitleListException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public TitleListException() {
    }

    public TitleListException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
