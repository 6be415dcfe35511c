package com.ericsson.cms.scheduler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One work order to create for a title when a title-dependent schedule fires, with the values
 * its work-order variables may refer to.
 */
public class ActionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long titleId;
    private final Map<String, Object> workOrderMappingParams = new HashMap<String, Object>();

    public ActionContext(long titleId) {
        this.titleId = titleId;
    }

    public long getTitleId() {
        return titleId;
    }

    public Map<String, Object> getWorkOrderMappingParams() {
        return workOrderMappingParams;
    }
}
