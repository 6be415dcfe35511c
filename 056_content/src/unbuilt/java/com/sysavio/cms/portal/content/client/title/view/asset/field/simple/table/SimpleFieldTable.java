package com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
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
 * A table widget that displays simple (non-complex) fields grouped by their parent complex field.
 */

public class SimpleFieldTable extends Composite {
	/** The table widget that gets the simple field groups displayed on it. */
	private final FlexTableContainer table;
	
	/** The simple field groups. */
	private final List<SimpleFieldGroup> simpleFieldGroups;
	
	/** A map between simple field groups and the number of rows each group takes up. */
	private final Map<SimpleFieldGroup, Integer> sizeMap;
	
	/** The parent complex field definition. */
	private UIComplexFieldDefinition parentFieldDefinition;
	
	/** Whether this field table view is read only or not. */ 
	private boolean readOnly;
	
	/** The parent asset of the complex field. */
	private AssetTree.AssetInfo parentAsset;
	
	/** The parent complex field. */
	private UIComplexField parentField;
    
	/** The asset factory. */
	private IUIAssetFactory assetFactory = new UIAssetFactory();
	
	/**
	 * The set of messages used by this view.
	 */
	private TitleViewMessages messages;
	
	// -------------------------------------
	// Constructors
	// -------------------------------------
	
	/**
	 * Constructor.
	 * @param parentFieldDefinition the parent complex field definition to use.
	 * @param readOnly the read-only flag to set.
	 */
	public SimpleFieldTable(UIComplexFieldDefinition parentFieldDefinition, boolean readOnly) {
		// The definition and read-only flag must be set before initialize() runs, because building
		// the groups reads both.
		this.parentFieldDefinition = parentFieldDefinition;
		this.readOnly = readOnly;
		simpleFieldGroups = new ArrayList<SimpleFieldGroup>();
		sizeMap = new HashMap<SimpleFieldGroup, Integer>();
		messages = (TitleViewMessages)GWT.create(TitleViewMessages.class);
		table = new FlexTableContainer();
		// The flex table is the composite's root widget, so every row added below shows up
		// directly in this view.
		initWidget(table);
		initialize();
	}
	
	// -------------------------------------
	// View Building Methods
	// -------------------------------------
	
	/**
	 * Initializes this view.
	 */
	private void initialize() {
		// Groups are built once, from the definition. Later calls to setInput only rebind fields
		// to these existing groups.
		buildSimpleFieldGroups(parentFieldDefinition);
	}
		
	/**
	 * Constructs the simple field groups for this simple field table.
	 * @param definition the parent complex field definition to build the simple field
	 * groups from.
	 */
	private void buildSimpleFieldGroups(UIComplexFieldDefinition definition) {
		// Group order follows the definition's child order, and that order fixes the order of the
		// row ranges in the table.
		for (UIFieldDefinition child: definition.getChildren()) {
			if(child instanceof UISimpleFieldDefinition) {
				UISimpleFieldDefinition simpleChild = (UISimpleFieldDefinition)child;
				SimpleFieldGroup group = new SimpleFieldGroup(this, simpleChild, readOnly);
				addSimpleFieldGroup(group);
			} else if(child instanceof UIComplexFieldDefinition) {
				UIComplexFieldDefinition complexChild = (UIComplexFieldDefinition)child;
				// Only collapsed complex children that allow at most one instance are flattened
				// into this table, recursively. Any other complex child gets no group here and
				// adds no rows.
				if(complexChild.isShowCollapsed() && complexChild.getMaximumCount() == 1) {
					buildSimpleFieldGroups(complexChild);
				}
			}
		}
	}
	
	/**
	 * Adds a simple field group to the field table display.
	 * @param group the simple field group to add.
	 */
	private void addSimpleFieldGroup(SimpleFieldGroup group) {
		// Every group starts with zero rows. Its rows come later through addRow as the group fills
		// in.
		simpleFieldGroups.add(group);
		sizeMap.put(group, 0);
	}
	
	/**
	 * Sets the parent asset and parent field to use for this simple field table.
	 * @param parentAsset the parent asset to set.
	 * @param parentField the parent field to set. This field must be a field from
	 * the parent asset.
	 */
	public void setInput(AssetTree.AssetInfo parentAsset, UIComplexField parentField) {
		// These must be stored before the loop, since the per-group setInput reads parentAsset and
		// parentField.
		this.parentAsset = parentAsset;
		this.parentField = parentField;
		for(SimpleFieldGroup fieldGroup: simpleFieldGroups) {
			try {
				// A type mismatch on one group does not stop the others from being bound.
				setInput(fieldGroup);
			} catch(MetadataTypeMismatchException mismatch) {
				// The mismatching group gets no field. An error row is added inside that group's
				// own row range in its place.
				fieldGroup.setInput(parentAsset, null);
				addMismatchErrorRow(fieldGroup, mismatch);
			}
		}
	}
	
