package com.sysavio.workflow.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.graph.def.ProcessDefinition;

/**
 * A process definition of the workflow with its annotations, such as Category("Distribution").
 */
public class WorkflowTemplate extends ProcessDefinition {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> annotations = new LinkedHashMap<String, List<String>>();

    public WorkflowTemplate() {
    }

    public WorkflowTemplate(String name) {
        super(name);
    }

    public void addAnnotation(String name, String value) {
        List<String> values = annotations.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            annotations.put(name, values);
        }
        values.add(value);
    }

    /** The values of the annotations of the given name; empty when there is none. */
    public List<String> getAnnotations(String name) {
        List<String> values = annotations.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /** The name with the version, such as "Ingest v3"; the name alone while unversioned. */
    public String getFullName() {
        return getVersion() > 0 ? getName() + " v" + getVersion() : getName();
    }
}
