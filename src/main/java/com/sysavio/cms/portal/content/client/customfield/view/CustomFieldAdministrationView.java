/*
 * Builds the custom field admin screen. It loads the asset tree from the service, and selecting a
 * tree item makes that asset current and redraws its groups as tables of input widgets. Each
 * widget's handler writes straight into the group and field objects of currentAsset, so adding or
 * locally removing items only changes that model and calls showAsset to rebuild the panel. Save
 * first checks for blanks locally, then asks the service about each new field in turn before
 * saving all groups, and reloads the tree on success. A stored item leaves the model only after
 * the server confirms its deletion.
 */
package com.sysavio.cms.portal.content.client.customfield.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.customfield.enums.FieldTypeOptionsEnum;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomField;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAsset;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAssetTree;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldGroup;
import com.sysavio.cms.portal.content.client.customfield.rpc.ICustomFieldViewService;
import com.sysavio.cms.portal.content.client.customfield.rpc.ICustomFieldViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom field administration: the package and series asset trees on the left; on the right the
 * custom field groups of the selected asset, each with its fields, which the user edits, adds to
 * and deletes. Save sends the asset's groups to the server; deleting a stored field or group
 * deletes it on the server at once.
 */
public class CustomFieldAdministrationView extends Composite {

	/**
	 * Order matters. Index 0 is the data type a new field starts with, and the list box shows the
	 * types in this order. Matching against a field's stored type ignores case.
	 */
	private static final String[] DATA_TYPES = { "String", "Integer", "Float", "Boolean", "Date", "Time" };
	/**
	 * Added by showError and removed by showInfo, so one label serves both kinds of message.
	 */
	private static final String ERROR_STYLE = "WidgetValidationError";

	/**
	 * GWT.create produces the client proxy for the RPC interface; every server call of this view
	 * goes through it.
	 */
	private final ICustomFieldViewServiceAsync service = GWT.create(ICustomFieldViewService.class);
	private final BusyIndicator busyIndicator = new BusyIndicator();

	private final Tree tree = new Tree();
	private final SimplePanel groupsPanel = new SimplePanel();
	private final Label messageLabel = new Label();
	private final Button btnAddGroup = new Button("Add Group");
	private final Button btnSave = new Button("Save");
	/**
	 * Fixed once from the authorization check at construction. Every edit control is enabled only
	 * when this is true as well.
	 */
	private final boolean isEditable;
	/**
	 * Set by each tree selection and read by add, delete and save. It is null until the first
	 * selection. The add and save buttons stay disabled until showAsset has set it.
	 */
	private UICustomFieldAsset currentAsset;

