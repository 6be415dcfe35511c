package com.ericsson.cms.criteria;

import java.io.Serializable;

/**
 * A column a search returns: the field name (an xpath for asset fields, a property for title
 * fields), the section type (asset type) it belongs to, where it is stored, its data type and whether it holds
 * several values.
 */
public class SearchColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sectionType;
    private String fieldName;
    private FieldType fieldType;
    private String dataType;
    private boolean multiValued;
    private boolean quickInfoField;

    public SearchColumn() {
    }

    public SearchColumn(String sectionType, String fieldName, FieldType fieldType, String dataType, boolean multiValued) {
        this.sectionType = sectionType;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.dataType = dataType;
        this.multiValued = multiValued;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    /** The same as isMultiValued, under the name the search result marshallers call. */
    public boolean isMultiValue() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    /** Whether the column is shown in the quick information of a result. */
    public boolean isQuickInfoField() {
        return quickInfoField;
    }

    public void setQuickInfoField(boolean quickInfoField) {
        this.quickInfoField = quickInfoField;
    }

    @Override
    public String toString() {
        return sectionType + ":" + fieldName;
    }
}
