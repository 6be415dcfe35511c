/*
 * Serializable bean tying a resource path to a title and one of its assets by their ids, with
 * setters that check nothing.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A resource file (e.g. an image) that belongs to an asset of a title.
 */
public class TitleAssetResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long titleId;
    private Long assetId;
    /**
     * Kept as given; no format or existence of the path is checked.
     */
    private String resourcePath;

    /**
     * Leaves every field null, so id stays null until assigned.
     */
    public TitleAssetResource() {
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

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

}
