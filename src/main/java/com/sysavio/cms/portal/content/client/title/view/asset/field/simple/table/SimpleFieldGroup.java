package com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldFlat;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a group of related simple-field widgets within the "field definitions table".
 */
class SimpleFieldGroup {
    private SimpleFieldTable fieldTable;
    private UISimpleFieldDefinition fieldDefinition;
    private boolean readOnly;
    private AssetTree.AssetInfo parentAsset;
    private UIComplexField parentField;
    private IUIAssetFactory assetFactory = new UIAssetFactory();
    /**
     * Placeholder for the empty row at the end. It is added to parentField as soon as it is
     * created, before the user types anything. Null when there is no placeholder.
     */
    private UISimpleField<?> newField;
    /**
     * Key-up registrations for the placeholder's widget. clearNewFieldState removes them, so a
     * promoted field stops triggering promotion.
     */
    private List<HandlerRegistration> newFieldHandlers = new ArrayList<HandlerRegistration>();
    /**
     * Maps each shown field to its row widgets. Lookups rely on the fields' equals and hashCode.
     * Fields skipped in batch-edit mode have no entry.
     */
    private Map<UISimpleField<?>, SimpleFieldView> viewIdentifier = new HashMap<UISimpleField<?>, SimpleFieldView>();
    private UIContentClassFieldFlat contentClassField;

    /**
     * Contains all info about a simple-field output.
     */
    private static final class SimpleFieldView {
        private Widget fieldLabel;
        private Widget fieldWidget;
        private Widget deleteButton;
        private Widget nullifyCheckBox;
        private Widget autoFillCheckBox;
        
        public SimpleFieldView(Widget label, Widget fieldWidget, Widget deleteButton){
            this(label, fieldWidget, deleteButton, null, null);
        }
        
        public SimpleFieldView(Widget label, Widget fieldWidget, Widget deleteButton, Widget nullifyCheckBox, Widget autoFillCheckBox){
            this.fieldLabel = label;
            this.fieldWidget = fieldWidget;
            this.deleteButton = deleteButton;
            this.nullifyCheckBox = nullifyCheckBox;
            this.autoFillCheckBox = autoFillCheckBox;
        }
        
        public Widget getFieldLabel(){
            return fieldLabel;
        }
        
        public Widget getFieldWidget(){
            return fieldWidget;
        }
        
        public Widget getDeleteButton(){
            return deleteButton;
        }
        
        public Widget getNullifyCheckBox(){
            return nullifyCheckBox;
        }
        
        public Widget getAutoFillCheckBox(){
            return autoFillCheckBox;
        }
        
        /**
         * Get the array of widgets as they are to be added to the table.
         * @return The elements to add to the table.
         */
        public Widget[] getWidgets(){
            // A new container is built on each call, so this is meant to be called once per row.
            // The result is always two cells: the label, then the widget with its buttons.
            HorizontalContainer content = new HorizontalContainer();
            content.addStyleName(STYLE_FIELD_WIDGET_CONTENTS);
            content.add(fieldWidget);
            content.add(deleteButton);
            // Optional check-boxes are left out when null, for example outside batch-edit mode.
            if (nullifyCheckBox != null){
                content.add(nullifyCheckBox);
            }
            if (autoFillCheckBox != null){
                content.add(autoFillCheckBox);
            }
            
            // return
            return new Widget[] {
                fieldLabel, 
                content 
            };
        }
    }

    /**
     * Style for the widget name (label) column.
     */
    static final String STYLE_FIELD_LABEL = "content-SimpleFieldGroup-fieldLabel";
    
    /**
     * For the field-widget that is output along with the field-label.
     */
    private static final String STYLE_FIELD_WIDGET_CONTENTS = "content-SimpleFieldGroup-fieldWidget";
    
    /**
     * Style for the nullify check-box.
     */
    private static final String STYLE_NULLIFY_CHECKBOX = "content-SimpleFieldGroup-nullifyCheckBox";

    /**
     * Create the field group.
     * 
     * @param table Our table.
     * @param fieldDefinition Our field definition.
     * @param readOnly Is this field read-only?
     */
    public SimpleFieldGroup(SimpleFieldTable table, UISimpleFieldDefinition fieldDefinition, boolean readOnly){
        this.fieldTable = table;
        this.fieldDefinition = fieldDefinition;
        // Fixed for the life of the group; setInput does not change it.
        this.readOnly = readOnly;
    }

