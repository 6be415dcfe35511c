package com.ericsson.cms.criteria.info;

import com.ericsson.cms.criteria.FieldType;

import java.io.Serializable;

/**
 * The column results are sorted by: its name (an xpath for asset fields, a property for title
 * fields), the section (asset type) it belongs to and where it is stored.
 */
public class SortingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sortItemName;
    private SortOrder order;
    private String assetType;
    private FieldType fieldType;

    public SortingInfo() {
    }

    public SortingInfo(String sortItemName, SortOrder order, String assetType, FieldType fieldType) {
        this.sortItemName = sortItemName;
        this.order = order;
        this.assetType = assetType;
        this.fieldType = fieldType;
    }

    public String getSortItemName() {
        return sortItemName;
    }

    public void setSortItemName(String sortItemName) {
        this.sortItemName = sortItemName;
    }

    public SortOrder getOrder() {
        return order;
    }

    public void setOrder(SortOrder order) {
        this.order = order;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }
}