	/**
	 * Sets the parent asset and parent field to use for the given
	 * simple field group. The field assigned to the group is determined in this method.
	 * @param fieldGroup the field group to set the parent asset and field for.
	 * @throws MetadataTypeMismatchException if the field of the simple field group is
	 * not of the expected type.
	 */
	private void setInput(SimpleFieldGroup fieldGroup) throws MetadataTypeMismatchException {
		UISimpleFieldDefinition targetDefinition = fieldGroup.getFieldDefinition();
		// The handler walks from the table's parent field down to the complex field that directly
		// holds the target simple field. That field may sit inside flattened single-instance
		// children.
		CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory, parentFieldDefinition, targetDefinition);
		UIComplexField immediateParentField = handler.getCollapsedFieldParent(parentField);
		fieldGroup.setInput(parentAsset, immediateParentField);
	}
	
	// -------------------------------------
	// Public Access Methods
	// -------------------------------------
	
	/**
	 * Returns the parent complex field definition for this table.
	 * @return the parent complex field definition.
	 */
	public UIComplexFieldDefinition getParentFieldDefinition() {
		return parentFieldDefinition;
	}
	
	/**
	 * Returns whether this table is read-only or not.
	 * @return <code>true</code> if this table is read-only; <code>false</code> if
	 * this table is not.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Returns the parent asset for this table. This method can return <code>null</code>
	 * if there is no parent asset set.
	 * @return the parent asset, or <code>null</code> if there is no parent asset
	 * assigned.
	 */
	public AssetTree.AssetInfo getParentAsset() {
		return parentAsset;
	}
	
	/**
	 * Returns the parent complex field for this table. This method can return
	 * <code>null</code> if there is no parent field assigned.
	 * @return the parent complex field, or <code>null</code> if there is no parent
	 * field assigned.
	 */
	public UIComplexField getParentField() {
		return parentField;
	}
	
	// -------------------------------------
	// Package Access Methods
	// -------------------------------------
	
	/**
	 * Returns the set of messages used by this view.
	 * @return the view messages.
	 */
	TitleViewMessages getViewMessages() {
		return messages;
	}
	
	/**
	 * Refreshes the simple fields contained in this table to make sure that 
	 * the widgets are in line with any state changes that the source field might
	 * have gone through.
	 */
	public void refresh() {
		for(SimpleFieldGroup fieldGroup: simpleFieldGroups) {
			fieldGroup.refresh();
		}
	}
	
	/**
	 * Adds a new row to the field table display immediately following any
	 * existing rows for the given simple field group.
	 * @param fieldGroup the simple field group to add the row to.
	 * @param widgets the widgets (one per cell) to add to the row.
	 */
	void addRow(SimpleFieldGroup fieldGroup, Widget[] widgets) {
		// make sure that the given field group is contained in this table
		if(!simpleFieldGroups.contains(fieldGroup)) return;
	
		// find the last row of the rows for the field table
		int firstRow = getFirstRowIndex(fieldGroup);
		// Groups own contiguous rows in list order, so a new row goes just past this group's last
		// row. For example, with sizes 2, 0 and 3, appending to the second group inserts at row 2.
		int rowCount = getRowCount(fieldGroup);
		int row = firstRow + rowCount;
		
		// add the new row
		row = table.insertRow(row);
		// Widgets fill cells left to right, one per column, starting at column 0.
		int column = 0;
		for(Widget widget: widgets) {
			table.setWidget(row, column++, widget);
		}

		// update the map to reflect the new size of the given simple field group
		sizeMap.put(fieldGroup, rowCount + 1);
	}
		
	/**
	 * Adds a row indicating the given error to the field table display.
	 * @param fieldGroup the simple field group to add the row to.
	 * @param error the metadata mismatch error to display.
	 */
	void addMismatchErrorRow(SimpleFieldGroup fieldGroup, MetadataTypeMismatchException error) {
		// The label uses the expected definition's display name, so the row reads like a normal
		// field row.
		String displayName = error.getFieldDefinition().getDisplayName();
		LabelWidget label = new LabelWidget(messages.simpleFieldNameLabel(displayName));
		Widget errorWidget = buildMetadataMismatchErrorWidget(error);
		addRow(fieldGroup, new Widget[] { label, errorWidget });
	}
	
	/**
	 * Removes a row from the field table display.
	 * @param fieldGroup the simple field group to remove the row from.
	 * @param widget a widget to use to match against the row. When any of the widgets on
	 * a row are equal to this given widget (as determined by a call to Object#equals)
	 * the row is removed from the table. If no row is found with a matching widget
	 * then no row is removed.
	 */
	void removeRow(SimpleFieldGroup fieldGroup, Widget widget) {
		// make sure that the given field group is contained in this table
		if(!simpleFieldGroups.contains(fieldGroup)) return;
		
		// find the row that contains the given widget
		int matchingRow = -1;
		int firstRow = getFirstRowIndex(fieldGroup);
		int rowCount = getRowCount(fieldGroup);
		// iterate through each row for the given field group, looking for the match
		for(int row = firstRow; row < (firstRow + rowCount); row++) {
			// The search stays inside this group's rows, so a matching widget in another group is
			// never removed.
			for(int column = 0; column < table.getCellCount(row); column++) {
				Widget tableWidget = table.getWidget(row, column);
				if(tableWidget != null && tableWidget.equals(widget)) {
					matchingRow = row;
					break;
				}
			}
		}
		
		// if a match was found then delete the corresponding row
		if(matchingRow != -1) {
			table.removeRow(matchingRow);
			
			// decrement the size of the row count for the given field group
			sizeMap.put(fieldGroup, rowCount - 1);
		}
	}
	
	/**
	 * Removes all rows for the given simple field group.
	 * @param fieldGroup the simple field group to remove the rows from.
	 */
	void removeAllRows(SimpleFieldGroup fieldGroup) {
		// make sure that the given simple field group is contained in this table
		if(!simpleFieldGroups.contains(fieldGroup)) return;
		
		int firstRow = getFirstRowIndex(fieldGroup);
		int rowCount = getRowCount(fieldGroup);
		// Rows are removed from the bottom up, so each index still points at one of this group's
		// rows when its turn comes.
		for(int row = rowCount - 1; row >= 0; row--) {
			table.removeRow(row + firstRow);
		}
		// Resetting to zero makes later groups start again right after the groups before them.
		sizeMap.put(fieldGroup, 0);
	}
	
	/**
	 * Returns the initial row index within this table view for the given simple
	 * field group.
	 * @param fieldGroup the simple field group to return the initial row index for.
	 * @return the initial row index for the given simple field group, or <code>-1</code> if
	 * the given simple field group is not assigned to this table.
	 */
	private int getFirstRowIndex(SimpleFieldGroup fieldGroup) {
		// Groups are matched with equals here and through the HashMap in sizeMap, so both rely on
		// the group's equals and hashCode agreeing.
		if(!simpleFieldGroups.contains(fieldGroup)) {
			return -1;
		}
		int row = 0;
		for(SimpleFieldGroup current: simpleFieldGroups) {
			if(current.equals(fieldGroup)) {
				break;
			}
			// The first row is the sum of the sizes of all earlier groups. For example, sizes 2
			// and 3 ahead of a group put its first row at 5.
			row += getRowCount(current);
		}
		return row;
	}
	
	/**
	 * Returns the number of rows the given simple field group contributes
	 * to this table instance.
	 * @param group the simple field group to return the number of rows to 
	 * display for.
	 * @return the number of rows the simple field group contributes to this
	 * table instance.
	 */
	private int getRowCount(SimpleFieldGroup group) {
		Integer size = sizeMap.get(group);
		// A group missing from the map counts as zero rows rather than failing.
		return (size != null) ? size.intValue() : 0;
	}
		
	/**
	 * Builds a widget that displays an error indicating that the metadata
	 * type of the field does not match the stored field type for the associated
	 * metadata field definition.
	 * @param error the metadata mismatch error to use to create the widget.
	 * @return a widget that displays the given error.
	 */
	Widget buildMetadataMismatchErrorWidget(MetadataTypeMismatchException error) {
		// The expected type comes from the definition, and the received type from the field
		// actually found.
		String typeName = getFieldTypeName(error.getFieldDefinition());
		String receivedTypeName = getFieldTypeName(error.getReceivedField());
		String message = messages.metadataTypeMismatchError(typeName, receivedTypeName);
		LabelWidget label = new LabelWidget(message);
		label.addStyleName("fieldLabel-datatypeError");
		return label;
	}
	
	/**
	 * Returns a string representing the field type of the given field definition.
	 * @param fieldDefinition the field definition to return the field type for.
	 * @return a String describing the field type of the given field definition.
	 */
	private String getFieldTypeName(UIFieldDefinition fieldDefinition) {
		String name = null;
		// The complex check runs first. Any definition that is neither complex nor simple is shown
		// with the unknown-type message.
		if(fieldDefinition instanceof UIComplexFieldDefinition) {
			name = messages.complexTypeName();
		} else if(fieldDefinition instanceof UISimpleFieldDefinition) {
			name = ((UISimpleFieldDefinition)fieldDefinition).getDatatype().getName();
		} else {
			name = messages.unknownTypeName();
		}
		return name;
	}
	
	/**
	 * Returns a string representing the type of the given field.
	 * @param field the field to return the name for.
	 * @return a String describing the type of the given field.
	 */
	private String getFieldTypeName(UIField field) {
		String name = null;
		// This is the same mapping as the definition overload, but applied to the received field,
		// so both sides of the message use matching names.
		if(field instanceof UIComplexField) {
			name = messages.complexTypeName();
		} else if(field instanceof UISimpleField) {
			name = ((UISimpleField<?>)field).getDatatype().getName();
		} else {
			name = messages.unknownTypeName();
		}
		return name;
	}
	
	/**
	 * Validates each simple field widget of this table.
	 * @param messages the list containing the validation messages to add to.
	 */
	public void validate(List<AssetValidationMessage> messages) {
		// Each group appends to the shared list. Nothing here clears it, so the caller owns its
		// contents.
		for(SimpleFieldGroup fieldGroup: simpleFieldGroups) {
			fieldGroup.validate(messages);
		}
	}
}
