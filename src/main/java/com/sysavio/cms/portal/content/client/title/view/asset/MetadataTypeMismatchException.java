package com.sysavio.cms.portal.content.client.title.view.asset;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;

/**
 * <code>MetadataTypeMismatchException</code>
 * 
 * The exception indicating that field in file metadata received
 * is of different data type than specification requires.
 * 
 * 
 *
 */
public class MetadataTypeMismatchException extends RuntimeException {

	private static final long serialVersionUID = 7381248275676186472L;

	private String fieldName = null;
	private UIFieldDefinition fieldDefinition = null;
	private UIField receivedField = null;
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param aFieldName - name of the field
	 * @param aFieldDefinition - specification definition object for the field received
	 * @param aReceivedField - field received
	 */
	public MetadataTypeMismatchException(final String aFieldName, final UIFieldDefinition aFieldDefinition, final UIField aReceivedField) {
		// No message is passed to the superclass; getMessage builds it from the stored fields each
		// time it is called.
		super();
		fieldName = aFieldName;
		fieldDefinition = aFieldDefinition;
		receivedField = aReceivedField;
	}
	
	/**
	 * Getter for field name.
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Getter for field definition.
	 * @return the fieldDefinition
	 */
	public UIFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	/**
	 * Getter for the received field obect.
	 * @return the receivedField
	 */
	public UIField getReceivedField() {
		return receivedField;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		
		// Example: for field "x" defined as complex and received as null, this reads "File
		// metadata field: x is defined as complex data type but the field received is unknown data
		// type." A null field name is appended as "null".
		final StringBuilder msg = new StringBuilder()
		.append("File metadata field: ").append(fieldName).append(" is defined as ")
		.append(getExpectedTypeName()).append(" data type but the field received is ")
		.append(getReceivedTypeName())
		.append(" data type.");
		
		return msg.toString();
	}
	
	/**
	 * Return printable name of the data type expected.
	 * 
	 * @return
	 */
	private String getExpectedTypeName() {
		String name = null;
		// Complex is checked first. A null definition fails both instanceof tests and is reported
		// as "unknown".
		if (fieldDefinition instanceof UIComplexFieldDefinition) {
			name = "complex";
		}
		else
			if (fieldDefinition instanceof UISimpleFieldDefinition) {
				// A simple definition is expected to have a datatype; its name is used directly.
				name = ((UISimpleFieldDefinition)fieldDefinition).getDatatype().getName();
			}
			else {
				name = "unknown";
			}
		
		return name;
	}

	/**
	 * Return printable name of the data type received.
	 * 
	 * @return
	 */
	private String getReceivedTypeName() {
		String name = null;
		// The same order applies as for the definition. A null received field is reported as
		// "unknown".
		if (receivedField instanceof UIComplexField) {
			name = "complex";
		}
		else
			if (receivedField instanceof UISimpleField) {
				name = ((UISimpleField)receivedField).getDatatype().getName();
			}
			else {
				name = "unknown";
			}
		
		return name;
	}
}