    /**
     * Set the asset and field to model.
     * 
     * @param asset The tree node.
     * @param field The field.
     */
    public void setInput(AssetTree.AssetInfo asset, UIComplexField field){
        parentAsset = asset;
        parentField = field;
        // contentClassField depends on parentAsset, and refresh builds widgets and default values
        // from it. So it must be found after the asset is set and before refresh.
        contentClassField = findContentClassField();
        refresh();
    }

    // Simple property getters ///////////////////////////
    public UISimpleFieldDefinition getFieldDefinition(){
        return fieldDefinition;
    }

    public boolean isReadOnly(){
        return readOnly;
    }

    public AssetTree.AssetInfo getParentAsset(){
        return parentAsset;
    }

    public UIComplexField getParentField(){
        return parentField;
    }

    /**
     * Gets all fields of this type from the current parent complex field.
     * 
     * @return A list of fields (can be empty), or <code>null</code> if there is no parent field.
     * @throws MetadataTypeMismatchException If metadata does not match field definition.
     */
    private List<UISimpleField<?>> getFields() throws MetadataTypeMismatchException {
        // Null means there is no parent. An empty list means a parent with no children of this
        // name.
        if (parentField == null) {
            return null;
        }

        // build a list of simple fields
        List<UISimpleField<?>> inputFields = new ArrayList<UISimpleField<?>>();
        String name = fieldDefinition.getName();
        for (UIField field : parentField.getChildren().getFields(name)) {
            // if not a simple-field, throw
            if (!(field instanceof UISimpleField)) {
                // The first mismatching child aborts the whole list. refresh then shows a single
                // error row instead of any field rows.
                throw new MetadataTypeMismatchException(name, fieldDefinition, field);
            }

            // check data-type
            UISimpleField<?> simpleField = (UISimpleField<?>) field;
            String dataTypeName = fieldDefinition.getDatatype().getName();
            // Data types are compared by name only.
            if (!dataTypeName.equals(simpleField.getDatatype().getName())) {
                throw new MetadataTypeMismatchException(name, fieldDefinition, simpleField);
            }

            // is OK
            inputFields.add(simpleField);
        }
        return inputFields;
    }

    /**
     * Gets the maximum number of fields that are allowed to be shown.
     * 
     * @return The maximum field count.
     */
    private int getMaximumCount(){
        int minimumCount = getFieldDefinition().getMinimumCount();
        int maximumCount = getFieldDefinition().getMaximumCount();

        // if maximum is below minimum, then it's the same as minimum
        if (maximumCount < minimumCount){
            // Example: minimum 2 and maximum 0 gives 2, so up to the minimum number of rows can
            // still be offered.
            maximumCount = minimumCount;
        }
        
        // return
        return maximumCount;
    }

    /**
     * Refresh all fields, re-read them from the parent field and re-draw the UI.
     */
    public void refresh(){
        // remove all old elements
        fieldTable.removeAllRows(this);
        // An untouched placeholder is taken out of parentField before its reference is dropped,
        // so getFields and getFieldCount do not see it as a regular child.
        if ((newField != null) && (parentField != null)
                && parentField.getChildren().getFields(fieldDefinition.getName()).contains(newField)) {
            parentField.removeField(newField);
        }
        clearNewFieldState();

        // remove all existing view state
        viewIdentifier.clear();
        
        // if editing nothing, then there is no output
        if (getParentField() == null){
            // No rows are built, and no placeholder is added without a parent.
            return;
        }

        // retrieve the field-list
        List<UISimpleField<?>> inputFields = null;
        try {
            inputFields = getFields();
        } catch (MetadataTypeMismatchException mtme){
            // On a mismatch only the error row is shown: no field rows and no placeholder.
            fieldTable.addMismatchErrorRow(this, mtme);
            return;
        }

        // for each field, build a view
        for (UISimpleField<?> field : inputFields){
            buildFieldView(field);
        }

        // add the "new" field
        addNewField();
    }

