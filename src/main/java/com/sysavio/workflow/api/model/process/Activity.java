/*
 * Holds one entry of an ActivityListResponse as Jackson reads it from JSON: Jackson creates it
 * with the no-argument constructor and fills one field per setter, and keys without a setter are
 * skipped because of ignoreUnknown. Every field is a String, so values arrive in whatever text
 * form the server sends, and a key missing from the JSON leaves its field null.
 */
package com.sysavio.workflow.api.model.process;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A process running on a resource of the workflow server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Activity {

    private String id;
    private String resourceId;
    private String resource;
    private String template;
    private String current;
    /**
     * Kept as text, and nothing here parses it into a number.
     */
    private String progress;
    private String titleId;
    private String providerId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

}
