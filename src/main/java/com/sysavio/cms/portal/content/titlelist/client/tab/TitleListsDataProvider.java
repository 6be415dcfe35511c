/*
 * Supplies the title lists table with pages of title lists fetched from the title list service,
 * and shows each list in three text columns: id, name and description. Each getRecords call turns
 * the page feature's page number and size into an offset and limit, and the sort feature's column
 * name and direction into the server's sort order. It then hands the total count back to the page
 * feature and wraps each returned list in a record. The page feature, sort feature and busy
 * notifier are given after construction through setters. Until they are set, requests use offset
 * 0, page size 0 and name ascending.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the title lists to the title lists table a page at a time, sorted on the server by the
 * table's sort column (id, name or description; name ascending until one is chosen).
 */
public class TitleListsDataProvider implements DataProvider<UiTitleListKey, UiTitleListRecord> {

	/**
	 * Told when a request to the server starts and ends.
	 */
	public interface IBusyNotifier {
		void startingToBeBusy();

		void doneBeingBusy();
	}

	/** the column names are the title list properties the server sorts by */
	private static final String ID_COLUMN = "id";
	private static final String NAME_COLUMN = "name";
	private static final String DESCRIPTION_COLUMN = "description";

	private final TitleListConstants constants = (TitleListConstants) GWT.create(TitleListConstants.class);
	private final ITitleListServiceAsync service = (ITitleListServiceAsync) GWT.create(ITitleListService.class);
	private final TitleListsPanel parent;
	private final List<Column<?, UiTitleListRecord>> columns = new ArrayList<Column<?, UiTitleListRecord>>();
	private final Column<String, UiTitleListRecord> idColumn;
	private final Column<String, UiTitleListRecord> nameColumn;
	private final Column<String, UiTitleListRecord> descriptionColumn;
	private IBusyNotifier busyNotifier;
	private PageFeature parentPageFeature;
	private SortFeature<UiTitleListKey, UiTitleListRecord> parentSortFeature;

	public TitleListsDataProvider(TitleListsPanel parent) {
		this.parent = parent;
		idColumn = new ColumnBase<String, UiTitleListRecord>(ID_COLUMN, constants.titleListIdColumn()) {
			@Override
			public View<String> getView(UiTitleListRecord record) {
				// The id is a number held on the record's key, so it is turned into text for the
				// label.
				return new LabelStringView(String.valueOf(record.getKey().getId()));
			}
		};
		nameColumn = new ColumnBase<String, UiTitleListRecord>(NAME_COLUMN, constants.titleListNameColumn()) {
			@Override
			public View<String> getView(UiTitleListRecord record) {
				return new LabelStringView(record.getTitleList().getName());
			}
		};
		descriptionColumn = new ColumnBase<String, UiTitleListRecord>(DESCRIPTION_COLUMN,
				constants.titleListDescriptionLabel()) {
			@Override
			public View<String> getView(UiTitleListRecord record) {
				return new LabelStringView(record.getTitleList().getDescription());
			}
		};
		columns.add(idColumn);
		columns.add(nameColumn);
		columns.add(descriptionColumn);
	}

	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

	public void setParentPageFeature(PageFeature pageFeature) {
		this.parentPageFeature = pageFeature;
	}

	public void setParentSortFeature(SortFeature<UiTitleListKey, UiTitleListRecord> sortFeature) {
		this.parentSortFeature = sortFeature;
	}

	/**
	 * Matches the name fallback in getRecords, so the table's initial sort and the server's
	 * default order agree.
	 */
	public Column<?, UiTitleListRecord> getDefaultSortColumn() {
		return nameColumn;
	}

	/**
	 * The same list as getColumns, so every shown column can be sorted on.
	 */
	public List<Column<?, UiTitleListRecord>> getSortColumns() {
		return columns;
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// Nothing has to be loaded before the first page, so this succeeds at once.
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, UiTitleListRecord>> getColumns() {
		return columns;
	}

	@Override
	public void getRecords(final AsyncCallback<List<UiTitleListRecord>> callback) {
		// Page numbers start at 1: page 3 with a page size of 20 gives offset (3 - 1) * 20 = 40.
		int pageSize = parentPageFeature != null ? parentPageFeature.getPageSize() : 0;
		int offset = parentPageFeature != null ? (parentPageFeature.getPageNumber() - 1) * pageSize : 0;
		// Name is used when there is no sort feature or no column has been chosen yet.
		String sortProperty = parentSortFeature != null && parentSortFeature.getSortColumnName() != null
				? parentSortFeature.getSortColumnName() : NAME_COLUMN;
		// Without a sort feature the order is ascending; otherwise the feature's direction is
		// used, even when its column name is null.
		boolean ascending = parentSortFeature == null || parentSortFeature.isAscending();
		// Both callbacks below end the busy state, so each request gives exactly one start and one
		// done.
		startingToBeBusy();
		service.getTitlelists(offset, pageSize, sortProperty, ascending, new NeptuneAsyncCallback<UiTitleLists>() {
			@Override
			public void onNeptuneSuccess(UiTitleLists result) {
				doneBeingBusy();
				if (parentPageFeature != null) {
					// The total count across all pages, not this page's length, lets the page
					// feature work out how many pages there are.
					parentPageFeature.setRecordCount(result.getTotalCount());
				}
				List<UiTitleListRecord> records = new ArrayList<UiTitleListRecord>();
				// A null list from the server gives an empty page rather than a failure.
				if (result.getLists() != null) {
					for (UiTitleList list : result.getLists()) {
						records.add(new UiTitleListRecord(list));
					}
				}
				callback.onSuccess(records);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				doneBeingBusy();
				// The panel reports the error to the user, and the table still gets the failure
				// through the callback.
				parent.reportFailure(caught);
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public void getRecord(UiTitleListKey key, final AsyncCallback<UiTitleListRecord> callback) {
		// Unlike getRecords, this single-list fetch neither signals busy nor reports failures to
		// the panel; it only passes the failure to the caller.
		service.get(key.getId(), new NeptuneAsyncCallback<UiTitleList>() {
			@Override
			public void onNeptuneSuccess(UiTitleList result) {
				callback.onSuccess(new UiTitleListRecord(result));
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	/** the check boxes choose the lists the actions (delete, export...) work on */
	@Override
	public boolean isCheckboxEnabled() {
		return true;
	}

	@Override
	public boolean isRecordCountEnabled() {
		// Needed for the total count set on the page feature in getRecords to be shown.
		return true;
	}

	private void startingToBeBusy() {
		// Without a notifier, requests still run; only the busy signal is skipped.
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