    /**
     * Build and output the view for this field.
     * 
     * @param field Field to output.
     */
    private void buildFieldView(UISimpleField<?> field) {
        // in batch-edit mode, only batch-editable fields are shown
        if (parentAsset.isBatchEdit() && !fieldDefinition.isBatch()){
            // Returning here builds no row and leaves no viewIdentifier entry. The field,
            // placeholders included, stays in parentField.
            return;
        }
        
       // build the simple-field widgets
        Widget label = buildLabelWidget(field);
        Widget fieldWidget = buildMetadataWidget(field);
        Widget deleteButton = buildDeleteButton(field);
        Widget nullifyCheckBox = buildNullifyCheckBox(field, fieldWidget);
        Widget autoFillCheckBox = buildAutoFillCheckBox(field, fieldWidget);
        
        // create the view
        SimpleFieldView fieldView = null;
        fieldView = new SimpleFieldView(label, fieldWidget, deleteButton, nullifyCheckBox, autoFillCheckBox);

        // add field widgets
        fieldTable.addRow(this, fieldView.getWidgets());
        
        // keep a mapping of this view, to the simple-field model
        viewIdentifier.put(field, fieldView);
    }

    /**
     * Adds a new field to the data model and the table if there is no new field yet, the maximum count isn't met, and we aren't read-only (or there are no fields
     * at all).
     */
    private void addNewField(){
        // get count info
        int maxCount = getMaximumCount();
        // Includes the placeholder, if there is one.
        int fieldCount = getFieldCount();

        // if max count is not met and we don't already have a new field and we are not in read-only mode
        boolean newFieldMissing = (newField == null);
        // Example: maximum 3 with 2 children adds a placeholder, bringing the count to 3. With 3
        // children, none is added.
        boolean underMaxLimit = (maxCount > fieldCount);
        // A read-only group still gets one row when it has no fields at all, so at least one row
        // is shown.
        boolean showNewRow = !isReadOnly() || (fieldCount == 0);
        if (newFieldMissing && underMaxLimit && showNewRow) {
            // create the underlying field (add to data model)
            newField = createField();
            // The placeholder enters the data model here, before any input. Its row is built
            // afterwards.
            parentField.addField(newField);
            
            // create the view
            buildFieldView(newField);
        }
    }

    /**
     * Find the content-class definition for our simple field.
     * 
     * @return The content-class object, or <code>null</code> if none available.
     */
    private UIContentClassFieldFlat findContentClassField(){
        // no parent asset, no content-class
        if (parentAsset == null){
            return null;
        }
        
        // no content-class metadata
        UIContentClassMetadata ccMetadata = parentAsset.getContentClassMetadata();
        if (ccMetadata == null){
            return null;
        }
        
        // find matching field definition
        String assetPath = getParentAsset().getDefinition().getPath();
        String fieldPath = fieldDefinition.getXPath();
        
        // Looked up by the asset definition's path together with the field's XPath.
        return ccMetadata.findField(assetPath, fieldPath);
    }

    /**
     * Reset the state of the new-field and all its dependent widgets.
     */
    private void clearNewFieldState(){
        // remove handlers from existing new-field
        newField = null;
        // Registrations are removed before the list is cleared; clearing alone would leave the old
        // handlers attached.
        for (HandlerRegistration registration : newFieldHandlers){
            registration.removeHandler();
        }
        newFieldHandlers.clear();
    }

    /**
     * Get the number of fields of our type (INCLUDING THE NEW FIELD).
     * @return The number of fields.
     */
    private int getFieldCount(){
        String name = fieldDefinition.getName();
        // Counts children of this name directly in parentField, so the placeholder and fields
        // hidden in batch-edit mode are included.
        return (parentField != null) ? parentField.getChildren().getFieldCount(name) : 0;
    }

    /**
     * Create a new unconnected field with this type.
     * @return The new field.
     */
    private UISimpleField<?> createField() {
        // create the field
        UISimpleField<?> newField = (UISimpleField<?>) assetFactory.createAssetField(fieldDefinition);

        // if new asset, assign the default value from the content class
        if ((getParentAsset().getAsset().getId() == null) && (contentClassField != null)){
            // Applies only when the asset has no id yet and a content-class field was found.
            // Assets with an id keep their stored values.
            newField.setStringValue(contentClassField.getValue());
        }
        
        // return
        return newField;
    }

