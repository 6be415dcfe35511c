package com.sysavio.cms.portal.content.client.title.view.asset.field.complex.table;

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
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetContentTable;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.CollapsedFieldHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.field.complex.ComplexFieldGroupWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget for adding and editing complex fields from a definition marked for display in collapsed mode with
 * multiple instances allowed.
 */
public class ComplexFieldTable extends ComplexFieldGroupWidget {

    /** Top level container holding all user interface elements for the table. */
    private DisclosureContainer disclosureContainer;

    /** Main container for all table elements. */
    private SimpleContainer container;

    /** Table for display and input of complex field values. */
    private AssetContentTable table;

    /** Collection of simple field definitions representing the columns of the table. */
    private final List<UISimpleFieldDefinition> columnFieldDefinitions = new ArrayList<UISimpleFieldDefinition>();

    /** Factory for all assets. */
    private IUIAssetFactory assetFactory;

    /** Current row identified for edit. */
    private UIComplexField newField = null;

    /** List of handler registrations for the current field identified for edit. */
    private List<HandlerRegistration> newFieldHandlers;

    /** Identifier for all rows in the table. */
    private Map<UIComplexField, Widget> rowIdentifier;

    /**
     * Constructor
     *
     * @param fieldDefinition Complex field definition for this container.
     * @param readOnly True if the metadata components are read-only, otherwise false.
     */
    public ComplexFieldTable(UIComplexFieldDefinition fieldDefinition, boolean readOnly) {
        super(fieldDefinition, readOnly);

        this.newFieldHandlers = new ArrayList<HandlerRegistration>();
        this.assetFactory = new UIAssetFactory();
        this.rowIdentifier = new HashMap<UIComplexField, Widget>();

        // Outer container.
        String heading = fieldDefinition.getDisplayName();
        this.disclosureContainer = new RoundedDisclosureContainer(heading, true);

        // Set up the container for all table elements.
        this.container = new SimpleContainer();
        this.disclosureContainer.setContent(container);

        // The disclosure container is the composite's root; the table goes into its content
        // container during initialize.
        initWidget(this.disclosureContainer);

        initialize();
    }

    /**
     * Initialize the user interface components.
     */
    private void initialize() {
        this.table = new AssetContentTable();

        // Add the table to the container, it will be replaced with error component if there is a meta data type mismatch.
        this.container.setWidget(this.table);

        // Initialize the column definitions.
        buildColumnFieldDefinitions(getFieldDefinition());

        // Populate the headings.
        for (UISimpleFieldDefinition columnFieldDefinition : this.columnFieldDefinitions) {
            table.addHeading(columnFieldDefinition.getDisplayName());
        }
    }

    /**
     * Traverse down the specified field definition consolidating any columns that will be visible in the table.
     *
     * @param fieldDefinition Field definition to traverse and consolidate columns for the table.
     */
    private void buildColumnFieldDefinitions(UIFieldDefinition fieldDefinition) {
        // Collects simple descendants depth first. This order is the order of the headings and of
        // the cells in every row.
        if (fieldDefinition instanceof UIComplexFieldDefinition) {

            // Recursively call this method on all children of the specified field definition.
            UIComplexFieldDefinition complexDefinition = (UIComplexFieldDefinition) fieldDefinition;

            for (UIFieldDefinition childDefinition : complexDefinition.getChildren()) {
                buildColumnFieldDefinitions(childDefinition);
            }
            return;
        }

        // Add any simple field definitions.
        if (fieldDefinition instanceof UISimpleFieldDefinition) {
            this.columnFieldDefinitions.add((UISimpleFieldDefinition) fieldDefinition);
        }
    }

