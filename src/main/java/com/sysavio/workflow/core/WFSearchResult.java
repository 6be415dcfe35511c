package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A process found by a process search: its root token and its variables by name.
 */
public class WFSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CustomToken token;
    private final Map<String, WFVariable> variables = new LinkedHashMap<String, WFVariable>();

    public WFSearchResult(CustomToken token) {
        this.token = token;
    }

    public CustomToken getToken() {
        return token;
    }

    public Map<String, WFVariable> getVariables() {
        return variables;
    }
}
