package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.List;

/** An abstract base class for complex field group widgets. These complex field group widgets serve
 * two roles:
 * 1) A group of complex field widgets for a field that can repeat. In this case, a new complex
 *    field widget is dynamically added to the group whenever the 'add' button is pressed.
 * 2) A standard wrapping widget to provide the common behavior to all complex field widgets.
 * 
 * There are two sub-classes of this class:
 * 		ComplexFieldGroupContainer, a group of dynamically repeatable complex field widgets.
 * 		ComplexFieldWidget, a complex field widget.
 */
public abstract class ComplexFieldGroupWidget extends Composite
{
	/** The complex field definition that the widget is built based on. */
	private UIComplexFieldDefinition fieldDefinition;
	/** The flag that indicates whether the widget's fields are read-only. */
	private boolean readOnly = false;
	
	/** The asset info that was used the last time the set input method was called. */
	private AssetTree.AssetInfo parentAsset;
	/** The parent of this field's fields, which is the field that this field's fields are going
	 * to be added to/ removed from.
	 * parentField.getChildren().getFields(fieldName) is the set of sibling fields.
	 */
	private UIComplexField parentField;
	/** The view messages interface for getting error messages. */
	private TitleViewMessages messages = GWT.create(TitleViewMessages.class);
	
	/** Constructor.
	 * @param fieldDefinition The complex field definition for this field.
	 * @param readOnly Set to true if the widgets are to be read-only.
	 */
	public ComplexFieldGroupWidget(UIComplexFieldDefinition fieldDefinition, boolean readOnly)
	{
		// Subclasses must still call initWidget, as Composite requires.
		this.fieldDefinition = fieldDefinition;
		this.readOnly = readOnly;
	}
	
	/** Sets the references to asset and field input, and then refreshes the content. 
	 */
	public void setInput(AssetTree.AssetInfo asset, UIComplexField parentField)
	{
		// Both references must be set before refresh, which reads them through the getters.
		this.parentAsset = asset;
		this.parentField = parentField;
		
		// Every setInput call rebuilds the content, even when the input is unchanged.
		refresh();
	}
	