    /**
     * Call this to indicate that a field has been updated. If the field is the new-field and got a value, it becomes a regular field and another new field is
     * added if allowed.
     * 
     * @param field The field that was updated.
     * @param widgetValue The user input. Passing <code>null</code> or content of zero length will NOT create a new field.
     */
    private void handleFieldUpdated(UISimpleField<?> field, String widgetValue){
        // if the field was the new field
        if ((widgetValue != null) && (widgetValue.length() > 0) && field.equals(newField)) {
            // Null or empty input leaves the placeholder as it is. The clear must come first,
            // because tryShowDeleteButton treats the placeholder as non-deletable and addNewField
            // only acts while newField is null.
            clearNewFieldState();
            
            // this field just got promoted to a real field, show the delete button
            tryShowDeleteButton(field);
            
            // put in a new field
            addNewField();
        }

        // the asset has been updated, mark it dirty
        fieldTable.fireViewChangeEvent();
    }

    /**
     * Call this to indicate that a field has been deleted.
     * 
     * @param field The field that was deleted.
     */
    private void handleFieldDeleted(UISimpleField<?> field){
        // try to show the delete button on all fields
        for (UISimpleField<?> currentField : getFields()){
            // Every remaining row is re-evaluated because the count changed. Example: with maximum
            // 1 and two children, both show delete buttons; after one is deleted, the last one's
            // button is hidden.
            tryShowDeleteButton(currentField);
        }
        
        // also, will add a new field if there aren't enough
        addNewField();
    }

    /**
     * Builds a label widget for the field.
     * @param field The field being output.
     * @return The label widget.
     */
    private Widget buildLabelWidget(UISimpleField<?> field){
        TitleViewMessages messages = fieldTable.getViewMessages();
        String labelText = messages.simpleFieldNameLabel(fieldDefinition.getDisplayName());
        LabelWidget widget = new LabelWidget(labelText);
        widget.addStyleName(STYLE_FIELD_LABEL);
        
        return widget;
    }

