package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Abstract object that encapsulates a simple metadata field (Boolean, String, Integer, Float, and Date/Time).
 *
 * @param <DataType> The type of data to store in this simple field.
 */
public abstract class UISimpleField<DataType> extends UIField {

    /** Database identifier of this field. */
    private Long id;
    /** Flag used to indicate if this field represents an attribute, or text data within an element. */
    private boolean attribute = false;
    /** Value of the field, stored using the data type specified by the subclass. */
    private DataType value;
    /** Alternative string representation of the value. */
    private String stringValue;
    private boolean nullify = false;
    private boolean autoFill = false;
    /** The field's xpath in the title metadata. */
    private String xpath;

    public UISimpleField() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        // value and stringValue exclude each other. Setting one clears the other, so at most one
        // is non-null.
        this.value = null;
        this.stringValue = stringValue;
    }

    public DataType getValue() {
        return value;
    }

    public void setValue(DataType value) {
        this.stringValue = null;
        this.value = value;
    }

    public abstract UIFieldDataType getDatatype();

    public boolean isAttribute() {
        return attribute;
    }

    public void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    public abstract UISimpleField<DataType> createCopy();

    /**
     * Name, id, attribute flag and value are copied. stringValue is not copied, and setValue
     * leaves it null on the copy.
     */
    protected void copySimpleFieldProperties(UISimpleField<DataType> copy) {
        super.copyProperties(copy);
        copy.setId(getId());
        copy.setAttribute(isAttribute());
        copy.setNullify(isNullify());
        copy.setAutoFill(isAutoFill());
        copySimpleFieldValue(copy);
    }

    /**
     * Subclasses can override this to copy the value differently. This version passes the same
     * reference to the copy.
     */
    protected void copySimpleFieldValue(UISimpleField<DataType> copy) {
        copy.setValue(getValue());
    }

    /**
     * The value as shown to the user: the typed value as text, or else the text that could not be
     * parsed into one.
     */
    public String getDisplayValue() {
        return value != null ? String.valueOf(value) : stringValue;
    }

    /**
     * In batch edit, whether the field is to be cleared on every title
     */
    public boolean isNullify() {
        return nullify;
    }

    public void setNullify(boolean nullify) {
        this.nullify = nullify;
    }

    /**
     * In batch edit, whether the field is to be filled by its autofill provider
     */
    public boolean isAutoFill() {
        return autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }
}
