package com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.CollapsedFieldHandler;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid used to display simple fields grouped together based off of whether or
 * not the simple fields are the <em>immediate</em> children of a collapsed
 * complex field with a maximum count of one, or <em>any level further down</em>
 * (through one or more collapsed complex fields with maximum counts of one) of
 * a collapsed complex field with a maximum count of one.
 * <p/>
 * <p/>
 * This class keeps track of simple field groups and provides methods for adding
 * and removing widgets (build from simple fields) from a sequential row.
 * <p/>
 * <pre>
 *   &lt;simpleFieldTable /&gt;
 * </pre>
 *
 * @see SimpleFieldGroup
 */
public class SimpleFieldTable extends Composite implements HasViewChangeHandlers {
    //-- Instance Fields --//
    private final FlexTableContainer table;
    /**
     * Groups in the order they were found in the definition tree. This order is also the row
     * order: each group owns a block of consecutive table rows, and the blocks are stacked in list
     * order.
     */
    private final List<SimpleFieldGroup> simpleFieldGroups;
    /**
     * Number of table rows each group currently occupies. It must be kept equal to the rows
     * actually in the table, because first-row indexes are computed by summing these counts.
     */
    private final Map<SimpleFieldGroup, Integer> sizeMap;
    private UIComplexFieldDefinition parentFieldDefinition;
    private boolean readOnly;
    private AssetTree.AssetInfo parentAsset;
    private UIComplexField parentField;
    private IUIAssetFactory assetFactory;
    //-- View Messages --//
    private TitleViewMessages messages;
    //-- CSS Style Names --//
    private static final String STYLE_NAME = "content-SimpleFieldTable";
    /**
     * Each cell gets this prefix plus its column index, e.g. the second widget of a row gets
     * "content-SimpleFieldTable-columnCell1".
     */
    private static final String STYLE_CELL_PREFIX = STYLE_NAME + "-columnCell";

    /**
     * Constructs a simple field table containing field groups based off of
     * simple fields that comprise the specified grid definition. This grid only
     * retains simple field groups(s) that are built from simple fields that are
     * either the <em>immediate</em> children of a collapsed complex field with
     * a maximum count of one, or any level further down (through one or more
     * collapsed complex fields with maximum counts of one) of a collapsed
     * complex field with a maximum count of one.
     *
     * @param parentFieldDefinition A grid definition that is used to build all
     *                              of the field widgets.
     * @param readOnly              A boolean that if <code>true</code> indicates that
     *                              all of the built field widgets should be in read only mode
     *                              regardless of their definitions.
     */
    public SimpleFieldTable(UIComplexFieldDefinition parentFieldDefinition,
                            boolean readOnly) {
        assetFactory = new UIAssetFactory();
        messages = TitleViewMessageCache.getMessages();
        this.parentFieldDefinition = parentFieldDefinition;
        this.readOnly = readOnly;
        this.simpleFieldGroups = new ArrayList<SimpleFieldGroup>();
        this.sizeMap = new HashMap<SimpleFieldGroup, Integer>();
        this.table = new FlexTableContainer();
        // Apply styles
        this.table.addStyleName(STYLE_NAME);
        initWidget(this.table);
        // Groups are built here, so they exist before any input is set. They add no rows until
        // setInput is called.
        initialize();
    }

    /*
     * Initialize the table.
     */
    private void initialize() {
        buildSimpleFieldGroups(parentFieldDefinition);
    }