    /**
     * Builds a nullify check-box for the field - if in batch-edit mode.
     * @param field The field that was built.
     * @param fieldWidget The field-widget to relate check-box to.
     * @return The check-box to add, or <code>null</code> if not allowed.
     */
    private Widget buildNullifyCheckBox(UISimpleField<?> field, final Widget fieldWidget){
        // determine if allowed
        boolean isBatchEditable = parentAsset.isBatchEdit();
        // Nullify is offered only in batch-edit mode. Null means the row gets no check-box.
        if (!isBatchEditable){
            return null;
        }

        // build check-box
        TitleViewMessages messages = fieldTable.getViewMessages();
        String label = messages.simpleFieldNullifyCheckBox();
        final CheckBoxWidget widget = new CheckBoxWidget(label);
        widget.addStyleName(STYLE_NULLIFY_CHECKBOX);
        
        // enable/disable check-box based upon lock + readonly conditions
        boolean locked = (contentClassField != null) && contentClassField.isLocked();
        // Disabled when the content-class field is locked or the group is read-only.
        widget.setEnabled(!locked && !isReadOnly());
        
        // listen for changes
        widget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event){
                handleNullifyCheckBoxValueChange(field, widget, fieldWidget, event);
            }
        });
        
        // return
        return widget;
    }

    private void handleNullifyCheckBoxValueChange(UISimpleField<?> field, CheckBoxWidget nullifyWidget, Widget fieldWidget, ValueChangeEvent<Boolean> event){
        // set value on field
        Boolean value = event.getValue();
        // A null event value counts as unchecked.
        field.setNullify((value != null) ? value : false);
        
        // if we can, disable/enable widget based upon null-ness
        if (fieldWidget instanceof SimpleFieldWidget) {
            SimpleFieldWidget<?, ?, ?> simpleFieldWidget = (SimpleFieldWidget<?, ?, ?>)fieldWidget;
            
            // if nullify, clear widget value
            if (field.isNullify()){
                // The value is cleared, with events fired, before the widget is disabled.
                // Unchecking only re-enables the widget; it does not restore the old value.
                simpleFieldWidget.setValue(null, true);
            }

            // we can set "enabled" status on it
            simpleFieldWidget.setEnabled(!field.isNullify());
        }
    }

    /**
     * Auto-fill check-box for the field; none is built.
     * @param field The field that was built.
     * @param fieldWidget The field-widget to relate check-box to.
     * @return Always <code>null</code>.
     */
    private Widget buildAutoFillCheckBox(UISimpleField<?> field, Widget fieldWidget){
        return null;
    }
    
    /**
     * Build a delete button for the field.
     * @param field The field that was built.
     * @return The button widget.
     */
    private Widget buildDeleteButton(UISimpleField<?> field) {
        // build the widget
        ImageWidget image = new ImageWidget("cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
        final PushButtonWidget button = new PushButtonWidget(image);
        button.addStyleName("content-AssetContent-deleteButton");

        // set initial button state
        boolean canShow = canShowDeleteButton(field);
        // This is only the initial state; tryShowDeleteButton updates it when counts change.
        button.setEnabled(canShow);
        button.setVisible(canShow);
        
        // add a "click" event handler
        button.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event){
                // Deletion is checked again on click, since the state may have changed after the
                // button was built.
                handleDeleteButtonClicked(field, button, event);
            }
        });

        // return
        return button;
    }

    /**
     * Shows or hides the delete button of this field, depending on whether it can be shown.
     * 
     * @param field The field that we are checking on.
     */
    private void tryShowDeleteButton(UISimpleField<?> field) {
        boolean visible = canShowDeleteButton(field);
        
        // try to find field view by field
        SimpleFieldView view = viewIdentifier.get(field);
        // Fields without a row, such as those skipped in batch-edit mode, are ignored.
        if ((view != null) && (view.getDeleteButton() != null)){
            Widget button = view.getDeleteButton();
            button.setVisible(visible);
            // Enabled state is set only on focus widgets; other buttons are just shown or hidden.
            if (button instanceof FocusWidget){
                ((FocusWidget)button).setEnabled(visible);
            }
        }
    }

    /**
     * Determines if the specified field can show the delete button. If the delete button can show, it will still check at runtime (on click) if the field can be deleted.
     * @param field The field to try to show the delete button on.
     * @return <code>true</code> if the delete button can show.
     */
    private boolean canShowDeleteButton(UISimpleField<?> field){
        // check counts + other conditions
        int fieldCount = getFieldCount();
        int maxCount = getMaximumCount();
        boolean hasExtraFields = (fieldCount > maxCount);
        // Example: maximum 1 with one field shows no button. Maximum 1 with two fields, more than
        // allowed, shows buttons on both. Maximum 3 shows buttons on every field except the
        // placeholder.
        boolean canShow = !isReadOnly() && !field.equals(newField) && ((maxCount > 1) || hasExtraFields);
        
        return canShow;
    }

    /**
     * Handles delete button "clicked" and determines if the field can be deleted.
     * 
     * @param field The field linked to the button that was pressed.
     * @param button The button pressed.
     * @param event The event supplied.
     */
    private void handleDeleteButtonClicked(UISimpleField<?> field, Widget button, ClickEvent event) {
        // check if we can delete
        if (!validateFieldDelete(field)) {
            return;
        }

        // get the label widget
        SimpleFieldView fieldView = viewIdentifier.get(field);

        // delete the field, effectively removing it from the parent metadata (everything else is just for UI)
        fieldTable.removeRow(this, fieldView.getFieldLabel());
        viewIdentifier.remove(field);
        // The field must be removed from the model before handleFieldDeleted, which recounts
        // children to update buttons and may add a placeholder.
        getParentField().removeField(field);

        // send out the "delete" event
        handleFieldDeleted(field);
    }
    
    /**
     * Checks to see if the <code>field</code> can be removed.
     * 
     * @param field The field to delete.
     * @return <code>true</code> if it can be deleted.
     */
    private boolean validateFieldDelete(UISimpleField<?> field){
        // can't delete from read-only list or the "new row" the widget
        if (isReadOnly() || field.equals(newField)){
            // Read-only groups and the placeholder are never deleted, whatever the button state.
            return false;
        }

        // field can be removed
        return true;
    }

    /**
     * Build the metadata widget. Returns a <code>Widget</code>, which could be an error widget describing a metadata mismatch.
     * 
     * @param field The field to be edited.
     * @return The widget representing the <code>field</code>.
     */
    private Widget buildMetadataWidget(final UISimpleField<?> field){
        // create the widget
        SimpleViewMetadataWidgetBuilder builder = new SimpleViewMetadataWidgetBuilder(this);
        SimpleFieldWidget<?, ?, ?> fieldWidget = null;
        // Global read-only takes precedence. Otherwise, a locked content-class field makes this
        // one widget read-only.
        boolean fieldReadOnlyFlag = readOnly;
        try {
            // if not globally read-only, the content-class lock decides
            if ((contentClassField != null) && !readOnly){
                fieldReadOnlyFlag = contentClassField.isLocked();
            }
            if (getParentAsset().isBatchEdit()){
               // In batch-edit mode every shown field starts with no value in the model itself,
               // not just in the widget.
               field.setValue(null);
            }
            fieldWidget = builder.build(fieldDefinition, field, fieldReadOnlyFlag, contentClassField);
        } catch (MetadataTypeMismatchException mtme){
            // The mismatch widget gets no key handler. validate and the nullify check-box skip it
            // because it is not a SimpleFieldWidget.
            return fieldTable.buildMetadataMismatchErrorWidget(mtme);
        } 

        // if not read-only, add a key-up event handler (for new-field events)
        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();
        // Only the editable placeholder gets a key-up handler, so the first typed character
        // promotes it without waiting for a value-change event. The registration is kept so
        // clearNewFieldState can remove it.
        if ((!fieldReadOnlyFlag) && field.equals(newField) && (widget instanceof HasKeyUpHandlers)){
            KeyUpHandler handler = new MetadataWidgetKeyEventHandler(field, fieldWidget);
            HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers)widget;
            newFieldHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
        }

        // return the field widget
        return fieldWidget;
    }

    /**
     * A metadata widget has changed (for the specific field - this is called after the data-type widget is updated).
     * @param field The field that changed.
     * @param widget The widget that changed it.
     */
    void handleMetadataValueChanged(UISimpleField<?> field, SimpleFieldWidget<?, ?, ?> widget) {
        // A change to any field marks the asset dirty. Only the placeholder, with non-empty text,
        // is promoted.
        handleFieldUpdated(field, widget.getTextValue());
    }

    /**
     * The new-field widget got a key event.
     * @param field The field.
     * @param widget The widget.
     * @param event The key event.
     */
    private void handleKeyUpEvent(UISimpleField<?> field, SimpleFieldWidget<?, ?, ?> widget, KeyUpEvent event) {
        // only respond to keys for the new field
        if (!field.equals(newField)){
            // Drops keys from a widget whose field is no longer the placeholder.
            return;
        }
        
        handleFieldUpdated(field, widget.getTextValue());
    }

    /**
     * A key-up handler, for when a "new-field" metadata-widget receives keys.
     */
    private final class MetadataWidgetKeyEventHandler implements KeyUpHandler {
        private UISimpleField<?> field;
        private SimpleFieldWidget<?, ?, ?> widget;
        
        public MetadataWidgetKeyEventHandler(UISimpleField<?> field, SimpleFieldWidget<?, ?, ?> widget){
            this.field = field;
            this.widget = widget;
        }
        
        @Override
        public void onKeyUp(KeyUpEvent event) {
            handleKeyUpEvent(field, widget, event);
        }
    };

    /**
     * Validate (the contents of) this group of asset fields.
     * 
     * @param messages A list of validation error messages. This is passed by the caller, and the caller is responsible for creating it in advance. New messages are ADDED to
     *            this list (i.e. nothing in it is removed).
     */
    public void validate(List<AssetValidationMessage> messages, boolean draft){
        // get parent field - if non present, then it validates (no fields)
        if (parentField == null){
            return;
        }
        
        // get list of children
        List<UIField> fields = parentField.getChildren().getFields(fieldDefinition.getName());
        SimpleFieldWidget<?, ?, ?> fieldWidget = null;
        for (UIField field : fields){
            // get view and it's field widget, if has one
            SimpleFieldView view = viewIdentifier.get(field);
            // Fields with no row, or with an error widget, are not validated.
            if ((view != null) && (view.getFieldWidget() instanceof SimpleFieldWidget<?, ?, ?>)){
                // validate the field-widget; a blank field of the bulk form leaves the titles'
                // values as they are, so no value is required there
                fieldWidget = (SimpleFieldWidget<?, ?, ?>)view.getFieldWidget();
                if (!fieldWidget.isValidValue(draft || parentAsset.isBatchEdit())){
                    String name = fieldDefinition.getDisplayName();
                    String error = fieldWidget.getCurrentToolTip();
                    // Messages are only appended, one per invalid field, using the widget's
                    // current tooltip as the text.
                    messages.add(new AssetValidationMessage(parentAsset, name, fieldWidget, error));
                }
            }
        }
    }
}
