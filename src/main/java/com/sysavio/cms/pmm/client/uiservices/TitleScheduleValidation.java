package com.sysavio.cms.pmm.client.uiservices;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

/**
 * Titles failed the schedule validation; carries the validation codes with "_" in place of "-"
 * (e.g. VAL_SCHEDULE_003), so that each names a client constant.
 */
public class TitleScheduleValidation extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private List<String> errorCodes = new ArrayList<String>();

    public TitleScheduleValidation() {
        super();
    }

    public TitleScheduleValidation(List<String> errorCodes) {
        super(String.valueOf(errorCodes));
        this.errorCodes = errorCodes;
    }

    public List<String> getErrorCodes() {
        return errorCodes;
    }
}