    /*
     * Groups any of the simple fields that are either the <em>immediate
     * </em> children of a collapsed complex field with a maximum count of
     * one, or any level further down (through one or more collapsed complex
     * fields with maximum counts of one) of a collapsed complex field with
     * a maximum count of one. When this method encounters the case shown in
     * the following bullet item, it ignores the edge case and continues
     * processing its children (if any).
     * <ul>
     * <li>
     * <p/>
     * <pre>
     *   &lt;complexField name=&quot;/Organization&quot; maximumCount=&quot;1&quot;&gt;
     *     &lt;simpleField name=&quot;/Organization/BooleanValue&quot; /&gt;     // URI
     *   &lt;/complexField&gt;
     *   &lt;complexField name=&quot;/Markers&quot; maximumCount=&quot;unbounded&quot;&gt;
     *     &lt;complexField name=&quot;/Markers/Mark&quot; maximumCount=&quot;1&quot;&gt;
     *       &lt;complexField name=&quot;/Markers/Mark/Locator&quot; maximumCount=&quot;1&quot; showCollapsed=&quot;true&quot;&gt;
     *         &lt;simpleField name=&quot;/Markers/Mark/Locator/BooleanValue&quot; /&gt;
     *       &lt;/complexField&gt;
     *     &lt;/complexField&gt;
     *   &lt;/complexField&gt;
     * </pre>
     * <p/>
     * The previous URI is found here:
     * <p/>
     * <pre>
     * files/.../mark-2.mpg/Fields/Markers/Mark/Locator/BooleanValue
     * </pre>
     * <p/>
     * </li>
     * </ul>
     *
     * @param definition A simple field grid definition or one of its descendants
     *                   (which are all complex field grid definitions).
     */
    private void buildSimpleFieldGroups(UIComplexFieldDefinition definition) {
        // Walks the children depth first in definition order, so group order matches the order the
        // fields are declared.
        for (UIFieldDefinition child : definition.getChildren()) {
            // Every simple child becomes a group, whether it is an immediate child or was reached
            // through collapsed complex fields.
            if (child instanceof UISimpleFieldDefinition) {
                UISimpleFieldDefinition simpleChild = (UISimpleFieldDefinition) child;
                SimpleFieldGroup group = new SimpleFieldGroup(this, simpleChild,
                        readOnly);
                addSimpleFieldGroup(group);
            } else if (child instanceof UIComplexFieldDefinition) {
                UIComplexFieldDefinition complexChild = (UIComplexFieldDefinition) child;
                // Only a complex child that is both shown collapsed and limited to exactly one
                // occurrence is flattened into this table. Any other complex child, and everything
                // beneath it, contributes no groups here.
                if (complexChild.isShowCollapsed()
                        && complexChild.getMaximumCount() == 1) {
                    buildSimpleFieldGroups(complexChild);
                }
            }
        }
    }

    /*
     * Adds a simple field group to this table.
     */
    private void addSimpleFieldGroup(SimpleFieldGroup group) {
        simpleFieldGroups.add(group);
        // A new group starts with zero rows, so it adds nothing to the first-row index of the
        // groups after it.
        sizeMap.put(group, 0);
    }

    /**
     * Sets the initial input that will be used as input for all simple field
     * groups contained by this table.
     *
     * @param parentAsset The initial parent asset that will be used to
     *                    populate all of the simple field groups contained by this
     *                    table and provide valid input.
     * @param parentField The complex field that will be used to populate all of
     *                    the simple field groups contained by this table and
     *                    provide valid input.
     */
    public void setInput(AssetTree.AssetInfo parentAsset,
                         UIComplexField parentField) {
        // These are stored before the groups are populated, because the getters may be read while
        // the groups fill themselves.
        this.parentAsset = parentAsset;
        this.parentField = parentField;
        for (SimpleFieldGroup fieldGroup : simpleFieldGroups) {
            try {
                // A type mismatch in one group does not stop the remaining groups from being
                // populated.
                setInput(fieldGroup);
            } catch (MetadataTypeMismatchException mtme) {
                // Replace the input with the asset, but clear the parent field
                // so that the following methods don't throw the exception all
                // over again when they try to navigate down
                fieldGroup.setInput(parentAsset, null);
                // Added after the group's input is reset, so the error row goes at the end of that
                // group's block of rows.
                addMismatchErrorRow(fieldGroup, mtme);
            }
        }
    }

