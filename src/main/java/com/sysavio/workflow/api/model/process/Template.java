/*
 * Holds one process template from a TemplateListResponse, which Jackson fills through the setters,
 * skipping unknown keys. Its variables list holds Variable objects read from the same JSON.
 */
package com.sysavio.workflow.api.model.process;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A process template of the workflow server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Template {

    private String id;
    private String name;
    private String category;
    /**
     * Starts empty, so a template whose JSON omits variables still gives a list to iterate, but an
     * explicit JSON null goes through the setter as null.
     */
    private List<Variable> variables = new ArrayList<Variable>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public void setVariables(List<Variable> variables) {
        this.variables = variables;
    }
}
