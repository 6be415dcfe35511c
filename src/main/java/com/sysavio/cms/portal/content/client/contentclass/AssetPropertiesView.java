/*
 * Edits the properties of one content class asset selected in a tree. refresh makes an asset and
 * its tree item current and loads their values into the fields. The field handlers then write
 * edits straight back into that current asset. Toggling Enabled also enables or disables the
 * item's tree widget and reports the change to the controller. Occurrence boxes accept blank,
 * meaning 0, or a non-negative whole number; any other text marks the box and leaves the asset as
 * it was.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.widget.AssetTreeItemWidget;

/**
 * Asset tab of the content class metadata view: the properties of the asset selected in the tree
 * (enabled, occurrences, batch occurrences, file settings). Changes go straight into the asset;
 * enabling or disabling it also updates its tree item and tells the controller.
 */
public class AssetPropertiesView extends Composite {

	private static final String ERROR_STYLE = "WidgetValidationError";

	private UIContentClass contentClass;
	private IAssetPropertiesController controller;
	private UIContentClassAsset currentAsset;
	private TreeItem currentItem;

	private final Label lblName = new Label();
	private final Label lblPath = new Label();
	private final CheckBox cbEnabled = new CheckBox();
	private final TextBox txtMin = new TextBox();
	private final TextBox txtMax = new TextBox();
	private final TextBox txtBatchMin = new TextBox();
	private final TextBox txtBatchMax = new TextBox();
	private final CheckBox cbRequiresFile = new CheckBox();
	private final CheckBox cbHideFileView = new CheckBox();