    /**
     * Refresh the components being displayed in this container.
     */
    @Override
    public void refresh() {
        // Everything from the previous input is discarded first, including the old blank row's key
        // handlers. The table is put back in case a mismatch error widget had replaced it.
        this.disclosureContainer.setOpen(true);
        this.table.removeAllRows();
        this.rowIdentifier.clear();
        clearNewRowState();
        this.container.setWidget(table);
        // Without a parent field the table stays empty, with no blank entry row.
        if (getParentField() == null) {
            return;
        }

        List<UIComplexField> inputFields = null;
        try {
            inputFields = getFields();
        } catch (MetadataTypeMismatchException mtme) {
            // On a type mismatch the whole table is replaced by the error widget and no rows are
            // built.
            reportMismatchError(mtme);
            return;
        }

        // Build a row for all existing fields.
        for (UIComplexField field : inputFields) {
            buildRow(field);
        }

        // Add one extra row for adding an additional value, if allowed.
        addNewFieldRow();
    }

    /**
     * Build a user interface row container for the specified complex field.
     *
     * @param field Field to build a user interface row container for.
     */
    private void buildRow(UIComplexField field) {
        int row = table.addRow();

        // Add a cell for each simple field.
        for (UISimpleFieldDefinition fieldDefinition : columnFieldDefinitions) {
            Widget widget = buildMetadataWidget(field, fieldDefinition);
            table.addCell(row, widget);
        }

        // Build the delete button.
        Widget deleteButton = buildDeleteButton(field);
        // The delete button also serves as the row's key in rowIdentifier, since table.getRow can
        // find its current index after other rows are removed.
        table.addCell(row, deleteButton);
        table.addTableRowStyle(row, table.getCellCount(row), "assetContentTable-cell-body-delete");

        // Remember the delete button as the identifier of the row.
        rowIdentifier.put(field, deleteButton);
    }

    /**
     * Add a new field row if possible depending upon whether read only and the maximum count of fields allowed.
     */
    private void addNewFieldRow() {
        // A maximum of -1 means no limit. With a maximum of 3, two rows leave room for a blank
        // entry row and three do not. In read-only mode the blank row appears only when the table
        // would otherwise be empty. At most one pending row exists at a time.
        int maxCount = getFieldDefinition().getMaximumCount();
        int rowCount = table.getRowCount();
        boolean newRowMissing = (newField == null);
        boolean underMaxLimit = (maxCount == -1 || maxCount > rowCount);
        boolean showNewRow = ! isReadOnly() || rowCount == 0;

        // Build a new row if possible.
        if (newRowMissing && underMaxLimit && showNewRow) {
            // The pending field is not added to the parent field yet; handleFieldUpdated adds it
            // once a value is entered, so an untouched blank row never reaches the model.
            newField = (UIComplexField) assetFactory.createAssetField(getFieldDefinition());
            buildRow(newField);
        }
    }

    /**
     * Clear any state associated with adding a new field to the table.
     */
    private void clearNewRowState() {
        this.newField = null;
        // Handlers of the previous blank row are removed so its widgets no longer reach
        // handleKeyUpEvent.
        for (HandlerRegistration registration : newFieldHandlers) {
            registration.removeHandler();
        }
        newFieldHandlers.clear();
    }

    /**
     * Handle the specified field being updated.
     *
     * @param field Field that was updated.
     */
    private void handleFieldUpdated(UIComplexField field) {
        // Only the pending blank row is committed. It is added to the parent, its key handlers are
        // dropped, its delete button is revealed and a fresh blank row is appended.
        // clearNewRowState must precede addNewFieldRow, which builds nothing while newField is
        // set.
        if (field.equals(newField)) {
            getParentField().addField(field);
            clearNewRowState();
            showDeleteButton(field);
            addNewFieldRow();
        }
    }

    /**
     * Handle the specified field being deleted.
     *
     * @param field Field that was deleted.
     */
    private void handleFieldDeleted(UIComplexField field) {
        // Deleting lowers the row count, so a blank row may now fit. For example, with a maximum
        // of 2 and both rows saved, removing one brings the entry row back.
        addNewFieldRow();
    }

