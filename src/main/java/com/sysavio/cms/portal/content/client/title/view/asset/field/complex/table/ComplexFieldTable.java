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
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a container for a set of metadata widgets for a specialized
 * complex field.
 * 
 * This container is represented as a table of rows and columns. Each row of the
 * table represents a single complex asset field in a complex asset field list.
 * 
 * Each column therefore represents a simple asset field within that complex
 * asset field. There is always an empty row at the end of the table to allow
 * for the addition of the next complex asset field. (If no more can be added,
 * the empty row is not added.)
 * 
 */
public class ComplexFieldTable extends ComplexFieldGroupWidget {

    private DisclosureContainer disclosureContainer;
    private SimpleContainer container;
    private AssetContentTable table;

    private final List<UISimpleFieldDefinition> columnFieldDefinitions = new ArrayList<UISimpleFieldDefinition>();

    private IUIAssetFactory assetFactory = new UIAssetFactory();
    private UIComplexField newField = null;
    private List<HandlerRegistration> newFieldHandlers = new ArrayList<HandlerRegistration>();
    private Map<UIComplexField, Widget> rowIdentifier = new HashMap<UIComplexField, Widget>();

    private static final String STYLE_NAME = "content-ComplexFieldTable";
    private static final String STYLE_CONTAINER = STYLE_NAME + "-container";
    private static final String STYLE_ASSET_TABLE = STYLE_NAME + "-assetTable";

    public ComplexFieldTable(UIComplexFieldDefinition fieldDefinition,
                             boolean readOnly) {

        super(fieldDefinition, readOnly);
        
        String heading = fieldDefinition.getDisplayName();

        disclosureContainer = new RoundedDisclosureContainer(heading, true);
        disclosureContainer.addStyleName(STYLE_NAME);

        container = new SimpleContainer();
        container.addStyleName(STYLE_CONTAINER);
        disclosureContainer.setContent(container);

        initWidget(disclosureContainer);
        initialize();

    }

    private void initialize() {

        table = new AssetContentTable();
        table.addStyleName(STYLE_ASSET_TABLE);

        container.setWidget(table);

        //add column definitions attached to the table without checking if they are hidden or not
        buildColumnFieldDefinitions(getFieldDefinition());
        
        //add headers
        int colIndex = 0;
        for (UISimpleFieldDefinition columnFieldDefinition : columnFieldDefinitions) {
            table.addHeading(columnFieldDefinition.getDisplayName());
                // colIndex matches the heading just added, so each heading's tooltip shows its
                // field's XPath.
                LabelWidget widget = table.getHeadingWidget(colIndex);
                widget.setTitle(columnFieldDefinition.getXPath());
                colIndex++;
        }

    }

    /**
     * Maps one column to each metadata element in this repeating metadata
     * container. Columns are determined from metadata element definitions,
     * rather than the actual metadata. That is, if a metadata element (such as
     * RatingBoard) is not specified (0 times) in the metadata instance itself,
     * that does not eliminate it from the metadata definitions.
     * 
     */
    private void buildColumnFieldDefinitions(UIFieldDefinition fieldDefinition) {

        // Depth-first walk. Nested complex definitions add no column of their own, only their
        // simple descendants do, and columns follow the definition order.
        if (fieldDefinition instanceof UIComplexFieldDefinition) {
            UIComplexFieldDefinition complexDefinition = (UIComplexFieldDefinition) fieldDefinition;
            for (UIFieldDefinition childDefinition : complexDefinition.getChildren()) {
                buildColumnFieldDefinitions(childDefinition);
            }
        }
        else if (fieldDefinition instanceof UISimpleFieldDefinition) {
            columnFieldDefinitions.add((UISimpleFieldDefinition) fieldDefinition);
        }

    }

    @Override
    public void refresh() {

        disclosureContainer.setOpen(true); // always show

        table.removeAllRows();
        rowIdentifier.clear();

        // Cleared before rows are rebuilt so that no parent field is treated as the blank row;
        // their delete buttons are then shown and no key handlers are attached to them.
        clearNewRowState();

        // Puts the table back in case an earlier mismatch error replaced it.
        container.setWidget(table);

        if (getParentField() == null)
            return;

        List<UIComplexField> inputFields = null;

        try {
            inputFields = getFields();
        }
        catch (MetadataTypeMismatchException mtme) {
            reportMismatchError(mtme);
            return;
        }

        for (UIComplexField field : inputFields) {
            buildRow(field);
        }

        addNewFieldRow();

    }

