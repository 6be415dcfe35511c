package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract widget that implements the behavior of a UI component used
 * to represent a reusable group of fields intended to be used within
 * more general contexts, such as nested within complex field input views.
 */
public abstract class ComplexFieldGroupWidget extends Composite implements HasViewChangeHandlers
{
    private UIComplexFieldDefinition fieldDefinition;
    /**
     * readOnly is assigned only in the constructor, so it is fixed for the widget's life.
     */
    private boolean readOnly = false;
    private AssetTree.AssetInfo parentAsset;
    private UIComplexField parentField;
    /**
     * Messages are looked up once per instance at construction. They also back both
     * getFieldTypeName overloads.
     */
    private TitleViewMessages messages = TitleViewMessageCache.getMessages();
    
    /**
     * One delegator instance is shared. Registering it on several child emitters re-fires each of
     * their events from this widget, so outer listeners attach here only.
     */
    private ViewChangeHandler viewChangeEventDelegator = new ViewChangeEventHandler();
    
    /**
     * The definition must be non-null, since getFields and getFieldCount call getName() on it
     * without a check. The asset and parent stay null until setInput is called.
     */
    public ComplexFieldGroupWidget(UIComplexFieldDefinition fieldDefinition,
                           boolean readOnly)
    {
        // set fields
        this.fieldDefinition = fieldDefinition;
        this.readOnly = readOnly;
    }

    //
    // public methods
    //
    
    /**
     * Sets the current asset used as input.
     * @param asset Asset metadata on which metadata fields are being edited.
     * @param parentField Field that is the parent of those fields being edited.
     */
    public void setInput(AssetTree.AssetInfo asset, UIComplexField parentField)
    {
        // update our fields
        this.parentAsset = asset;
        // refresh() runs only after both fields are stored, so subclasses see the new asset and
        // parent together. parentField may be null; ComplexFieldWidget passes null after a type
        // mismatch.
        this.parentField = parentField;
        
        // refresh the UI
        refresh();
    }
    