    /**
     * Build the delete button for the specified field.
     *
     * @param field Field to build a delete button for, if the field is the new field the button is hidden.
     * @return Widget containing the delete button.
     */
    private Widget buildDeleteButton(final UIComplexField field) {
        // Build a button specific to the field.
        ImageWidget image = new ImageWidget("cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
        final PushButtonWidget button = new PushButtonWidget(image);

        // Disable the button for read only or newly added field.
        boolean isReadOnly = isReadOnly() || field.equals(newField);
        button.setEnabled(! isReadOnly);
        button.setVisible(! isReadOnly);

        // Register for delete button clicked.
        button.addClickHandler(new ClickHandler() {

            /** {@inheritDoc} */
            public void onClick(ClickEvent event) {
                handleDeleteButtonClicked(field, button, event);
            }
        });
        return button; 
    }

    /**
     * Show the delete button previously hidden for the specified field.
     *
     * @param field Field this operation is occurring for.
     */
    private void showDeleteButton(UIComplexField field) {
        Widget lookupWidget = rowIdentifier.get(field);
        int row = table.getRow(lookupWidget);
        // The delete button is added after one cell per column, so its column index equals the
        // column count.
        int column = columnFieldDefinitions.size();
        if (row >= 0 && column >= 0) {
            FocusWidget button = (FocusWidget) table.getCellWidget(row, column);
            button.setEnabled(true);
            button.setVisible(true);
        }
    }

    /**
     * Handle the specified field being deleted.
     *
     * @param field Field to be deleted.
     * @param button Selected button widget.
     * @param event Click event being handled.
     */
    private void handleDeleteButtonClicked(UIComplexField field, Widget button, ClickEvent event) {
        if (!validateFieldDelete(field)) {
            return;
        }

        // The row index is looked up from the button at click time rather than captured when the
        // row was built, because earlier deletions shift the indexes of later rows.
        int row = table.getRow(button);
        table.removeRow(row);
        rowIdentifier.remove(field);
        // The field is removed from the parent field in the model as well as from the table.
        getParentField().removeField(field);
        handleFieldDeleted(field);
    }

    /**
     * Validate the specified field can be deleted.
     *
     * @param field Field to validate for delete.
     * @return True if the field can be deleted, otherwise false.
     */
    private boolean validateFieldDelete(UIComplexField field) {
        if (isReadOnly() || field.equals(newField)) {
            return false;
        }
        return true;
    }

    /**
     * Build a metadata widget for the specified field.
     *
     * @param field Field to build a user interface component for.
     * @param simpleDefinition Definition of the simple field to build the user interface for.
     * @return Metadata widget for the specified field.
     */
    private Widget buildMetadataWidget(UIComplexField field, UISimpleFieldDefinition simpleDefinition) {
        ComplexTableMetadataWidgetBuilder builder = new ComplexTableMetadataWidgetBuilder(this);
        SimpleFieldWidget<?, ?, ?> fieldWidget = null;

        try {
            // Get the child value for this simple field used to instantiate the widget.
            UIField simpleField = getField(field, simpleDefinition);
            fieldWidget = builder.build(field, simpleDefinition, simpleField, isReadOnly());
        } catch (MetadataTypeMismatchException mtme) {
            // A mismatch affects only this cell, which shows an error widget; the other cells of
            // the row are still built.
            return buildMetadataMismatchErrorWidget(mtme);
        }

        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();

        // Register for key events on the widget for the new field.
        if (field.equals(newField)
            && widget instanceof HasKeyUpHandlers) {

            // Register for key events to add a new row when a value is started to be entered.
            KeyUpHandler handler = new MetadataWidgetKeyEventHandler(field, fieldWidget);
            // Key handlers go only on the pending row's widgets. Their registrations are kept so
            // clearNewRowState can remove them once the row is committed or the table is
            // refreshed.
            HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers) widget;
            newFieldHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
        }
        return fieldWidget;
    }