    private void buildRow(UIComplexField field) {

        // The delete button goes in the last cell, at column columnFieldDefinitions.size();
        // showDeleteButton and validate depend on this layout.
        int row = table.addRow();

        for (UISimpleFieldDefinition fieldDefinition : columnFieldDefinitions) {

            Widget widget = buildMetadataWidget(field, fieldDefinition);
            table.addCell(row, widget);

        }

        Widget deleteButton = buildDeleteButton(field);

        table.addCell(row, deleteButton);
        table.addTableRowStyle(row,
                                table.getCellCount(row) - 1,
                                "content-AssetContentTable-cell-body-delete");

        // Rows shift when others are removed, so the delete button is kept as a stable handle for
        // finding this field's row later.
        rowIdentifier.put(field, deleteButton);

    }

    /**
     * Adds an empty row to the table. The empty row is used for entry of new
     * complex asset fields.
     * 
     */
    private void addNewFieldRow() {

        // A maxCount of -1 means no limit. rowCount includes any rows already built, so with
        // maxCount 3 a blank row is added after 2 filled rows but not after 3.
        int maxCount = getFieldDefinition().getMaximumCount();
        int rowCount = table.getRowCount();

        // Guards against a second blank row, which is why callers must clear newField first.
        boolean newRowMissing = newField == null;
        boolean underMaxLimit = maxCount == -1 || maxCount > rowCount;
        // A read-only table gets no blank row, unless it would otherwise be empty; then one
        // disabled row is shown.
        boolean showNewRow = !isReadOnly() || rowCount == 0;

        if (newRowMissing && underMaxLimit && showNewRow) {
            newField = (UIComplexField) assetFactory.createAssetField(getFieldDefinition());
            buildRow(newField);
        }

    }

    /**
     * Cleans up the new field state, including deregistering any event handlers
     * for the previous 'new field'.
     * 
     */
    private void clearNewRowState() {

        newField = null;

        for (HandlerRegistration registration : newFieldHandlers) {
            registration.removeHandler();
        }
        newFieldHandlers.clear();

    }

    private void handleFieldUpdated(UIComplexField field) {

        // Order matters: the field joins the parent, then clearNewRowState drops its key handlers
        // and nulls newField, and only then can addNewFieldRow build the next blank row. Calling
        // addNewFieldRow earlier would add nothing because newField is still set.
        if (field.equals(newField)) {
            getParentField().addField(field);
            clearNewRowState();
            showDeleteButton(field);
            addNewFieldRow();
        }

        // Fired for every update, whether or not the field was the blank row.
        fireViewChangeEvent();
    }

    private void handleFieldDeleted(UIComplexField field) {

        // Deleting lowers the row count, so a blank row that the maximum blocked before may now
        // fit.
        addNewFieldRow();
        fireViewChangeEvent();
    }

