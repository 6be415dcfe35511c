package com.sysavio.cms.pmm.client.uiservices;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * A schedule or asset-list failure reported to the client, with the asset list error code when
 * there is one (null otherwise).
 */
public class ScheduleException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private String code;

    public ScheduleException() {
        super();
    }

    public ScheduleException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
