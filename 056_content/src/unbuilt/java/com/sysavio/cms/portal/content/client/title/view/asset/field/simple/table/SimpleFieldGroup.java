package com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for the UI representation of a simple metadata type,
 * builds a Label, Metadata Widget and Delete button for each simple
 * type field of the same name found in the asset. Also includes 
 * an empty row for adding a new value.
 * @see SimpleFieldTable
 */
class SimpleFieldGroup
{
    private SimpleFieldTable fieldTable;
    private UISimpleFieldDefinition fieldDefinition;
    private boolean readOnly;
    private AssetTree.AssetInfo parentAsset;
    private UIComplexField parentField;
    private IUIAssetFactory assetFactory = new UIAssetFactory();
    /**
     * This is the blank placeholder behind the empty row. It is absent from parentField's children
     * until handleFieldUpdated adds it, and is null when no empty row is shown.
     */
    private UISimpleField<?> newField;
    /**
     * These are key-up registrations on the placeholder's widget. They are removed when the
     * placeholder is committed or the group is reset, so a committed row stops acting as the new
     * row.
     */
    private List<HandlerRegistration> newFieldHandlers =
        new ArrayList<HandlerRegistration>();
    /**
     * Each displayed field, including the placeholder, maps to its row widgets. As a HashMap keyed
     * by field objects, lookups rely on the fields' equals and hashCode.
     */
    private Map<UISimpleField<?>, SimpleFieldView> viewIdentifier =
        new HashMap<UISimpleField<?>, SimpleFieldView>();
    
    public SimpleFieldGroup(SimpleFieldTable table,
        UISimpleFieldDefinition fieldDefinition, boolean readOnly)
    {
        fieldTable = table;
        this.fieldDefinition = fieldDefinition;
        this.readOnly = readOnly;
    }
    
    /**
     * Set the parent asset to be used by the group, fields of the
     * defined named will be extracted from the parent complex type.
     * @see #parentAsset
     * @see #parentField
     * @param parentAsset the asset used to include within validation messages
     * @param parentField the complex field used to access the simple field
     */
    public void setInput(AssetTree.AssetInfo parentAsset, UIComplexField parentField)
    {
        this.parentAsset = parentAsset;
        this.parentField = parentField;
        // Setting the input always rebuilds every row of this group.
        refresh();
    }
    
