/*
 * Converts one metadata field tree node into a typed UI simple field by double dispatch on its
 * data type. build stores the node, then calls accept on the data type, which is expected to call
 * back the matching visit overload. Each visit creates the concrete UI field, copies the shared
 * properties through buildSimpleField, and sets a typed value when the field is marked parsable.
 * If reading or casting that value throws, it falls back to the field's raw string. getBuiltField
 * then hands back the result and clears both instance fields, so one instance carries state
 * between build and visit and calls on it must not interleave.
 */
package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIBooleanField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIDateField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIFloatField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIIntegerField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The class <code>UISimpleFieldBuilder</code> is a visitor for <BR/>
 * {@link UIFieldDataType}. The {@link #build(FieldTreeNode, UIFieldDataType)} method will construct the UI field
 * based upon the class type of the UIFieldDataType visited.
 * 
 * <p>
 * This class <B> does not </B> generate the child UI fields of a UI model, but instead
 * creates the UI field for a single UI model type: {@link UISimpleField}.
 * </p>
 */
class UISimpleFieldBuilder implements IUIFieldDataTypeVisitor {

    /**
     * Set only while build runs. Every visit method reads it through buildSimpleField, so calling
     * visit directly without build fails on a null node.
     */
    private transient FieldTreeNode fieldNode = null;
    /**
     * Holds the field produced by a visit until getBuiltField collects it.
     */
    private transient UISimpleField<?> builtField = null;


    /**
     * Constructs a <code>UISimpleFieldBuilder</code> object.
     */
    public UISimpleFieldBuilder() {
    }


    public UISimpleField<?> build(FieldTreeNode fieldNode, UIFieldDataType dataType) {
        this.fieldNode = fieldNode;
        // The data type picks the visit overload, so the concrete UI field class follows the data
        // type's class and not anything stored on the field itself.
        dataType.accept(this);
        return getBuiltField();
    }

    /**
     * Clearing both references leaves the builder empty, so the next build starts clean and no old
     * node or field is kept alive.
     */
    private UISimpleField<?> getBuiltField() {
        this.fieldNode = null;
        UISimpleField<?> field = this.builtField;
        this.builtField = null;
        return field;
    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.BooleanDataType)
     */
    @Override
    public void visit(BooleanDataType datatype) {

        UIBooleanField field = new UIBooleanField();
        // Before the typed branch runs, buildSimpleField has already put the raw string on the
        // field when it is not parsable or has no typed value.
        buildSimpleField(field);
        try {
            if (isParsable()) {
                // Any failure here, including a ClassCastException when the typed value is not a
                // Boolean, lands in the catch and keeps the raw text instead.
                Boolean value = (Boolean) fieldNode.getField().getTypedValue();
                field.setValue(value);
            }
        }
        catch (Exception e) {
            field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;

    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.IntegerDataType)
     */
    @Override
    public void visit(IntegerDataType datatype) {

        UIIntegerField field = new UIIntegerField();
        buildSimpleField(field);
        try {
        if (isParsable()) {
            // The cast needs a Long. An Integer typed value would throw ClassCastException and
            // give the raw string fallback.
            Long value = (Long) fieldNode.getField().getTypedValue();
            field.setValue(value);
        }
        }
        catch(Exception e) {
            field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;

    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.FloatDataType) send the floats as Strings instead of numeric
     * values
     */
    @Override
    public void visit(FloatDataType datatype) {
        UIFloatField field = new UIFloatField();
        buildSimpleField(field);
        try {
            if (isParsable()) {
                Float value = (Float) fieldNode.getField().getTypedValue();
                // Floats are sent as text through Float.toString, so 2.5f becomes "2.5" and 1e10f
                // becomes "1.0E10". A null typed value gives a null value.
                String stringValue = (value != null) ? value.toString() : null;
                field.setValue(stringValue);
            }
        }
        catch (Exception e) {
        field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;
    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.DateDataType)
     */
    @Override
    public void visit(DateDataType datatype) {
        UIDateField field = new UIDateField();
        buildSimpleField(field);
        try {
            if (isParsable()) {
                Date value = (Date) fieldNode.getField().getTypedValue();
                String stringValue = null;
                if (value != null) {
                    // The pattern gives local date and time to whole seconds, with no milliseconds
                    // or zone, in the JVM default time zone. A new formatter is built on each
                    // call.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    stringValue = format.format(value);
                }
                field.setValue(stringValue);
            }
        }
        catch (Exception e) {
            field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;

    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.TimeDataType)
     */
    @Override
    public void visit(TimeDataType datatype) {
        UITimeField field = new UITimeField();
        buildSimpleField(field);
        try {
            if (isParsable()) {
                // A time is kept as a string, so it is only validated, never converted.
                String value = (String) fieldNode.getField().getTypedValue(); // not really a typed value, it's a string
                                                                              // for a time value
                if (value != null && value.trim().length() > 0) {
                    // if already a time, ensure that it is valid
                    DateFormat format = new SimpleDateFormat("HH:mm:ss");
                    // The parsed result is thrown away. A string that does not start with an
                    // HH:mm:ss time throws ParseException, and the catch stores the raw value
                    // instead.
                    format.parse(value.trim());
                }
                // The untrimmed original is stored, and null or blank values pass through
                // unchanged.
                field.setValue(value);
            }
        }
        catch (Exception e) {
            field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;

    }


    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor#visit(com.sysavio.cms
     * .portal.ui.title.client.model.datatype.StringDataType)
     */
    @Override
    public void visit(StringDataType datatype) {
        UIStringField field = new UIStringField();
        buildSimpleField(field);
        try {
            if (isParsable()) {
                // A typed value that is not a String fails the cast and falls back to the raw
                // string.
                String value = (String) fieldNode.getField().getTypedValue();
                field.setValue(value);
            }
        }
        catch (Exception e) {
            field.setStringValue(fieldNode.getField().getValue());
        }
        this.builtField = field;

    }


    /**
     * Fills the properties shared by every UI field type. The name and attribute flag come from
     * the tree node, while the xpath and id come from the underlying metadata field.
     */
    private void buildSimpleField(UISimpleField<?> simpleField) {
        Field field = fieldNode.getField();

        simpleField.setName(fieldNode.getName());
        simpleField.setXpath(field.getTtvXPath());
        simpleField.setId(field.getId());
        simpleField.setAttribute(fieldNode.isAttribute());
        // getTypedValue is read here and again in the visit method. A parsable field whose typed
        // value is null still gets its raw string.
        if (!isParsable() || field.getTypedValue() == null) {
            simpleField.setStringValue(field.getValue());
        }
    }


    private boolean isParsable() {
        Boolean parsable = fieldNode.getField().getParsable();
        // A null parsable flag counts as not parsable, so such fields only get the raw string.
        return (parsable != null) ? parsable : false;
    }


}
