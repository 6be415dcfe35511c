/*
 * Supplies the lookup key table with its columns and records from the lookup key service. It shows
 * three columns: name, description, and the asset types joined with commas. Only name and
 * description are offered for sorting, with name as the default. getRecords reads the column and
 * direction from the sort feature handed in through setParentSortFeature, asks the server for the
 * sorted list, and wraps each key in a record. The optional busy notifier is told when that
 * request starts and ends.
 */
package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiAssetType;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyService;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the lookup keys to the lookup key table, sorted by the table's sort column (name or
 * description).
 */
public class LookupKeysDataProvider implements DataProvider<Long, UiLookupKeyRecord> {

	/**
	 * Told when a request to the server starts and ends.
	 */
	public interface IBusyNotifier {
		void startingToBeBusy();

		void doneBeingBusy();
	}

	/**
	 * These column names double as the sort property sent to the service, so they must match what
	 * the service sorts by.
	 */
	private static final String NAME_COLUMN = "name";
	private static final String DESCRIPTION_COLUMN = "description";
	private static final String ASSET_TYPES_COLUMN = "assetTypes";

	private final ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);
	private final ILookupKeyServiceAsync service = (ILookupKeyServiceAsync) GWT.create(ILookupKeyService.class);
	private final List<Column<?, UiLookupKeyRecord>> columns = new ArrayList<Column<?, UiLookupKeyRecord>>();
	/**
	 * Kept in their own fields because both the sort column list and the default sort reuse them.
	 */
	private final Column<String, UiLookupKeyRecord> nameColumn;
	private final Column<String, UiLookupKeyRecord> descriptionColumn;
	private IBusyNotifier busyNotifier;
	private SortFeature<Long, UiLookupKeyRecord> parentSortFeature;

	public LookupKeysDataProvider() {
		nameColumn = new ColumnBase<String, UiLookupKeyRecord>(NAME_COLUMN, constants.lookupKeyNameColumn()) {
			@Override
			public View<String> getView(UiLookupKeyRecord record) {
				return new LabelStringView(record.getLookupKey().getName());
			}
		};
		descriptionColumn = new ColumnBase<String, UiLookupKeyRecord>(DESCRIPTION_COLUMN,
				constants.lookupKeyDescriptionColumn()) {
			@Override
			public View<String> getView(UiLookupKeyRecord record) {
				return new LabelStringView(record.getLookupKey().getDescription());
			}
		};
		columns.add(nameColumn);
		columns.add(descriptionColumn);
		// The asset types column is created inline and never added to the sort columns.
		columns.add(new ColumnBase<String, UiLookupKeyRecord>(ASSET_TYPES_COLUMN, constants.lookupKeyAssetTypesColumn()) {
			@Override
			public View<String> getView(UiLookupKeyRecord record) {
				// Joins the names in list order, using display names where present. For example, a
				// type with display name Movie followed by one with only the name ep gives "Movie,
				// ep"; an empty list gives an empty label.
				StringBuilder names = new StringBuilder();
				for (UiAssetType type : record.getLookupKey().getAssetTypes()) {
					if (names.length() > 0) {
						names.append(", ");
					}
					names.append(type.getDisplayName() != null ? type.getDisplayName() : type.getName());
				}
				return new LabelStringView(names.toString());
			}
		});
	}

	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

	public Column<?, UiLookupKeyRecord> getDefaultSortColumn() {
		return nameColumn;
	}

	public List<Column<?, UiLookupKeyRecord>> getSortColumns() {
		// A fresh list is built on each call, so changing it does not touch the table's columns.
		List<Column<?, UiLookupKeyRecord>> sortColumns = new ArrayList<Column<?, UiLookupKeyRecord>>();
		sortColumns.add(nameColumn);
		sortColumns.add(descriptionColumn);
		return sortColumns;
	}

	public void setParentSortFeature(SortFeature<Long, UiLookupKeyRecord> sortFeature) {
		this.parentSortFeature = sortFeature;
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// Nothing to prepare, so initialization succeeds at once.
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, UiLookupKeyRecord>> getColumns() {
		return columns;
	}

	/**
	 * The server sorts the keys by the table's sort column (name or description); by name,
	 * ascending, when the table has no sort yet.
	 */
	@Override
	public void getRecords(final AsyncCallback<List<UiLookupKeyRecord>> callback) {
		// With no sort feature, or one with no sort column yet, the sort falls back to name. The
		// direction is taken separately: with no sort feature it is ascending, but a feature that
		// has no column still supplies its own isAscending.
		String sortProperty = parentSortFeature != null && parentSortFeature.getSortColumnName() != null
				? parentSortFeature.getSortColumnName() : NAME_COLUMN;
		boolean ascending = parentSortFeature == null || parentSortFeature.isAscending();
		// Both the success and the failure path call doneBeingBusy, so each start is paired with
		// an end.
		startingToBeBusy();
		service.getLookupKeys(sortProperty, ascending, new NeptuneAsyncCallback<List<UiLookupKey>>() {
			@Override
			public void onNeptuneSuccess(List<UiLookupKey> result) {
				doneBeingBusy();
				List<UiLookupKeyRecord> records = new ArrayList<UiLookupKeyRecord>();
				for (UiLookupKey key : result) {
					records.add(new UiLookupKeyRecord(key));
				}
				callback.onSuccess(records);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				doneBeingBusy();
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public void getRecord(Long key, final AsyncCallback<UiLookupKeyRecord> callback) {
		// A single key is fetched without busy notices.
		service.get(key, new NeptuneAsyncCallback<UiLookupKey>() {
			@Override
			public void onNeptuneSuccess(UiLookupKey result) {
				callback.onSuccess(new UiLookupKeyRecord(result));
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public boolean isCheckboxEnabled() {
		// No row checkboxes; lookup keys are not deleted from this table.
		return false;
	}

	@Override
	public boolean isRecordCountEnabled() {
		return true;
	}

	/**
	 * A missing notifier is allowed; the busy calls are then skipped.
	 */
	private void startingToBeBusy() {
		if (busyNotifier != null) {
			busyNotifier.startingToBeBusy();
		}
	}

	private void doneBeingBusy() {
		if (busyNotifier != null) {
			busyNotifier.doneBeingBusy();
		}
	}
}
