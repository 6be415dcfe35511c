package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command of the workflow process control language that a message carries to the engine, such
 * as "create" (with the parameter "_template"), "task-complete" or "task-update".
 */
public class WPCLCommand implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public WPCLCommand(String name) {
        this.name = name;
    }

    public WPCLCommand(String name, Map<String, String> parameters) {
        this(name);
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
    }

    public String getName() {
        return name;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getParameterValue(String name) {
        return parameters.get(name);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return name + parameters;
    }
}
