/*
 * A serializable bean for one title property: a no-argument constructor and a plain getter and
 * setter for each field. The setters do no checks, so any field, including the name and the value,
 * may be null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A named value stored for a title by the workflow, optionally for one schedule (asset list) or context.
 */
public class TitleProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long rather than long, so the field is null until it is set.
     */
    private Long id;
    private Long titleId;
    /**
     * Boxed like contextId, so either one can be left null. Nothing in this class requires either
     * to be set.
     */
    private Long assetListId;
    private Long contextId;
    private String name;
    private String value;

    public TitleProperty() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getAssetListId() {
        return assetListId;
    }

    public void setAssetListId(Long assetListId) {
        this.assetListId = assetListId;
    }

    public Long getContextId() {
        return contextId;
    }

    public void setContextId(Long contextId) {
        this.contextId = contextId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