	public AssetPropertiesView(UIContentClass contentClass) {
		this.contentClass = contentClass;

		FlexTable table = new FlexTable();
		table.addStyleName("FormPanel");
		table.addStyleName("FormFieldTable");
		// addRow returns the next free row, so the labels appear in the order of these calls.
		int row = 0;
		row = addRow(table, row, "Asset", lblName);
		row = addRow(table, row, "Path", lblPath);
		row = addRow(table, row, "Enabled", cbEnabled);
		row = addRow(table, row, "Min Occurrence", txtMin);
		row = addRow(table, row, "Max Occurrence", txtMax);
		row = addRow(table, row, "Batch Min Occurrence", txtBatchMin);
		row = addRow(table, row, "Batch Max Occurrence", txtBatchMax);
		row = addRow(table, row, "Requires File", cbRequiresFile);
		addRow(table, row, "Hide File View", cbHideFileView);

		cbEnabled.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// A null checkbox value counts as unchecked.
				setAssetEnabled(Boolean.TRUE.equals(event.getValue()));
			}
		});
		cbRequiresFile.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (currentAsset != null) {
					currentAsset.setRequiresFile(Boolean.TRUE.equals(event.getValue()));
				}
			}
		});
		cbHideFileView.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (currentAsset != null) {
					currentAsset.setHideFileView(Boolean.TRUE.equals(event.getValue()));
				}
			}
		});
		// Each occurrence box shares the parse and check logic and differs only in which asset
		// setter gets the value.
		txtMin.addValueChangeHandler(new OccurrenceHandler() {
			void set(UIContentClassAsset asset, int value) { asset.setMin(value); }
		});
		txtMax.addValueChangeHandler(new OccurrenceHandler() {
			void set(UIContentClassAsset asset, int value) { asset.setMax(value); }
		});
		txtBatchMin.addValueChangeHandler(new OccurrenceHandler() {
			void set(UIContentClassAsset asset, int value) { asset.setBatchMin(value); }
		});
		txtBatchMax.addValueChangeHandler(new OccurrenceHandler() {
			void set(UIContentClassAsset asset, int value) { asset.setBatchMax(value); }
		});

		initWidget(table);
		addStyleName("AssetPropertiesView");
	}

	private static int addRow(FlexTable table, int row, String label, Widget widget) {
		table.setWidget(row, 0, new Label(label));
		table.setWidget(row, 1, widget);
		return row + 1;
	}

	public void setController(IAssetPropertiesController controller) {
		this.controller = controller;
	}

	public void setContentClass(UIContentClass contentClass) {
		this.contentClass = contentClass;
	}

	public UIContentClassAsset getCurrentAsset() {
		return currentAsset;
	}

	/**
	 * Shows the asset of the selected tree item. The root asset cannot be disabled, so its Enabled
	 * box is read only.
	 */
	public void refresh(UIContentClassAsset asset, TreeItem item) {
		// Stored before the null check, so refresh(null, …) makes every handler ignore later edits
		// while the fields keep their old text.
		currentAsset = asset;
		currentItem = item;
		if (asset == null) {
			return;
		}
		// Compared by identity; with no content class set, no asset is treated as root.
		boolean isRoot = contentClass != null && contentClass.getRootAsset() == asset;

		lblName.setText(asset.getDisplayName());
		lblPath.setText(asset.getPath());
		// These setValue calls fire no value-change events, so loading an asset does not write
		// back into it.
		cbEnabled.setValue(!asset.isDisabled());
		cbEnabled.setEnabled(!isRoot);
		showOccurrence(txtMin, asset.getMin());
		showOccurrence(txtMax, asset.getMax());
		showOccurrence(txtBatchMin, asset.getBatchMin());
		showOccurrence(txtBatchMax, asset.getBatchMax());
		cbRequiresFile.setValue(asset.isRequiresFile());
		cbHideFileView.setValue(asset.isHideFileView());

		// The controller is told the asset's state on every refresh, not only when it changes.
		if (controller != null) {
			if (asset.isDisabled()) {
				controller.onDisableAsset(asset);
			} else {
				controller.onEnableAsset(asset);
			}
		}
	}

	private static void showOccurrence(TextBox box, int value) {
		box.removeStyleName(ERROR_STYLE);
		// 0 is the unset value of the asset
		box.setValue(value == 0 ? "" : String.valueOf(value));
	}

	private void setAssetEnabled(boolean enabled) {
		if (currentAsset == null) {
			return;
		}
		currentAsset.setDisabled(!enabled);
		// The tree widget is updated only when the item holds an AssetTreeItemWidget; the asset
		// flag and the controller are updated in either case.
		if (currentItem != null && currentItem.getWidget() instanceof AssetTreeItemWidget) {
			AssetTreeItemWidget itemWidget = (AssetTreeItemWidget) currentItem.getWidget();
			if (enabled) {
				itemWidget.enable();
			} else {
				itemWidget.disable();
			}
		}
		if (controller != null) {
			if (enabled) {
				controller.onEnableAsset(currentAsset);
			} else {
				controller.onDisableAsset(currentAsset);
			}
		}
	}

	/**
	 * Blank stores 0 (unset); else the text must be a whole number of at least 0, or the box is
	 * marked and the asset left unchanged.
	 */
	private abstract class OccurrenceHandler implements ValueChangeHandler<String> {

		abstract void set(UIContentClassAsset asset, int value);

		@Override
		public void onValueChange(ValueChangeEvent<String> event) {
			// The cast holds because this handler is only added to TextBoxes.
			TextBox box = (TextBox) event.getSource();
			if (currentAsset == null) {
				return;
			}
			String text = event.getValue() == null ? "" : event.getValue().trim();
			int value = 0;
			if (text.length() > 0) {
				try {
					value = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					// Non-numeric text is turned into -1 so it takes the same error path as a
					// negative number: "abc" and "-2" both mark the box, while "5" stores 5.
					value = -1;
				}
				if (value < 0) {
					box.addStyleName(ERROR_STYLE);
					return;
				}
			}
			// The mark is cleared before storing, so a box fixed after an error returns to normal.
			box.removeStyleName(ERROR_STYLE);
			set(currentAsset, value);
		}
	}
}