	/** Gets the readOnly flag that indicates whether the widget's fields are read-only.
	 * @return Returns true if the widget's fields are read-only, or false if they are writable.
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/** Gets the complex field definition that the widget is built based on.
	 * @return The complex field definition. 
	 */
	public UIComplexFieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}
	
	/** Gets the parent asset info that was used the last time the set input method was called.
	 * @return The parent asset info object is returned.
	 */
	public AssetTree.AssetInfo getParentAsset()
	{
		return parentAsset;
	}

	/** Gets the parent field object that was provided when the set input method was called.
	 * @return The parent field for the complex fields in the group.
	 */
	public UIComplexField getParentField()
	{
		return parentField;
	}
	
	/** Gets the list of fields under the parent field that correspond to the field definition of
	 * this widget.
	 * @return The list of complex fields, or null if there is no parent field.
	 * @throws MetadataTypeMismatchException Thrown if the existing field to be edited does not have
	 * 		the same field type as the field being built in the widget.
	 */
	protected List<UIComplexField> getFields() throws MetadataTypeMismatchException
	{
		// This returns null, not an empty list, when there is no parent field; callers check
		// getParentField first.
		if (parentField == null)
		{
			return null;
		}
		
		List<UIComplexField> inputFields = new ArrayList<UIComplexField>();

		// Get the asset fields that correspond to this field tree level.
		
		String name = fieldDefinition.getName();
		// Children are matched by this definition's name. Every instance under that name is
		// included, in the order the children collection returns them.
		for (UIField field : parentField.getChildren().getFields(name))
		{
			// A single non-complex child aborts the whole lookup, so no partial list is ever
			// returned.
			if (field instanceof UIComplexField == false)
			{
				throw new MetadataTypeMismatchException(name, fieldDefinition, field);
			}
			
			inputFields.add((UIComplexField) field);
		}
		
		return inputFields;
	}
	
	/** Gets the current number of field instances under the parent field for the specified field
	 * name.
	 * @return The current number of field instances under the parent field for the specified field
	 * 		name.
	 */
	protected int getFieldCount()
	{
		String fieldName = getFieldDefinition().getName();
		int fieldCount = 0;
		if (getParentField() != null)
		{
			// Counts children in the model, including fields just added by the container but not
			// yet shown. With no parent field the count is 0.
			fieldCount = getParentField().getChildren().getFieldCount(fieldName);
		}
		return fieldCount;
	}
	
	/** Gets the metadata view messages for getting error messages.
	 * @return The view messages interface for getting error messages
	 */
	protected TitleViewMessages getViewMessages()
	{
		return messages;
	}
	
	/** Refreshes the field.
	 */
	public abstract void refresh();
	
	/** Gets the validation messages generated by this field and all of its sub-fields.
	 * @param messages A list for returning validation messages. If there are any problems found,
	 * 		they will be added to the end of this list.
	 */
	public abstract void validate(List<AssetValidationMessage> messages);
	
	/** Reports that the metadata type of the given field mismatches the field definition.
	 * @param mtme The exception thrown, which declares the expected type, as well as the
	 * 		received, mismatching type.
	 */
	public abstract void reportMismatchError(MetadataTypeMismatchException mtme);
	
	// ***********************************************************************************************
	// Common methods.
	
	/** Builds the metadata mismatch error widget when a field is displayed whose metadata type does
	 * not match the current metadata configuration for that field.
	 * @param mtme The exception thrown, which declares the expected type, as well as the
	 * 		received, mismatching type.
	 * @return A label widget whose display reports on the metadata mismatch.
	 */
	protected Widget buildMetadataMismatchErrorWidget(MetadataTypeMismatchException mtme)
	{
		// Get the expected and the received field type names.
		
		String typeName = getFieldTypeName(mtme.getFieldDefinition());
		// The two getFieldTypeName overloads are chosen by the argument's declared type: one for
		// definitions, one for received fields.
		String receivedTypeName = getFieldTypeName(mtme.getReceivedField());
		
		String message = getViewMessages().metadataTypeMismatchError(typeName, receivedTypeName);
		LabelWidget label = new LabelWidget(message);
		// The style name lets the error label be styled apart from normal field labels.
		label.addStyleName("fieldLabel-datatypeError");
		return label;
	}
	
	/** Get the field type name for the given field definition.
	 * @param fieldDefinition The field definition to get the field type name for.
	 * @return The type name of the given UI field definition.
	 */
	private String getFieldTypeName(UIFieldDefinition fieldDefinition)
	{
		String name = null;
		
		// Complex is checked first. Anything that is neither complex nor simple gets the localized
		// unknown-type name.
		if (fieldDefinition instanceof UIComplexFieldDefinition)
		{
			name = messages.complexTypeName();
		}
		else if (fieldDefinition instanceof UISimpleFieldDefinition)
		{
			// Simple types report their datatype name as-is, not a localized message.
			name = ((UISimpleFieldDefinition) fieldDefinition).getDatatype().getName();
		}
		else
		{
			name = messages.unknownTypeName();
		}
		
		return name;
	}
	
	/** Get the field type name for the given UI field.
	 * @param field The field to get the field type name for.
	 * @return The type name of the given UI field.
	 */
	private String getFieldTypeName(UIField field)
	{
		String name = null;
		
		if (field instanceof UIComplexField)
		{
			name = messages.complexTypeName();
		}
		else if (field instanceof UISimpleField)
		{
			// The wildcard cast is needed only to reach getDatatype; the value type is not used.
			name = ((UISimpleField<?>) field).getDatatype().getName();
		}
		else
		{
			name = messages.unknownTypeName();
		}
		
		return name;
	}
}
