/*
 * Converts a metadata field tree node into a typed UI field by double dispatch. build stores the
 * node, and the data type's accept calls back the matching visit overload. That overload creates
 * the UI field, copies the shared properties through buildSimpleField and stores the result, which
 * build then returns after clearing both fields. A typed value is set only when the field is
 * marked parsable; otherwise, or when reading, casting or formatting the typed value throws, the
 * raw string value is kept. Because the node and the result sit in instance fields between accept
 * and return, an instance serves one build at a time.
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
 * This class is responsible for taking a field tree node and building the UI representation of the field.
 */
class UISimpleFieldBuilder implements IUIFieldDataTypeVisitor{

	/**
	 * Node being converted during a single build call; read by every visit method and helper, and
	 * null outside a build.
	 */
	private transient FieldTreeNode fieldNode = null;
	/**
	 * Result written by whichever visit method runs and handed back, then cleared, by
	 * getBuiltField.
	 */
	private transient UISimpleField<?> builtField = null;
	
	public UISimpleFieldBuilder() {}

	/** Builds the ui field from parameters. **/
	public UISimpleField<?> build(FieldTreeNode fieldNode, UIFieldDataType dataType) {
		this.fieldNode = fieldNode;
		// Dispatches to the visit overload for the concrete data type; if no visit method runs,
		// builtField stays null and build returns null.
		dataType.accept(this);
	    return getBuiltField();
    }
	
	/** Cleans up objects and resets state, then returns the built field. **/
	private UISimpleField<?> getBuiltField() {
		 // Clearing both fields drops references to the node and the result, so the next build
		 // starts from empty state.
		 fieldNode = null;
		 UISimpleField<?> field = builtField;
		 builtField = null;
	     return field;
	}

	@Override
	public void visit(final BooleanDataType datatype) {
		final UIBooleanField field = new UIBooleanField();
		buildSimpleField(field);

    	try {
    		if(isParsable()) {
    			// A typed value that is not a Boolean makes this cast throw; the catch below then
    			// stores the raw string instead.
    			final Boolean value = (Boolean) fieldNode.getField().getTypedValue();
    			field.setValue(value);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;
	}

	@Override
	public void visit(final IntegerDataType datatype) {
		final UIIntegerField field = new UIIntegerField();
		buildSimpleField(field);

        try {
    		if(isParsable()) {
    			final Long value = (Long) fieldNode.getField().getTypedValue();
    			field.setValue(value);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;
	}

	@Override
	public void visit(final FloatDataType datatype) {
		final UIFloatField field = new UIFloatField();
		buildSimpleField(field);

    	try {
    		if(isParsable()) {
    			final Float value = (Float) fieldNode.getField().getTypedValue();
    			// The Float is passed on as text, so 1.5f is stored as "1.5"; a null typed value
    			// stays null.
    			final String stringValue = value != null ? value.toString() : null;
    			field.setValue(stringValue);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;
	}

	@Override
	public void visit(final DateDataType datatype) {
		final UIDateField field = new UIDateField();
		buildSimpleField(field);

    	try {
    		if(isParsable()) {
    			final Date value = (Date) fieldNode.getField().getTypedValue();
    			String stringValue = null;
    			if(value != null) {
	    			// Formats as year-month-day, a literal T, then 24-hour time to seconds, in the
	    			// JVM default time zone and with no zone suffix.
	    			final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    			stringValue = format.format(value);
    			}
    			field.setValue(stringValue);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;
	}

	@Override
	public void visit(final TimeDataType datatype) {
		final UITimeField field = new UITimeField();
		buildSimpleField(field);

        try {
    		if(isParsable()) {
    			String value = (String) fieldNode.getField().getTypedValue();
    			// Null or blank values skip the format check and are stored unchanged.
    			if(value != null && value.trim().length() > 0) {
	    			// validates the time format; a parse failure falls back to the raw string value
	    			final DateFormat format = new SimpleDateFormat("HH:mm:ss");
	    			format.parse(value.trim());
    			}
    			// The untrimmed value is stored even though only its trimmed form was checked.
    			field.setValue(value);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;
	}

	@Override
	public void visit(final StringDataType datatype) {
		final UIStringField field = new UIStringField();
		buildSimpleField(field);
		
	    try {
    		if(isParsable()) {
    			final String value = (String) fieldNode.getField().getTypedValue();
    			field.setValue(value);
    		}
		} catch (Exception e) {
			field.setStringValue(fieldNode.getField().getValue());
		}
		builtField = field;

	}
	
	/** Sets values common to all simple field types. **/
	private void buildSimpleField(final UISimpleField<?> simpleField) {
		Field field = fieldNode.getField();
		simpleField.setName(fieldNode.getName());
		simpleField.setId(field.getId());
		simpleField.setAttribute(fieldNode.isAttribute());

		// The raw string is set up front when the field is not parsable or has no typed value; a
		// visit method may then overwrite the value through setValue.
		if(!isParsable() || field.getTypedValue() == null) {
    		simpleField.setStringValue(field.getValue());
		}
	}
	
	private boolean isParsable() {
		final Boolean parsable = fieldNode.getField().getParsable();
		// A missing parsable flag counts as false, so such fields keep only their raw string.
		return parsable != null ? parsable : Boolean.FALSE;
	}
	
}