    /**
     * @see #fieldDefinition
     */
    public UISimpleFieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }

    /**
     * @see #readOnly
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    /**
     * @see #parentAsset
     */
    public AssetTree.AssetInfo getParentAsset()
    {
        return parentAsset;
    }

    /**
     * @see #parentField
     */
    public UIComplexField getParentField()
    {
        return parentField;
    }

    /**
     * Returns null when no parent field is set. Otherwise it returns every child with the
     * definition's name, possibly none. The first child that is not simple, or whose datatype name
     * differs, rejects the whole group.
     */
    private List<UISimpleField<?>> getFields() throws MetadataTypeMismatchException
    {
        if (parentField == null) {
            return null;
        }
        List<UISimpleField<?>> inputFields = new ArrayList<UISimpleField<?>>();
        String name = fieldDefinition.getName();
        for (UIField field : parentField.getChildren().getFields(name)) {
            if (! (field instanceof UISimpleField<?>)) {
                throw new MetadataTypeMismatchException(name, fieldDefinition, field);
            }
            UISimpleField<?> simpleField = (UISimpleField<?>) field;
            String dataTypeName = fieldDefinition.getDatatype().getName();
            if (! dataTypeName.equals(simpleField.getDatatype().getName())) {
                throw new MetadataTypeMismatchException(name, fieldDefinition, simpleField);
            }
            inputFields.add(simpleField);
        }
        return inputFields;
    }
    
    private int getMaximumCount()
    {
        //handle incorrect config, minimum can be larger than maximum
        int minimumCount = getFieldDefinition().getMinimumCount();
        int maximumCount = getFieldDefinition().getMaximumCount();
        // For example, minimum 3 and maximum 1 gives an effective maximum of 3.
        if (maximumCount < minimumCount) {
            maximumCount = minimumCount;
        }
        return maximumCount;
    }
    
    /**
     * Reset the state of the group, removing all previous rows.
     * This recreates rows from the asset and adds an empty row for
     * adding a new value (essentially a reset of the group).
     * Normally, the field table should be cleared before performing a
     * refresh to ensure ordering of multiple content types is correct
     */
    public void refresh()
    {
        // Old rows, placeholder and key handlers are discarded before rebuilding, so no handler
        // outlives its row.
        fieldTable.removeAllRows(this);
        clearNewFieldState();
        viewIdentifier.clear();
        if (getParentField() == null) {
            return;
        }
        List<UISimpleField<?>> inputFields = null;
        try {
            inputFields = getFields();
        }
        catch (MetadataTypeMismatchException mtme) {
            // On a mismatch the group shows only the error row, and no empty row is added.
            fieldTable.addMismatchErrorRow(this, mtme);
            return;
        }
        //for each matching xml element in an asset, create a label,
        //metadata widget and delete button for that xml element 
        for (UISimpleField<?> field : inputFields) {
            buildFieldView(field);
        }
        //if more values are allowed for this content type,
        //create an empty row for adding a new field of that content type
        addNewField();
    }
    
    /**
     * The row is registered in viewIdentifier after it is added to the table. Later delete and
     * visibility updates find rows only through this map.
     */
    private void buildFieldView(UISimpleField<?> field)
    {
        Widget label = buildLabelWidget(field);
        Widget fieldWidget = buildMetadataWidget(field);
        Widget deleteButton = buildDeleteButton(field);
        SimpleFieldView fieldView = new SimpleFieldView(label, fieldWidget, deleteButton);
        fieldTable.addRow(this, fieldView.getWidgets());
        viewIdentifier.put(field, fieldView);
    }
    
    /**
     * Add an empty field for adding a new field value
     */
    private void addNewField()
    {
        // The empty row appears only when none exists, the stored count is below the maximum, and
        // the group is editable or has no values. A read-only group with no values still gets one
        // row. For example, maximum 2 with 2 stored fields shows no empty row.
        int maxCount = getMaximumCount();
        int fieldCount = getFieldCount();
        boolean newFieldMissing = newField == null;
        boolean underMaxLimit = maxCount > fieldCount;
        boolean showNewRow = ! isReadOnly() || fieldCount == 0;
        if (newFieldMissing && underMaxLimit && showNewRow) {
            newField = createField();
            // newField is assigned before the row is built, so buildFieldView hides its delete
            // button and attaches key handlers to it.
            buildFieldView(newField);
        }
    }
    
    /**
     * Reset the new field information including the
     * new field that was being used and its related
     * event handlers
     */
    private void clearNewFieldState()
    {
        newField = null;
        for (HandlerRegistration registration : newFieldHandlers) {
            registration.removeHandler();
        }
        newFieldHandlers.clear();
    }
    
    /**
     * Gets the current count of mapped metadata type fields for
     * a specific content type
     * @return the current count of fields for construction of a metadata type
     */
    private int getFieldCount()
    {
        String name = fieldDefinition.getName();
        // Only fields already in the parent are counted, so the uncommitted placeholder never
        // counts toward the maximum.
        return parentField != null ? parentField.getChildren().getFieldCount(name) : 0;
    }
    
    /**
     * Creates a field for a content type based on the provided asset field definition,
     * leveraging the definition to configure the new UI field
     * @return a new instance of a field for the provided definition
     */
    private UISimpleField<?> createField()
    {
        UIField newField = assetFactory.createAssetField(fieldDefinition);
        // The cast assumes the factory returns a simple field for a simple definition. Otherwise a
        // ClassCastException is thrown here.
        return (UISimpleField<?>) newField; 
    }
    
    private void handleFieldUpdated(UISimpleField<?> field)
    {
        // Only the placeholder is committed here. Updates to fields already in the asset change
        // nothing in this group.
        if (field.equals(newField)) {
            //if the new field has a value, add it to the asset field list
            parentField.addField(field);
            // Clearing must precede addNewField, which adds nothing while newField is set. It also
            // detaches the key handlers, so further typing does not add the field again.
            clearNewFieldState();
            //try display delete button on the new field
            tryShowDeleteButton(field);
            //show a new row for adding a new field
            addNewField();
        }
    }
    
    private void handleFieldDeleted(UISimpleField<?> field)
    {
        // Every remaining field is re-evaluated because delete visibility depends on the stored
        // count.
        for (UISimpleField<?> currentField : getFields()) {
            //try set delete button status on all current fields of that name
            tryShowDeleteButton(currentField);
        }
        // A delete can bring the count below the maximum, so an empty row may now appear.
        addNewField();
    }
    
    /**
     * @return the label to be displayed by a simple metadata field
     */
    private Widget buildLabelWidget(UISimpleField<?> field)
    {
        TitleViewMessages messages = fieldTable.getViewMessages();
        String labelText =
            messages.simpleFieldNameLabel(fieldDefinition.getDisplayName());
        LabelWidget widget = new LabelWidget(labelText);
        return widget;
    }
    
    /**
     * Creates a new delete push button for a simple field.
     * @return the delete 'X' push button
     */
    private Widget buildDeleteButton(final UISimpleField<?> field)
    {
        ImageWidget image = new ImageWidget(
                "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
        final PushButtonWidget button = new PushButtonWidget(image);
        // Read-only groups and the placeholder get a hidden, disabled button.
        boolean canShow = canShowDeleteButton(field);
        button.setEnabled(canShow);
        button.setVisible(canShow);
        button.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleDeleteButtonClicked(field, button, event);
            }
        });
        return button;
    }
    
    /**
     * Check whether a delete button for a simple field
     * should be displayed, and try to set this status.
     */
    private void tryShowDeleteButton(UISimpleField<?> field)
    {
        boolean visible = canShowDeleteButton(field);
        SimpleFieldView view = viewIdentifier.get(field);
        if (view != null && view.getDeleteButton() != null) {
            Widget button = view.getDeleteButton();
            button.setVisible(visible);
            if (button instanceof FocusWidget) {
                FocusWidget focusable = (FocusWidget) button;
                focusable.setEnabled(visible);
            }
        }
        
    }
    
    /**
     * @return whether the delete button should be displayed for a simple field
     */
    private boolean canShowDeleteButton(UISimpleField<?> field)
    {
        // Delete is offered when more than one value is allowed, or when stored values exceed the
        // maximum. For example, maximum 1 with 2 stored fields shows delete on both, while maximum
        // 1 with 1 field shows none.
        int fieldCount = getFieldCount();
        int maxCount = getMaximumCount();
        boolean hasExtraFields = fieldCount > maxCount;
        boolean canShow = ! isReadOnly() && ! field.equals(this.newField) &&
            (maxCount > 1 || hasExtraFields);
        return canShow;
    }
    
    private void handleDeleteButtonClicked(UISimpleField<?> field,
        Widget button, ClickEvent event)
    {
        //ensure that the action is valid for that field
        if (! validateFieldDelete(field)) {
            return;
        }
        // The view is read before its map entry is removed. The label widget identifies the row to
        // the table.
        SimpleFieldView fieldView = viewIdentifier.get(field);
        //indicate to the parent table that these rows should be removed
        fieldTable.removeRow(this, fieldView.getFieldLabel());
        viewIdentifier.remove(field);
        //remove the field from the asset data
        getParentField().removeField(field);
        // This runs after removal from the parent so that counts reflect the deletion.
        handleFieldDeleted(field);
    }
    
    private boolean validateFieldDelete(UISimpleField<?> field)
    {
        return ! (isReadOnly() || field.equals(newField));
    }
    
    private Widget buildMetadataWidget(UISimpleField<?> field)
    {
        final UISimpleField<?> boundField = field;
        SimpleViewMetadataWidgetBuilder builder =
            new SimpleViewMetadataWidgetBuilder(this);
        SimpleFieldWidget<?, ?, ?> fieldWidget = null;
        try {
            fieldWidget = builder.build(fieldDefinition, field, readOnly);
        }
        catch (MetadataTypeMismatchException mtme) {
            // On a mismatch an error widget takes the input's place and no key handler is
            // attached.
            return fieldTable.buildMetadataMismatchErrorWidget(mtme);
        }
        
        //for a new field, respond to key updates to handle setting
        //the field value and ensuring a new empty field is provided
        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();
        // Only the placeholder gets key handlers, and only when its widget supports key-up.
        // Registrations are kept so they can be removed once it is committed.
        if (field.equals(newField) && widget instanceof HasKeyUpHandlers) {
            KeyUpHandler handler = new MetadataWidgetKeyEventHandler(boundField, fieldWidget);
            HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers) widget;
            newFieldHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
        }
        return fieldWidget;
    }

    /**
     * Internal method called by a simple field widget, this allows
     * a SimpleValueChangeHandler to be used when building the widget
     * by the SimpleViewMetadataWidgetBuilder.
     * @param widget the metadata widget that the value was changed for
     */
    void handleMetadataValueChanged(UISimpleField<?> field, SimpleFieldWidget<?, ?, ?> widget) {
        // Commits the field if it is the placeholder. Any other field is left as it is.
        handleFieldUpdated(field);
    }
    
    private void handleKeyUpEvent(UISimpleField<?> field,
        SimpleFieldWidget<?, ?, ?> widget, KeyUpEvent event)
    {
        // Keys typed in a field that is already committed are ignored.
        if (! field.equals(this.newField)) {
            return;
        }
        String stringValue = widget.getTextValue();
        // Only non-empty text commits the placeholder, so keys that leave it blank keep it
        // uncommitted.
        if (stringValue != null && stringValue.length() > 0) {
            handleFieldUpdated(field);
        }
    }

    /**
     * Fires when a new metadata type field key up event occurs
     */
    private final class MetadataWidgetKeyEventHandler implements KeyUpHandler
    {
        private UISimpleField<?> field;
        private SimpleFieldWidget<?, ?, ?> widget;
        
        public MetadataWidgetKeyEventHandler(UISimpleField<?> field,
            SimpleFieldWidget<?, ?, ?> widget)
        {
            this.field = field;
            this.widget = widget;
        }

        @Override
        public void onKeyUp(KeyUpEvent event)
        {
            handleKeyUpEvent(field, widget, event);
        }
    } // class MetadataWidgetKeyEventHandler
    
    /**
     * Validate the simple fields of the group, add the validation messages to the given list
     * @param messages is the list to add validation messages to
     */
    public void validate(List<AssetValidationMessage> messages)
    {
        // Only fields in the parent are checked, so the placeholder row is never validated. Rows
        // showing a mismatch error widget are skipped because they are not SimpleFieldWidgets.
        if (parentField == null) {
            return;
        }
        
        // get all the fields for this group
        List<UIField> fields = parentField.getChildren().getFields(fieldDefinition.getName());
        SimpleFieldWidget<?,?,?> fieldWidget = null;
        for (UIField field : fields)
        {
            SimpleFieldView view = viewIdentifier.get(field);
            if (view != null && view.getFieldWidget() instanceof SimpleFieldWidget<?, ?, ?>)
            {
                fieldWidget = (SimpleFieldWidget<?, ?, ?>) view.getFieldWidget();
                if (!fieldWidget.isValidValue())
                {
                    String name = fieldDefinition.getDisplayName();
                    // The widget's current tooltip supplies the error text.
                    String error = fieldWidget.getCurrentToolTip();
                    messages.add(new AssetValidationMessage(parentAsset, name, fieldWidget, error));
                }
            }
        }
    }
    
    /**
     * Simple wrapper class for the view components of a simple field,
     * including the label, field input and delete button.
     */
    private static final class SimpleFieldView
    {
        private Widget fieldLabel;
        private Widget fieldWidget;
        private Widget deleteButton;
        
        public SimpleFieldView(Widget label, Widget fieldWidget, Widget deleteButton)
        {
            this.fieldLabel = label;
            this.fieldWidget = fieldWidget;
            this.deleteButton = deleteButton;
        }
        
        /**
         * Gets the label UI object for the simple field,
         * used to display the metadata type name
         * @see #getFieldWidget()
         * @return the label display for the field
         */
        public Widget getFieldLabel()
        {
            return fieldLabel;
        }
        
        /**
         * Gets the input UI object for the simple field,
         * used to set the metadata field value
         * @see #getFieldLabel()
         * @return the input control for the field
         */
        public Widget getFieldWidget()
        {
            return fieldWidget;
        }
        
        /**
         * Gets the delete button UI object for the simple field,
         * used to delete the metadata type field
         * @return the delete button for the field
         */
        public Widget getDeleteButton()
        {
            return deleteButton;
        }

        /**
         * Gets the label and widget as an array of Widget objects.
         * The field widget for the simple field is created as a container
         * and includes the input field and the delete button.
         * @return an array of widgets used to display the simple field
         */
        public Widget[] getWidgets()
        {
            // A new container is created on each call. Calling this again moves the field and
            // delete widgets into the new container. The result is two cells: the label and the
            // container.
            HorizontalContainer content = new HorizontalContainer();
            content.add(fieldWidget);
            content.add(deleteButton);
            content.setSpacing(2);
            return new Widget[] {
                fieldLabel,
                content
            };
        }
    } // class SimpleFieldView
} // class SimpleFieldGroup
