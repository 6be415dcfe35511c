/*
 * Holds one process from a ProcessListResponse as Jackson deserializes it: the setters fill the
 * fields, and keys with no setter are skipped. Status stays a plain String rather than the
 * ProcessStatus enum, so a status the enum lacks still reads without error. Fields absent from the
 * JSON stay null.
 */
package com.sysavio.workflow.api.model.process;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A process (work order) of the workflow server; status is a ProcessStatus name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Process {

    private String id;
    private String template;
    /**
     * ProcessStatus.valueOf(status) throws IllegalArgumentException for a name the enum lacks and
     * NullPointerException when the value is null.
     */
    private String status;
    private String titleId;
    private String providerId;
    private String current;
    /**
     * Neither this class nor Request.MAPPER sets a date format, so Jackson's defaults apply: a
     * JSON number is read as epoch milliseconds, and ISO-style strings are parsed.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The error fields are null unless the JSON carries them.
     */
    private String errorMessage;
    private String errorCategory;
    private Date errorDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCategory() {
        return errorCategory;
    }

    public void setErrorCategory(String errorCategory) {
        this.errorCategory = errorCategory;
    }

    public Date getErrorDate() {
        return errorDate;
    }

    public void setErrorDate(Date errorDate) {
        this.errorDate = errorDate;
    }
}