    private Widget buildDeleteButton(final UIComplexField field) {

        ImageWidget image = new ImageWidget("cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
        final PushButtonWidget button = new PushButtonWidget(image);
        button.addStyleName("content-AssetContent-deleteButton");

        // The blank row's button stays hidden and disabled until its field is added to the parent.
        boolean isReadOnly = isReadOnly() || field.equals(newField);

        button.setEnabled(!isReadOnly);
        button.setVisible(!isReadOnly);

        button.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                handleDeleteButtonClicked(field, button, event);
            }

        });

        return button;

    }

    private void showDeleteButton(UIComplexField field) {

        // The row index is looked up now, not stored, because earlier deletions move rows. A
        // negative row means the button is no longer in the table.
        Widget lookupWidget = rowIdentifier.get(field);
        int row = table.getRow(lookupWidget);
        int column = columnFieldDefinitions.size();

        if ((row < 0) || (column < 0))
            return;

        FocusWidget button = (FocusWidget) table.getCellWidget(row, column);
        button.setEnabled(true);
        button.setVisible(true);

    }

    private void handleDeleteButtonClicked(UIComplexField field,
                                           Widget button,
                                           ClickEvent event) {

        if (!validateFieldDelete(field))
            return;

        // Looked up at click time because earlier deletions may have shifted this row.
        int row = table.getRow(button);
        table.removeRow(row);
        rowIdentifier.remove(field);

        getParentField().removeField(field);
        handleFieldDeleted(field);
    }

    private boolean validateFieldDelete(UIComplexField field) {

        if (isReadOnly() || field.equals(newField))
            return false;

        return true;
    }

    private Widget buildMetadataWidget(final UIComplexField field,
                                       UISimpleFieldDefinition definition) {

        ComplexTableMetadataWidgetBuilder builder = new ComplexTableMetadataWidgetBuilder(this);

        SimpleFieldWidget<?, ?, ?> fieldWidget = null;

        // determine if field is programmatically locked
        boolean fieldReadOnlyFlag = isReadOnly();
        
        try {
            UIField simpleField = getField(field, definition);
            // A locked definition can only make a field read-only; it never makes a field in a
            // read-only table editable.
            if (!fieldReadOnlyFlag) {
                fieldReadOnlyFlag = definition.isLocked();
            }
            fieldWidget = builder.build(field, definition, simpleField, fieldReadOnlyFlag);
        }
        catch (MetadataTypeMismatchException mtme) {
            return buildMetadataMismatchErrorWidget(mtme);
        }

        /*
         * Add a handler, so that for widgets that support it, key events from
         * the bottom-most 'new field' container will cause a new row to be
         * added.
         */
        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();

        // Key handlers go only on editable widgets of the blank row that support key-up. Their
        // registrations are kept so clearNewRowState can remove them once the row is committed.
        if (!fieldReadOnlyFlag && field.equals(newField) && widget instanceof HasKeyUpHandlers) {

            KeyUpHandler handler = new MetadataWidgetKeyEventHandler(field, fieldWidget);

            HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers) widget;
            newFieldHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
        }

        return fieldWidget;

    }

    /**
     * Gets a simple metadata field if it exists. Otherwise, creates it
     * beneath the metadata or collapse field element that is representing
     * this collapsed field.
     * 
     */
    private UIField getField(UIComplexField field, UISimpleFieldDefinition simpleDefinition) {

        UIComplexFieldDefinition complexDefinition = getFieldDefinition();
        CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory,
                                                                  complexDefinition,
                                                                  simpleDefinition);

        UIComplexField parentField = handler.getCollapsedFieldParent(field);

        UIField childField = parentField.getChildren().getField(simpleDefinition.getName());

        if (childField == null) {
            childField = assetFactory.createAssetField(simpleDefinition);

            // Defaults are applied only when the asset has no id yet, so values already saved stay
            // as they are.
            if (getParentAsset().getAsset().getId() == null
                    && childField instanceof UISimpleField) {
                ((UISimpleField) childField).setStringValue(simpleDefinition.getDefaultValue());
            }

            // The child is attached right away, so later lookups for this definition find it and
            // do not create a second one.
            parentField.addField(childField);
        }

        return childField;

    }
    
    /**
     * Value changes follow the same path as non-empty key-ups, so either one can commit the blank
     * row.
     */
    void handleMetadataValueChanged(UIComplexField field, SimpleFieldWidget<?,?,?> widget) {
        handleFieldUpdated(field);
    }

    private void handleKeyUpEvent(UIComplexField field,
                                  SimpleFieldWidget<?, ?, ?> widget,
                                  KeyUpEvent event) {

        // Key event only matters if it originated from the bottom-most 'new row'
        // field set.
        if (!field.equals(newField))
            return;

        String stringValue = widget.getDataTypeWidget().getTextValue();
        // Empty text does nothing, so a keystroke that leaves the field blank does not commit the
        // blank row.
        if (stringValue == null || stringValue.length() <= 0)
            return;

        // We accept the authority of the 'new field', provided its value is
        // non-empty

        handleFieldUpdated(field);
    }

    /**
     * A handler for KeyUp events from a metadata widget.
     * 
     */
    private final class MetadataWidgetKeyEventHandler implements KeyUpHandler {

        private UIComplexField field;
        private SimpleFieldWidget<?, ?, ?> widget;

        public MetadataWidgetKeyEventHandler(UIComplexField field, SimpleFieldWidget<?,?,?> widget) {
            this.field = field;
            this.widget = widget;
        }

        public void onKeyUp(KeyUpEvent event) {
            handleKeyUpEvent(field, widget, event);
        }

    }
    
    @Override
    public void validate(List<AssetValidationMessage> messages, boolean draft) {
        
        SimpleFieldWidget<?,?,?> widget;
        
        // The column loop stops before the delete-button cell. The blank row is skipped,
        // because its field has not been added to the parent yet.
        int newRow = newField == null ? -1 : table.getRow(rowIdentifier.get(newField));
        for (int row = 0; row < table.getRowCount(); row++) {
            if (row == newRow)
                continue;
            for (int column = 0; column < columnFieldDefinitions.size(); column++) {                
                Widget cellWidget = table.getCellWidget(row, column);
                if (!(cellWidget instanceof SimpleFieldWidget))
                    continue;
                widget = (SimpleFieldWidget<?,?,?>) cellWidget;
                if (!widget.isValidValue(draft)) {
                    String name = columnFieldDefinitions.get(column).getDisplayName();
                    String error = widget.getCurrentToolTip();
                    messages.add(new AssetValidationMessage(getParentAsset(), name, widget, error));
                }
            }
        }
        
    }

    @Override
    public void reportMismatchError(MetadataTypeMismatchException mtme) {
        Widget errorWidget = buildMetadataMismatchErrorWidget(mtme);
        container.setWidget(errorWidget);
    }

}
