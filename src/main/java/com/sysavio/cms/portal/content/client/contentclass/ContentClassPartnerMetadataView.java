/*
 * Shows the metadata of a content class partner as a tree of assets beside a form of the selected
 * asset's fields. refresh stores the edit flag, rebuilds the tree from the partner's root asset
 * and shows the root's fields. Each later tree selection rebuilds the form from the asset kept as
 * that tree item's user object. Field widgets take the edit flag from the latest refresh, so
 * refresh must run before any form is shown.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.content.client.contentclass.widget.ContentClassFieldWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeResource;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;

import java.util.List;

/**
 * Metadata of a content class and partner pair: the asset tree on the left and, on the right, the
 * fields of the selected asset as partner level field widgets. Disabled assets and fields are the
 * content class's choice and are not shown. Edits go straight into the partner's asset model.
 */
public class ContentClassPartnerMetadataView extends Composite {

	private final SimplePanel treePanel = new SimplePanel();
	private final SimplePanel fieldsPanel = new SimplePanel();
	/**
	 * Set only by refresh and read by addFields each time field widgets are built.
	 */
	private boolean isEditable;

	public ContentClassPartnerMetadataView() {
		HorizontalPanel hp = new HorizontalPanel();
		treePanel.addStyleName("AssetsViewPanel");
		fieldsPanel.addStyleName("FormPanel");
		hp.add(treePanel);
		hp.add(fieldsPanel);
		initWidget(hp);
	}

	public void refresh(UIContentClassPartner ccp, boolean isEditable) {
		this.isEditable = isEditable;
		treePanel.clear();
		fieldsPanel.clear();
		UIContentClassAsset rootAsset = ccp == null ? null : ccp.getRootAsset();
		// A null partner, or one with no root asset, shows "No Data" and leaves the tree panel
		// empty.
		if (rootAsset == null) {
			fieldsPanel.setWidget(new Label("No Data"));
			return;
		}

		TreeWidget tree = new TreeWidget(new TreeResource());
		TreeItem rootItem = createTreeItem(rootAsset);
		tree.addItem(rootItem);
		// The root is expanded without firing events and then selected; the selection handler is
		// added only afterwards, so the root's fields are shown by the direct call below.
		rootItem.setState(true, false);
		tree.setSelectedItem(rootItem);
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				showFields((UIContentClassAsset) event.getSelectedItem().getUserObject());
			}
		});
		treePanel.setWidget(tree);
		showFields(rootAsset);
	}

	private TreeItem createTreeItem(UIContentClassAsset asset) {
		TreeItem item = new TreeItem();
		item.setText(asset.getDisplayName());
		item.setUserObject(asset);
		// Only children are checked here, so the root is always shown; a disabled child is left
		// out along with its whole subtree.
		for (UIContentClassAsset child : asset.getAssets()) {
			if (!child.isDisabled()) {
				item.addItem(createTreeItem(child));
			}
		}
		return item;
	}

	private void showFields(UIContentClassAsset asset) {
		FlexTable table = new FlexTable();
		table.addStyleName("FormFieldTable");
		int rows = addFields(table, 0, asset.getFields());
		// A zero row count means no enabled field was found, e.g. an asset whose fields are all
		// disabled.
		fieldsPanel.setWidget(rows == 0 ? new Label("No Data") : table);
	}

	/**
	 * Adds one row per enabled simple field; a group adds a heading row followed by its own fields.
	 */
	private int addFields(FlexTable table, int row, List<UIContentClassField> fields) {
		// Returning the start row unchanged makes a null field list add nothing.
		if (fields == null) {
			return row;
		}
		for (UIContentClassField field : fields) {
			if (field.isDisabled()) {
				continue;
			}
			if (field instanceof UIContentClassFieldGroup) {
				Label heading = new Label(field.getDisplayName());
				heading.addStyleName("GroupHeading");
				table.setWidget(row, 0, heading);
				table.getFlexCellFormatter().setColSpan(row, 0, 2);
				// The group's fields follow right below its heading; e.g. a group at row 2 with
				// two enabled fields uses rows 2, 3 and 4, and the loop goes on at row 5. A group
				// whose fields are all disabled still leaves its heading row.
				row = addFields(table, row + 1, ((UIContentClassFieldGroup) field).getFields());
				continue;
			}
			HTML label = new HTML();
			table.setWidget(row, 0, label);
			table.getCellFormatter().setAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT,
					HasVerticalAlignment.ALIGN_MIDDLE);
			// Built as a partner level widget with the stored edit flag, and the empty HTML cell
			// in column 0 is passed to it with the field.
			ContentClassFieldWidget widget = new ContentClassFieldWidget(
					ContentClassFieldWidget.Type.ContentClassPartner, field, isEditable, null, label);
			widget.setRequired(field.isRequired());
			table.setWidget(row, 1, widget);
			row++;
		}
		return row;
	}
}