	public CustomFieldAdministrationView() {
		isEditable = ClientAuthorizationManager.isAuthorized(new String[] {
				"ContentClassManagement_View", "ContentClassManagement_Modify" });

		// Both buttons start disabled and only showAsset enables them. Their handlers can
		// therefore rely on currentAsset being set.
		btnAddGroup.setEnabled(false);
		btnAddGroup.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				addGroup();
			}
		});
		btnSave.setEnabled(false);
		btnSave.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				save();
			}
		});
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {
				// The cast holds because createTreeItem stores the asset as every item's user
				// object.
				showAsset((UICustomFieldAsset) event.getSelectedItem().getUserObject());
			}
		});

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.addStyleName("ButtonPanel");
		buttonPanel.add(btnAddGroup);
		buttonPanel.add(btnSave);

		VerticalPanel right = new VerticalPanel();
		right.add(groupsPanel);
		right.add(buttonPanel);

		HorizontalPanel hp = new HorizontalPanel();
		hp.add(tree);
		hp.add(right);

		messageLabel.setVisible(false);
		VerticalPanel root = new VerticalPanel();
		root.addStyleName("CustomFieldAdministrationView");
		root.add(messageLabel);
		root.add(hp);
		initWidget(root);

		// The tree fills asynchronously after the widget is built; until the callback runs it is
		// empty.
		loadTree();
	}

	private void loadTree() {
		busyIndicator.center();
		service.getUIAssetTree(new NeptuneAsyncCallback<UICustomFieldAssetTree>() {
			@Override
			public void onNeptuneSuccess(UICustomFieldAssetTree result) {
				busyIndicator.hide();
				// Clearing first lets the tree be reloaded after a save without duplicating the
				// root items.
				tree.clear();
				// Either root may be missing from the result; only the ones present are added.
				if (result.getPkgAsset() != null) {
					tree.addItem(createTreeItem(result.getPkgAsset()));
				}
				if (result.getSeriesAsset() != null) {
					tree.addItem(createTreeItem(result.getSeriesAsset()));
				}
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				showError(caught.getMessage());
			}
		});
	}

	/**
	 * Recursively builds an item for the asset and for all of its descendants. The asset is
	 * attached as the item's user object so that selection can return it.
	 */
	private TreeItem createTreeItem(UICustomFieldAsset asset) {
		TreeItem item = new TreeItem();
		item.setText(asset.getDisplayName());
		item.setUserObject(asset);
		if (asset.getAssetList() != null) {
			for (UICustomFieldAsset child : asset.getAssetList()) {
				item.addItem(createTreeItem(child));
			}
		}
		return item;
	}

	private void showAsset(UICustomFieldAsset asset) {
		clearMessage();
		currentAsset = asset;
		// the virtual roots hold no groups of their own
		boolean editable = isEditable && asset != null && asset.getAssetPath() != null && !asset.isDisabled();
		// Both buttons follow the same flag. A disabled asset or a root without a path can
		// therefore neither add groups nor save.
		btnAddGroup.setEnabled(editable);
		btnSave.setEnabled(editable);
		// The whole panel is rebuilt from the model on every call; this is how each add or local
		// removal becomes visible. Edits survive the rebuild because the handlers have already
		// written them into the model objects.
		VerticalPanel vp = new VerticalPanel();
		if (asset != null && asset.getGroupList() != null) {
			for (UICustomFieldGroup group : asset.getGroupList()) {
				vp.add(createGroupPanel(group, editable));
			}
		}
		if (vp.getWidgetCount() == 0) {
			vp.add(new Label("No custom fields"));
		}
		groupsPanel.setWidget(vp);
	}

	private VerticalPanel createGroupPanel(final UICustomFieldGroup group, final boolean editable) {
		VerticalPanel panel = new VerticalPanel();
		panel.addStyleName("CustomFieldGroup");

		HorizontalPanel header = new HorizontalPanel();
		header.add(new Label("Group"));
		final TextBox txtGroupName = new TextBox();
		txtGroupName.setValue(group.getDisplayName());
		txtGroupName.setEnabled(editable);
		// Copies the display name into the group. A group with no name or no stored id also gets a
		// derived internal name: "My Group 1" becomes "MyGroup1". A stored group that has a name
		// keeps it.
		txtGroupName.addValueChangeHandler(event -> {
			group.setDisplayName(event.getValue());
			if (group.getName() == null || group.getId() == null || group.getId() == 0L) {
				group.setName(toName(event.getValue()));
			}
		});
		header.add(txtGroupName);
		Button btnAddField = new Button("Add Field");
		btnAddField.setEnabled(editable);
		btnAddField.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				UICustomField field = new UICustomField();
				// An id of 0 marks the field as unsaved. Its name and data type therefore stay
				// editable, and save will check it with the server.
				field.setId(0L);
				field.setDataType(DATA_TYPES[0]);
				field.setFieldType(FieldTypeOptionsEnum.TEXT_BOX.getId());
				field.setGroup(group);
				group.getFieldList().add(field);
				// Redraws the view so the new row appears, taking its default values from the
				// field just added.
				showAsset(currentAsset);
			}
		});
		header.add(btnAddField);
		Button btnDeleteGroup = new Button("Delete Group");
		btnDeleteGroup.setEnabled(editable);
		btnDeleteGroup.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				deleteGroup(group);
			}
		});
		header.add(btnDeleteGroup);
		panel.add(header);

		FlexTable table = new FlexTable();
		table.addStyleName("portletTable");
		String[] headings = { "Name", "Display Name", "Data Type", "Field Type", "Multi Value", "Job Parameter",
				"Job Schedule Parameter", "" };
		// Row 0 holds the headings and field rows start at 1. The empty last heading sits above
		// the delete buttons.
		for (int i = 0; i < headings.length; i++) {
			table.setWidget(0, i, new Label(headings[i]));
			table.getCellFormatter().setStyleName(0, i, "portlet-tableHeader");
		}
		int row = 1;
		for (final UICustomField field : group.getFieldList()) {
			// Same rule as for groups: a null or 0 id means not yet stored.
			boolean stored = field.getId() != null && field.getId() != 0L;

			final TextBox txtName = new TextBox();
			txtName.setValue(field.getName());
			// a stored field keeps its name: titles hold values under it
			txtName.setEnabled(editable && !stored);
			// The name is stored trimmed; a null value stays null.
			txtName.addValueChangeHandler(event -> field.setName(event.getValue() == null ? null : event.getValue().trim()));

			final TextBox txtDisplayName = new TextBox();
			txtDisplayName.setValue(field.getDisplayName());
			txtDisplayName.setEnabled(editable);
			txtDisplayName.addValueChangeHandler(event -> field.setDisplayName(event.getValue()));

			final ListBox listDataType = new ListBox();
			// If the field's type matches none of the entries, no item is selected explicitly. The
			// field keeps its own value until the user changes the selection.
			for (String type : DATA_TYPES) {
				listDataType.addItem(type);
				if (type.equalsIgnoreCase(field.getDataType())) {
					listDataType.setSelectedIndex(listDataType.getItemCount() - 1);
				}
			}
			listDataType.setEnabled(editable && !stored);
			// The items were added without separate values, so getValue returns the item text,
			// such as "Integer".
			listDataType.addChangeHandler(event -> field.setDataType(listDataType.getValue(listDataType.getSelectedIndex())));

			final ListBox listFieldType = new ListBox();
			for (FieldTypeOptionsEnum option : FieldTypeOptionsEnum.values()) {
				// The item text is the enum constant's name and its value is the id as a string,
				// which the change handler parses back to an int.
				listFieldType.addItem(option.name(), String.valueOf(option.getId()));
				if (option.getId() == field.getFieldType()) {
					listFieldType.setSelectedIndex(listFieldType.getItemCount() - 1);
				}
			}
			listFieldType.setEnabled(editable);
			listFieldType.addChangeHandler(event -> field.setFieldType(
					Integer.parseInt(listFieldType.getValue(listFieldType.getSelectedIndex()))));

			CheckBox cbMulti = new CheckBox();
			cbMulti.setValue(field.isMultiValue());
			cbMulti.setEnabled(editable);
			// Boolean.TRUE.equals maps a null value to false.
			cbMulti.addValueChangeHandler(event -> field.setMultiValue(Boolean.TRUE.equals(event.getValue())));
			CheckBox cbJob = new CheckBox();
			cbJob.setValue(field.isJobParameter());
			cbJob.setEnabled(editable);
			cbJob.addValueChangeHandler(event -> field.setJobParameter(Boolean.TRUE.equals(event.getValue())));
			CheckBox cbJobSchedule = new CheckBox();
			cbJobSchedule.setValue(field.isJobScheduleParameter());
			cbJobSchedule.setEnabled(editable);
			cbJobSchedule.addValueChangeHandler(event -> field.setJobScheduleParameter(Boolean.TRUE.equals(event.getValue())));

			Button btnDelete = new Button("Delete");
			btnDelete.setEnabled(editable);
			btnDelete.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					deleteField(group, field);
				}
			});

			// The column order must match the headings array above.
			table.setWidget(row, 0, txtName);
			table.setWidget(row, 1, txtDisplayName);
			table.setWidget(row, 2, listDataType);
			table.setWidget(row, 3, listFieldType);
			table.setWidget(row, 4, cbMulti);
			table.setWidget(row, 5, cbJob);
			table.setWidget(row, 6, cbJobSchedule);
			table.setWidget(row, 7, btnDelete);
			row++;
		}
		panel.add(table);
		return panel;
	}

	private void addGroup() {
		// Reachable only while the add button is enabled, so currentAsset is set and has a path.
		// The group has id 0 and gets its name once the user enters a display name.
		UICustomFieldGroup group = new UICustomFieldGroup();
		group.setId(0L);
		group.setAssetPath(currentAsset.getAssetPath());
		currentAsset.addGroup(group);
		showAsset(currentAsset);
	}

	private void deleteGroup(final UICustomFieldGroup group) {
		// Groups are confirmed before deletion even when unsaved, because deleting one also drops
		// all of its fields.
		if (!Window.confirm("Delete the group '" + group.getDisplayName() + "' and all its fields?")) {
			return;
		}
		// An unsaved group exists only in the model, so it is removed without a server call.
		if (group.getId() == null || group.getId() == 0L) {
			currentAsset.getGroupList().remove(group);
			showAsset(currentAsset);
			return;
		}
		busyIndicator.center();
		// The group leaves the model only after the server succeeds; on failure it stays shown and
		// an error appears.
		service.deleteCustomFieldGroup(group, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				busyIndicator.hide();
				currentAsset.getGroupList().remove(group);
				showAsset(currentAsset);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				showError(caught.getMessage());
			}
		});
	}

	private void deleteField(final UICustomFieldGroup group, final UICustomField field) {
		// Unsaved fields are removed at once without confirmation, unlike groups.
		if (field.getId() == null || field.getId() == 0L) {
			group.getFieldList().remove(field);
			showAsset(currentAsset);
			return;
		}
		if (!Window.confirm("Delete the field '" + field.getDisplayName() + "'?")) {
			return;
		}
		busyIndicator.center();
		service.deleteCustomField(field, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				busyIndicator.hide();
				group.getFieldList().remove(field);
				showAsset(currentAsset);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				showError(caught.getMessage());
			}
		});
	}

	/**
	 * Checks that every group has a display name and every field a name and display name, then
	 * has the server check each new field before the groups are saved.
	 */
	private void save() {
		clearMessage();
		// A null group list is treated as empty, so save passes straight to saveGroups with an
		// empty list.
		final List<UICustomFieldGroup> groups = currentAsset.getGroupList() == null
				? new ArrayList<UICustomFieldGroup>() : currentAsset.getGroupList();
		final List<UICustomField> newFields = new ArrayList<UICustomField>();
		// Stops at the first blank display name or field name and shows a message; nothing is sent
		// to the server.
		for (UICustomFieldGroup group : groups) {
			if (isBlank(group.getDisplayName())) {
				showError("Every group needs a name.");
				return;
			}
			for (UICustomField field : group.getFieldList()) {
				if (isBlank(field.getName()) || isBlank(field.getDisplayName())) {
					showError("Every field of group '" + group.getDisplayName() + "' needs a name and a display name.");
					return;
				}
				if (field.getId() == null || field.getId() == 0L) {
					newFields.add(field);
				}
			}
		}
		// The busy indicator stays up across the whole chain of validation calls and the final
		// save.
		busyIndicator.center();
		validateAndSave(groups, newFields, 0);
	}

	/**
	 * Chains one isValidField call per new field through the callbacks, so the checks run one
	 * after another and index is the next field to check. With 3 new fields the calls go 0, 1, 2;
	 * then index 3 reaches the size and saveGroups runs. A true answer or any failure hides the
	 * indicator and ends the chain, so nothing is saved. With no new fields, saveGroups runs at
	 * once.
	 */
	private void validateAndSave(final List<UICustomFieldGroup> groups, final List<UICustomField> newFields, final int index) {
		if (index >= newFields.size()) {
			service.saveGroups(groups, new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneSuccess(Void result) {
					busyIndicator.hide();
					showInfo("Custom fields saved.");
					// Reloading fetches the stored state and clearing empties the panel. The
					// buttons are disabled until the user selects an asset again.
					loadTree();
					groupsPanel.clear();
					btnAddGroup.setEnabled(false);
					btnSave.setEnabled(false);
				}

				@Override
				public void onNeptuneFailure(Throwable caught) {
					busyIndicator.hide();
					showError(caught.getMessage());
				}
			});
			return;
		}
		final UICustomField field = newFields.get(index);
		service.isValidField(field.getName(), field.getDisplayName(), currentAsset.getAssetPath(),
				field.getGroup() == null ? null : field.getGroup().getDisplayName(), new NeptuneAsyncCallback<Boolean>() {
					@Override
					public void onNeptuneSuccess(Boolean exists) {
						// The server answers true when this very field (name, display name, asset and group) is stored.
						if (Boolean.TRUE.equals(exists)) {
							busyIndicator.hide();
							showError("The field '" + field.getName() + "' already exists.");
							return;
						}
						validateAndSave(groups, newFields, index + 1);
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						busyIndicator.hide();
						showError(caught.getMessage());
					}
				});
	}

	/**
	 * A whitespace-only string counts as blank.
	 */
	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** a group's name from its display name: letters and digits only */
	private static String toName(String displayName) {
		// Removes every character that is not an ASCII letter or digit: "News & Sports" becomes
		// "NewsSports". A name made only of symbols yields an empty string.
		return displayName == null ? null : displayName.replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * The message stays visible until clearMessage runs, which happens on the next selection or
	 * save.
	 */
	private void showError(String message) {
		messageLabel.setText(message);
		messageLabel.addStyleName(ERROR_STYLE);
		messageLabel.setVisible(true);
	}

	private void showInfo(String message) {
		messageLabel.setText(message);
		messageLabel.removeStyleName(ERROR_STYLE);
		messageLabel.setVisible(true);
	}

	private void clearMessage() {
		messageLabel.setText("");
		messageLabel.setVisible(false);
	}
}
