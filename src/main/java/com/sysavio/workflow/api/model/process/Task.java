/*
 * Holds one waiting user task from a TaskListResponse. Jackson fills it through its setters and
 * skips unknown JSON keys, and keys left out of the JSON leave their field null.
 */
package com.sysavio.workflow.api.model.process;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user task waiting in the workflow server: id is its process's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

    private String id;
    /**
     * Because id holds the process's id, it can repeat across tasks of one process, while taskId
     * is read from its own JSON key.
     */
    private String taskId;
    private String name;
    private String group;
    private String template;
    private String titleId;
    private String providerId;
    /**
     * Read with Jackson's default Date handling, so a JSON number is taken as epoch milliseconds,
     * and the field is null when the key is missing.
     */
    private Date start;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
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

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }
}
