package com.ericsson.cms.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a title-dependent schedule does for one associated entity: a work order per action
 * context, and the values common to all of them.
 */
public class ExecutionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ActionContext> actionContexts = new ArrayList<ActionContext>();
    private final Map<String, Object> commonWOParams = new HashMap<String, Object>();

    public List<ActionContext> getActionContexts() {
        return actionContexts;
    }

    public Map<String, Object> getCommonWOParams() {
        return commonWOParams;
    }
}
