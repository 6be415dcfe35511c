/*
 * Holds one rule action parameter as plain fields with getters and setters, and implements the GWT
 * RPC marker interface so it can travel between server and browser; clone builds an independent
 * copy.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One parameter of a rule action: its name, its label, its value as text and, for the parameters
 * that describe a field, whether that field no longer exists.
 */
public class UIActionParam implements IsSerializable {
    /**
     * The name and label start non-null while value and dataType start null, so an instance from
     * the no-argument constructor has null value and type until their setters run.
     */
    private String name = "";
    private String labelName = "";
    private String value;
    private String dataType;
    private boolean fieldDeleted;

    public UIActionParam(){}

    /**
     * Leaves the label at its default and dataType null.
     */
    public UIActionParam(String name, String value) {
        setName(name);
        setValue(value);
    }

    public UIActionParam(String name, String labelName, String value, String dataType) {
        setName(name);
        setLabelName(labelName);
        setValue(value);
        setDataType(dataType);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setFieldDeleted(boolean fieldDeleted) {
        this.fieldDeleted = fieldDeleted;
    }

    /**
     * Returns false unless setFieldDeleted(true) was called, because boolean fields default to
     * false.
     */
    public boolean isFieldDeletd() {
        return fieldDeleted;
    }

    /**
     * Copies the flag separately because no constructor accepts it; the new object shares the same
     * String references.
     */
    public UIActionParam clone(){
        UIActionParam result = new UIActionParam(name, labelName, value, dataType);
        result.fieldDeleted = fieldDeleted;
        return result;
    }
}