    /**
     * Get the field specific to the simple definition specified.
     *
     * @param field Parent asset of the retrieved field.
     * @param simpleDefinition Simple field definition to retrieve the field for.
     * @return Field in the parent asset for the specified field definition.
     */
    private UIField getField(UIComplexField field, UISimpleFieldDefinition simpleDefinition) {
        UIComplexFieldDefinition complexDefinition = getFieldDefinition();

        // Resolve the parent of the simple field, which may be nested under collapsed complex fields.
        CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory, complexDefinition, simpleDefinition);
        UIComplexField parentField = handler.getCollapsedFieldParent(field);

        // Get the child field value.
        UIField childField = parentField.getChildren().getField(simpleDefinition.getName());
        // A missing child is created and attached to its parent so every cell has a field to bind.
        // For saved rows this adds empty children to the model.
        if (childField == null) {
            childField = assetFactory.createAssetField(simpleDefinition);
            parentField.addField(childField);
        }
        return childField;
    }

    /**
     * Handle a metadata value change on the widget of the specified field.
     *
     * @param field Field whose value changed.
     * @param widget Simple field widget the value changed on.
     */
    void handleMetadataValueChanged(UIComplexField field, SimpleFieldWidget<?, ?, ?> widget) {
        handleFieldUpdated(field);
    }

    /**
     * Handle a key event on the metadata widget for the field passed in.
     *
     * @param field New field a value is being added for.
     * @param widget Simple field widget the key event was received on.
     * @param event Key event being handled.
     */
    private void handleKeyUpEvent(UIComplexField field, SimpleFieldWidget<?, ?, ?> widget, KeyUpEvent event) {

        // Ignore all non-new fields and key events that do not generate a value.
        if (!field.equals(newField)) {
            return;
        }

        // Check if the new field now has value specified, add another field for new data if there are no new fields.
        String stringValue = widget.getDataTypeWidget().getTextValue();
        // The first keystroke that leaves non-empty text commits the pending row. Clearing the
        // text afterwards does not undo that.
        if (stringValue != null && stringValue.length() > 0) {
            handleFieldUpdated(field);
        }
    }

    /**
     * Key event handler used to add a new field row.
     */
    private final class MetadataWidgetKeyEventHandler implements KeyUpHandler {

        /** Reference to the field that will have a row added if neccessary. */
        private UIComplexField field;

        /** Reference to the metadata widget rendering the field, the key event will be fired for. */
        private SimpleFieldWidget<?, ?, ?> widget;

        /**
         * Constructor
         *
         * @param field Field to add a row for.
         * @param widget Simple field widget a key event will occur on.
         */
        public MetadataWidgetKeyEventHandler(UIComplexField field, SimpleFieldWidget<?, ?, ?> widget) {
            this.field = field;
            this.widget = widget;
        }

        /** {inheritDoc} */
        public void onKeyUp(KeyUpEvent event) {
            handleKeyUpEvent(field, widget, event);
        }
    }

    /** {inheritDoc} */
    @Override
    public void validate(List<AssetValidationMessage> messages) {
        // Iterate through all cells in the table.
        SimpleFieldWidget<?, ?, ?> widget = null;
        // Every row is checked, including the blank entry row. Only the value columns are read;
        // the delete-button column is left out.
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < columnFieldDefinitions.size(); column++) {
                Widget cellWidget = table.getCellWidget(row, column);
                if (!(cellWidget instanceof SimpleFieldWidget)) {
                    continue;
                }
                widget = (SimpleFieldWidget<?, ?, ?>) cellWidget;
                if (!widget.isValidValue()) {
                    String name = columnFieldDefinitions.get(column).getDisplayName();
                    String error = widget.getCurrentToolTip();
                    messages.add(new AssetValidationMessage(getParentAsset(), name, widget, error));
                }
            }
        }
    }

    /** {inheritDoc} */
    @Override
    public void reportMismatchError(MetadataTypeMismatchException mtme) {
        Widget errorWidget = buildMetadataMismatchErrorWidget(mtme);
        // The error widget replaces the whole table until the next refresh.
        container.setWidget(errorWidget);
    }
}
