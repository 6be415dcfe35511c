/*
 * Builds the create and edit forms of a lookup key for the table's detail feature, and saves keys
 * through the lookup key service. getNew hands the table an empty key, and getView builds a form
 * filled from the record's key. The form then loads every asset type asynchronously and preselects
 * the ones the key already has. commit copies the form back into the record's key, and save sends
 * that key and swaps the record's key for the server's reply. Deletion always fails and its button
 * stays hidden; the create button needs the create permission.
 */
package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiAssetType;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyService;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Create and edit views of a lookup key: its name, description and the asset types it applies
 * to. Keys are saved through the lookup key service; they are not deleted from here.
 */
public class LookupKeyDetailFeature extends AbstractDetailFeature<Long, UiLookupKeyRecord> {

	private final LookupKeysListPanel parentPanel;
	/**
	 * GWT.create yields the asynchronous proxy of the lookup key service; every save and asset
	 * type load goes through it.
	 */
	private final ILookupKeyServiceAsync service = (ILookupKeyServiceAsync) GWT.create(ILookupKeyService.class);
	private final ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);

	public LookupKeyDetailFeature(LookupKeysListPanel parentPanel) {
		super(new UiLookupKeyKeySerializer());
		this.parentPanel = parentPanel;
	}

	@Override
	public DetailView<Long, UiLookupKeyRecord> getView(UiLookupKeyRecord record,
			DetailViewCallback<Long, UiLookupKeyRecord> callback) {
		return new LookupKeyDetailView(record, callback);
	}

	@Override
	public void getNew(AsyncCallback<UiLookupKeyRecord> callback) {
		// The new key has a null id, so the form asks for the Create permission and the saved key
		// goes out without an id.
		callback.onSuccess(new UiLookupKeyRecord(new UiLookupKey()));
	}

	@Override
	public void save(final UiLookupKeyRecord record, final AsyncCallback<Void> callback) {
		service.save(record.getLookupKey(), new NeptuneAsyncCallback<UiLookupKey>() {
			@Override
			public void onNeptuneSuccess(UiLookupKey result) {
				// The server's reply replaces the record's key, so the record carries whatever the
				// server set, such as a newly assigned id.
				record.setLookupKey(result);
				// The panel's cleanup runs before the table is told that the save succeeded.
				parentPanel.cleanup();
				callback.onSuccess(null);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// The panel reports the failure, and the table still receives it through the
				// callback.
				parentPanel.reportFailure(caught);
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public void delete(List<UiLookupKeyRecord> records, AsyncCallback<Void> callback) {
		// Fails every time without calling the service; this matches the hidden delete button.
		callback.onFailure(new UnsupportedOperationException("Lookup keys are not deleted."));
	}

	@Override
	public boolean hasDetailLink(Column<?, UiLookupKeyRecord> column) {
		// Only the name column opens the detail view.
		return "name".equals(column.getName());
	}

	@Override
	public boolean showCreateButton() {
		return ClientAuthorizationManager.isAuthorized(new String[] { "LookupKeyManagement_Create" });
	}

	@Override
	public boolean showDeleteButton() {
		return false;
	}

	/**
	 * The form of one lookup key.
	 */
	private class LookupKeyDetailView extends Composite implements DetailView<Long, UiLookupKeyRecord> {

		private final UiLookupKeyRecord record;
		private final VerticalContainer mainContainer = new VerticalContainer();
		private final TextBox nameBox = new TextBox();
		private final TextBox descriptionBox = new TextBox();
		private final ListBox assetTypesBox = new ListBox(true);
		/**
		 * Kept index-aligned with the items of assetTypesBox: row i of the box is element i here,
		 * and commit maps selections back through this list.
		 */
		private final List<UiAssetType> assetTypes = new ArrayList<UiAssetType>();
		/**
		 * Stays false until the asset type list arrives; commit checks it before touching the
		 * key's asset types.
		 */
		private boolean assetTypesLoaded = false;

		LookupKeyDetailView(UiLookupKeyRecord record, final DetailViewCallback<Long, UiLookupKeyRecord> callback) {
			this.record = record;
			final UiLookupKey key = record.getLookupKey();
			nameBox.setValue(key.getName() != null ? key.getName() : "");
			descriptionBox.setValue(key.getDescription() != null ? key.getDescription() : "");
			// The form is editable only if the key is not read-only and the user holds the
			// matching permission: Create when the key has no id, Modify otherwise. For example, a
			// read-only key with Modify permission gets disabled inputs and a disabled save
			// button, while cancel stays enabled.
			boolean editable = !key.isReadOnly() && ClientAuthorizationManager.isAuthorized(
					new String[] { key.getKey() == null ? "LookupKeyManagement_Create" : "LookupKeyManagement_Modify" });
			nameBox.setEnabled(editable);
			descriptionBox.setEnabled(editable);
			assetTypesBox.setEnabled(editable);
			assetTypesBox.setVisibleItemCount(6);

			FlexTable form = new FlexTable();
			form.setText(0, 0, constants.lookupKeyNameColumn());
			form.setWidget(0, 1, nameBox);
			form.setText(1, 0, constants.lookupKeyDescriptionColumn());
			form.setWidget(1, 1, descriptionBox);
			form.setText(2, 0, constants.lookupKeyAssetTypesColumn());
			form.setWidget(2, 1, assetTypesBox);
			mainContainer.add(form);

			HorizontalPanel buttons = new HorizontalPanel();
			Button save = new Button(constants.saveButtonName(), new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					callback.save(LookupKeyDetailView.this);
				}
			});
			save.setEnabled(editable);
			buttons.add(save);
			buttons.add(new Button(constants.cancelButtonName(), new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					callback.cancel(LookupKeyDetailView.this);
				}
			}));
			mainContainer.add(buttons);
			initWidget(mainContainer);

			// The load starts only after initWidget, so the form shows at once and the asset types
			// fill in when the reply comes.
			service.getAllAssetTypes(new NeptuneAsyncCallback<List<UiAssetType>>() {
				@Override
				public void onNeptuneSuccess(List<UiAssetType> result) {
					assetTypesLoaded = true;
					for (UiAssetType type : result) {
						assetTypes.add(type);
						// The label falls back to the name when there is no display name; the item
						// value is always the name.
						assetTypesBox.addItem(type.getDisplayName() != null ? type.getDisplayName() : type.getName(),
								type.getName());
						// Matching is by name, and the item just added is at getItemCount() - 1.
						// If the key has types a and c and the server returns a, b and c, rows 0
						// and 2 end up selected.
						for (UiAssetType chosen : key.getAssetTypes()) {
							if (chosen.getName() != null && chosen.getName().equals(type.getName())) {
								assetTypesBox.setItemSelected(assetTypesBox.getItemCount() - 1, true);
							}
						}
					}
				}

				@Override
				public void onNeptuneFailure(Throwable caught) {
					// On failure the box stays empty and assetTypesLoaded stays false.
					parentPanel.reportFailure(caught);
				}
			});
		}

		@Override
		public Widget getWidget() {
			return this;
		}

		@Override
		public String getStyleName() {
			return null;
		}

		@Override
		public UiLookupKeyRecord getRecord() {
			return record;
		}

		/**
		 * Copies the form into the lookup key
		 */
		@Override
		public void commit() {
			UiLookupKey key = record.getLookupKey();
			// Trimmed text replaces the name and description, so surrounding spaces are never
			// saved.
			key.setName(nameBox.getValue().trim());
			key.setDescription(descriptionBox.getValue().trim());
			List<UiAssetType> chosen = new ArrayList<UiAssetType>();
			for (int i = 0; i < assetTypesBox.getItemCount(); i++) {
				if (assetTypesBox.isItemSelected(i)) {
					chosen.add(assetTypes.get(i));
				}
			}
			// Without a loaded list the box is empty and chosen would be empty too; the guard
			// keeps the key's existing asset types instead of clearing them.
			if (assetTypesLoaded) {
				key.setAssetTypes(chosen);
			}
		}

		@Override
		public void revert() {
		}

		@Override
		public void saveFailed(Throwable throwable) {
			// A failed save is reported through the same panel as failed loads.
			parentPanel.reportFailure(throwable);
		}

		@Override
		public void release() {
		}
	}
}