    /**
     * Returns the flag indicating a read-only view.
     * @return true if the view is read-only and thus should not be editable.
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    /**
     * Returns the complex field definition that this widget displays.
     * @return Complex field definition.
     */
    public UIComplexFieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }
    
    /**
     * Returns the asset whose metadata this widget is editing.
     * @return Parent asset metadata being edited by this widget.
     */
    public AssetTree.AssetInfo getParentAsset()
    {
        return parentAsset;
    }
    
    /**
     * Returns the field used as parent to the fields edited in
     * this widget. Will be null for top-level fields, which may or
     * may not exist.
     * @return Parent of the fields being edited in this widget
     * or <code>null</code> for top-level fields. 
     */
    public UIComplexField getParentField()
    {
        return parentField;
    }
    
    /**
     * Refresh this widget's view.
     */
    public abstract void refresh();
    
    /**
     * Validate the field values.
     * @param messages Message list for returning validation errors.
     * @param draft Indicates whether the asset data is in a draft state.
     */
    public abstract void validate(List<AssetValidationMessage> messages,
                                  boolean draft);
    
    /**
     * Reports an error indicating that there is a mismatch between the
     * metadata field structure and the metadata structure defined for
     * this field. Details of the error can be obtained from the given
     * exception object.
     * @param mtme Metadata operation exception describing the version
     * of the metadata that was passed in for this field versus the
     * metadata field structure specified in this field's definition.
     */
    public abstract void reportMismatchError(MetadataTypeMismatchException mtme);
    
    //
    // protected methods
    //

    /**
     * Attempts to get the complex field children for the 
     * corresponding field definition from the parent complex
     * field in all instances even if they may be of a
     * different field definition type than our definition.
     * @return Field list.
     * @throws MetadataTypeMismatchException Thrown if at least
     * one of the fields is not of the same type as this widget's 
     * associated field definition.
     */
    protected List<UIComplexField> getFields() throws MetadataTypeMismatchException
    {
        // return <null> if there is no parent
        if(parentField == null)
            return null;
        
        // get the fields from the parent field that matches our field
        // definition name
        List<UIComplexField> inputFields = new ArrayList<UIComplexField>();
        String name = fieldDefinition.getName();
        // A null parent gives null, not an empty list, so callers must tell the two apart. No
        // children under the name gives an empty list. A single non-complex child aborts the whole
        // call, and the complex fields gathered so far are discarded.
        for(UIField field : parentField.getChildren().getFields(name))
        {
            if(field instanceof UIComplexField)
                inputFields.add((UIComplexField)field);
            else
            {
                // throw an exception indicating that there is a mismatch
                // in the metadata content given to us versus what we are
                // expecting to see
                throw new MetadataTypeMismatchException(name, fieldDefinition, field);
            }
        }
        
        return inputFields;
    }
    
    /**
     * Gets the number of values set for this widget's
     * complex field.
     */
    protected int getFieldCount()
    {
        // return the number of fields with the same name as our field definition
        String fieldName = getFieldDefinition().getName();
        int fieldCount = 0;
        // Unlike getFields, a missing parent gives 0 rather than null. This counts every child
        // with the name, complex or not, so for mismatched content it can exceed what getFields
        // would return.
        if(getParentField() != null)
            fieldCount = getParentField().getChildren().getFieldCount(fieldName);
        
        return fieldCount;
    }
    
    /**
     * Gets the view messages for the current locale.
     */
    protected TitleViewMessages getViewMessages()
    {
        return messages;
    }
    
    /**
     * Builds a widget that can be used to render
     * a metadata field type mismatch error.
     * @param mtme Metadata field type mismatch exception.
     * @return Widget for rendering as an error view.
     */
    protected Widget buildMetadataMismatchErrorWidget(MetadataTypeMismatchException mtme)
    {
        // get the field type names
        String typeName = getFieldTypeName(mtme.getFieldDefinition());
        // The two calls bind to different overloads: one for a definition, one for the received
        // field value.
        String receivedTypeName = getFieldTypeName(mtme.getReceivedField());
        
        // build the corresponding string
        String message = getViewMessages().
                            metadataTypeMismatchError(typeName, receivedTypeName);
        
        // build the widget
        LabelWidget label = new LabelWidget(message);
        label.addStyleName("content-AssetContent-datatypeMismatchLabel");
        
        return label;
    }
    
    private String getFieldTypeName(UIFieldDefinition fieldDefinition)
    {
        String name = null;
        // instanceof is false for null, so a null definition yields the unknown type label instead
        // of an exception.
        if(fieldDefinition instanceof UIComplexFieldDefinition)
            name = messages.complexTypeName();
        else if(fieldDefinition instanceof UISimpleFieldDefinition)
            name = ((UISimpleFieldDefinition)fieldDefinition).getDatatype().getName();
        else
            name = messages.unknownTypeName();
            
        return name;
    }
    
    private String getFieldTypeName(UIField field)
    {
        String name = null;
        // As with the definition overload, a null field or one neither complex nor simple yields
        // the unknown type label.
        if(field instanceof UIComplexField)
            name = messages.complexTypeName();
        else if(field instanceof UISimpleField)
            name = ((UISimpleField)field).getDatatype().getName();
        else
            name = messages.unknownTypeName();
            
        return name;
    }

    //
    // HasViewChangeHandlers methods
    //

    @Override
    public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler)
    {
        return this.addHandler(handler, ViewChangeEvent.getType());
    }
    
    //
    // protected members
    //
    
    protected void fireViewChangeEvent()
    {
        this.fireEvent(new ViewChangeEvent());
    }
    
    /**
     * Gets an event handler delegate that can be used to fire view
     * change events. Attaching this delegate to event emitting
     * widgets avoids the need to define a separate event handler
     * for each emitting widget and then calling the outer widget's
     * event firing methods.
     * @return View change handler delegate.
     */
    protected ViewChangeHandler getViewChangeEventDelegator()
    {
        return viewChangeEventDelegator;
    }
    
    //
    // private members
    //
    
    private class ViewChangeEventHandler implements ViewChangeHandler
    {
        @Override
        public void onViewChange(ViewChangeEvent event)
        {
            // fireEvent here is the enclosing widget's, so a child's event is passed on from this
            // widget unchanged.
            fireEvent(event);
        }
    }
}