    /*
     * Finds the immediate parent (all the way up the chain) of the simple field
     * for the specified field group so that setting it as the input of that
     * field group will populate the simple field with the appropriate field
     * values.
     *
     * @param fieldGroup A simple field group contained by this table.
     */
    private void setInput(SimpleFieldGroup fieldGroup)
            throws MetadataTypeMismatchException {
        // The handler is built from this table's definition and the target simple field's
        // definition. It resolves the complex field that directly holds the target, descending
        // from the table's parent field through collapsed levels.
        UISimpleFieldDefinition targetDefinition = fieldGroup.getFieldDefinition();
        CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory,
                parentFieldDefinition, targetDefinition);
        // May throw MetadataTypeMismatchException when the data found does not match the
        // definition. The public setInput handles that case.
        UIComplexField immediateParentField = handler.getCollapsedFieldParent(parentField);
        fieldGroup.setInput(parentAsset, immediateParentField);
    }

    /**
     * Returns the parent field definition used to build all the field widgets
     * and provide addition structural information for the metadata tree.
     *
     * @return parentFieldDefinition The parent field definition used to build
     * all of the simple field widgets as well as provide additional
     * information (such as name and display name) for the fields when
     * building the metadata tree.
     */
    public UIComplexFieldDefinition getParentFieldDefinition() {
        return this.parentFieldDefinition;
    }

    /**
     * Indicates whether this table is currently displaying in read-only mode or
     * not.
     *
     * @return readOnly A boolean that if <code>true</code> indicates that this
     * table is currently displaying in read only mode.
     */
    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Returns the parent asset that is providing all of the values contained
     * by the simple field widgets.
     *
     * @return parentAsset The parent asset that is providing all of the values
     * contained by the simple field widgets.
     */
    public AssetTree.AssetInfo getParentAsset() {
        return this.parentAsset;
    }

    /**
     * Returns the complex field that is containing all of the immediate simple
     * fields. In the event a simple field is further down (through one or more
     * collapsed complex fields with maximu counts of one) of a collapsed
     * complex field with a maximum count of one, the simple field group
     * containing the simple field will determine the immediate parent field for
     * that simple field and set the input appropriately.
     *
     * @return parentField The complex field that is containing all of the
     * immediate simple fields for the field grid.
     */
    public UIComplexField getParentField() {
        return this.parentField;
    }

    /*
     * Returns the view messages associated with this field table.
     */
    TitleViewMessages getViewMessages() {
        return this.messages;
    }

    /**
     * Refreshes the display of all the simple field groups contained by this
     * table. This method should be called any time the view of one of this
     * table's simple fields changes so as to ensure that all of the simple
     * field groups contained by this table are up-to-date and that any widgets
     * that have an adjusted enable state are updated to have that look and
     * behavior.
     */
    public void refresh() {
        // Allow each specific simple field group to handle its own display
        for (SimpleFieldGroup fieldGroup : simpleFieldGroups) {
            fieldGroup.refresh();
        }
    }

    /**
     * Adds the specified widgets created based off of a single simple field
     * definition to the next row after the currently added widgets for the
     * specified simple field group. If the target simple field group
     * represented by the first parameter is not part of a collapsed chain of
     * simple fields with a maximum count of one, then no row will be added.
     *
     * @param fieldGroup The simple field group used to create the widgets that
     *                   will be added as a row.
     * @param widgets    The array of widgets created from one or more simple
     *                   fields containing one simple field.
     */
    void addRow(SimpleFieldGroup fieldGroup, Widget[] widgets) {
        if (!simpleFieldGroups.contains(fieldGroup)) {
            return;
        }
        // Example: groups A (2 rows), B (3 rows) and C (0 rows). A new row for C goes at index 2 +
        // 3 + 0 = 5.
        int firstRow = getFirstRowIndex(fieldGroup);
        int rowCount = getRowCount(fieldGroup);
        int row = firstRow + rowCount;
        // Add the row to the table
        row = table.insertRow(row);
        // Add the widgets
        int column = 0;
        // Widgets fill columns from 0 in array order. An empty array still inserts an empty row
        // and counts it.
        for (Widget widget : widgets) {
            table.setWidget(row, column, widget);
            // Add the style indicating which column this cell belongs to
            table.getCellFormatter().addStyleName(row, column,
                    STYLE_CELL_PREFIX + column);
            column++;
        }
        // Increment the size of this group
        sizeMap.put(fieldGroup, rowCount + 1);
    }

    /*
     * Adds a row containing an error message indicating a MetadataTypeMismatch
     * has occurred for the specified field.
     */
    void addMismatchErrorRow(SimpleFieldGroup fieldGroup,
                             MetadataTypeMismatchException error) {
        String displayName = error.getFieldDefinition().getDisplayName();
        // Build the widgets
        LabelWidget label = new LabelWidget(messages.simpleFieldNameLabel(displayName));
        label.addStyleName("content-SimpleFieldGroup-fieldLabel");
        Widget errorWidget = buildMetadataMismatchErrorWidget(error);
        addRow(fieldGroup, new Widget[]{label, errorWidget});
    }

    /**
     * Removes the row that contains the specified widget for the specified
     * simple field group. If the widget exists, the first matching widget at
     * the first matching row is removed. If the target simple field group
     * represented by the first parameter is not part of a collapsed chain of
     * simple fields with a maximum count of one, or the widget does not exist,
     * then no row will be removed.
     * <p/>
     * This method is meant to be used to remove a row containing a widget that
     * hosts the screen object representation of a clone of the simple field
     * group.
     *
     * @param fieldGroup The simple field group that is being removed as a row.
     * @param widget     The widget for the simple field group that is being removed
     *                   as a row.
     */
    void removeRow(SimpleFieldGroup fieldGroup, Widget widget) {
        if (!simpleFieldGroups.contains(fieldGroup)) {
            return;
        }
        // Only rows inside this group's block are searched, so a matching widget in another group
        // is never removed.
        int matchingRow = -1;
        int firstRow = getFirstRowIndex(fieldGroup);
        int rowCount = getRowCount(fieldGroup);
        for (int row = firstRow; row < firstRow + rowCount; row++) {
            for (int column = 0; column < table.getCellCount(row); column++) {
                Widget tableWidget = table.getWidget(row, column);
                // A null cell is skipped before equals is called.
                if (tableWidget != null && tableWidget.equals(widget)) {
                    matchingRow = row;
                    break;
                }
            }
        }
        // Remove it if it exists
        if (matchingRow != -1) {
            // Removing the row shifts later groups up by one. Reducing the count keeps their
            // first-row indexes aligned.
            table.removeRow(matchingRow);
            // Decrement the size of this group
            sizeMap.put(fieldGroup, rowCount - 1);
        }
    }

    /**
     * Removes all of the rows added for the specified simple field group so
     * that the simple field group no longer consumes any rows. This method is
     * most useful when the given simple field group will be used to rebuild the
     * rows it consumes by setting its input.
     *
     * @param fieldGroup The simple field group who's values are used to populate
     *                   all of the rows being removed (and will be used to populate any
     *                   future rows as soon as its input is reassigned).
     */
    void removeAllRows(SimpleFieldGroup fieldGroup) {
        if (!simpleFieldGroups.contains(fieldGroup)) {
            return;
        }
        int firstRow = getFirstRowIndex(fieldGroup);
        int rowCount = getRowCount(fieldGroup);
        // Rows are removed from the bottom of the block upwards. Each removal only shifts rows
        // below it, so row + firstRow still points at the intended row.
        for (int row = rowCount - 1; row >= 0; row--) {
            table.removeRow(row + firstRow);
        }
        // Reset the size to 0
        sizeMap.put(fieldGroup, 0);
    }

    /*
     * Returns the size of the specified simple field group. If the group does
     * not exist within this table, then zero will be returned.
     */
    private int getRowCount(SimpleFieldGroup group) {
        Integer size = sizeMap.get(group);
        // A group with no entry counts as zero rows rather than failing.
        return size != null ? size.intValue() : 0;
    }

    /*
     * Returns the index of the first row for the specified simple field group.
     * If the target simple field group represented by the first parameter is
     * not part of a collapsed chain of simple fields with a maximum count of
     * one, or the specified field group does not exist in this table, then
     * <code>-1</code> will be returned.
     */
    private int getFirstRowIndex(SimpleFieldGroup fieldGroup) {
        // Returns -1 for unknown groups. Every caller checks membership first, so -1 is never used
        // as a row index.
        if (!simpleFieldGroups.contains(fieldGroup)) {
            return -1;
        }
        int row = 0;
        // The first row is the sum of the row counts of all groups listed before this one.
        for (SimpleFieldGroup current : simpleFieldGroups) {
            if (current.equals(fieldGroup)) {
                break;
            }
            row += getRowCount(current);
        }
        return row;
    }

    /*
     * Builds a metadata mismatch error widget that indicates a
     * MetadataTypeMismatchException has occurred.
     */
    Widget buildMetadataMismatchErrorWidget(MetadataTypeMismatchException mtme) {
        // Produces a message with the expected type name and the type name actually received.
        String typeName = getFieldTypeName(mtme.getFieldDefinition());
        String receivedTypeName = getFieldTypeName(mtme.getReceivedField());
        String message = messages.metadataTypeMismatchError(typeName,
                receivedTypeName);
        LabelWidget label = new LabelWidget(message);
        label.addStyleName("content-AssetContent-datatypeMismatchLabel");
        return label;
    }

    /*
     * Returns the type name for the given field definition.
     */
    private String getFieldTypeName(UIFieldDefinition fieldDefinition) {
        String name = null;
        // instanceof is false for null, so a null definition yields the unknown type name.
        if (fieldDefinition instanceof UIComplexFieldDefinition) {
            name = messages.complexTypeName();
        } else if (fieldDefinition instanceof UISimpleFieldDefinition) {
            // A simple definition reports its datatype's name, e.g. the name shown in the mismatch
            // message.
            name = ((UISimpleFieldDefinition) fieldDefinition).getDatatype().getName();
        } else {
            name = messages.unknownTypeName();
        }
        return name;
    }

    /*
     * Returns the type name for the given field.
     */
    private String getFieldTypeName(UIField field) {
        String name = null;
        // instanceof is false for null, so a null field yields the unknown type name.
        if (field instanceof UIComplexField) {
            name = messages.complexTypeName();
        } else if (field instanceof UISimpleField) {
            name = ((UISimpleField<?>) field).getDatatype().getName();
        } else {
            name = messages.unknownTypeName();
        }
        return name;
    }

    /**
     * Requests for all simple field groups to gather validation messages
     * resulting from any USER defined validators that should adorn their
     * associated simple field group widgets with error messages. If any of the
     * field widgets within this table had previous validation messages, then
     * those messages will be cleared and updated with the new validation
     * messages (if any) when calling this method.
     *
     * @param messages A list of validation messages that is to be populated
     *                 when this table validates. This method will <em>not</em>
     *                 clear this list before validating; it is assumed that it is
     *                 empty when first passed in.
     * @param draft    Indicates whether or not to re-throw any validation
     *                 exceptions. When <code>true</code>, validation messages
     *                 created for a particular exception and added to the list of
     *                 messages should <em>not</em> be thrown when calling
     *                 validate on a particular metadata widget. When
     *                 <code>false</code>, validation messages should be thrown when
     *                 the matching validate is called.
     */
    public void validate(List<AssetValidationMessage> messages, boolean draft) {
        // Send the validation requests to all of the descendant simple
        // field groups
        for (SimpleFieldGroup fieldGroup : simpleFieldGroups) {
            // Every group appends to the same list. Nothing is cleared here, so messages from all
            // groups accumulate in group order.
            fieldGroup.validate(messages, draft);
        }
    }

    //-- Event Handling --//
    // @see HasViewChangeHandlers#addViewChangeHandler(ViewChangeHandler)
    @Override
    public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler) {
        return addHandler(handler, ViewChangeEvent.getType());
    }

    /*
     * Fires a view change for this widget.
     */
    protected void fireViewChangeEvent() {
        // Listeners registered through addViewChangeHandler receive this event.
        fireEvent(new ViewChangeEvent());
    }

}
