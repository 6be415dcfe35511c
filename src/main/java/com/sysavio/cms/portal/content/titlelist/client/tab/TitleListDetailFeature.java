/*
 * Supplies the title lists table with its detail views and the server calls behind them. getView
 * picks a create panel or a TitleListDetailView from the record's key, while save and delete go
 * through the title list service. Every failure is shown on the shared parent panel before it is
 * handed to the table's callback. The create button depends on the TITLELIST_CREATE permission,
 * and the delete button is never offered.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.titlelist.client.Permissions;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail views of the title lists table: a stored list opens in TitleListDetailView, a new one in
 * TitleListCreatePanel (which saves it itself and then opens the new list). Lists are deleted
 * through the title list delete action, not from here.
 */
public class TitleListDetailFeature extends AbstractDetailFeature<UiTitleListKey, UiTitleListRecord> {

	/**
	 * Only cells of this column link to a detail view, and the name is compared with exact,
	 * case-sensitive equals.
	 */
	private static final String NAME_COLUMN = "name";

	private final String spec;
	private final NeptuneSecurity security;
	private final TitleListsPanel parentPanel;
	private final ITitleListServiceAsync service = (ITitleListServiceAsync) GWT.create(ITitleListService.class);
	private final TitleListConstants constants = (TitleListConstants) GWT.create(TitleListConstants.class);

	public TitleListDetailFeature(String spec, NeptuneSecurity security, TitleListsPanel parentPanel) {
		super(new UiTitleListKeySerializer());
		this.spec = spec;
		this.security = security;
		this.parentPanel = parentPanel;
	}

	@Override
	public DetailView<UiTitleListKey, UiTitleListRecord> getView(UiTitleListRecord record,
			DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback) {
		// The panel is cleaned up before either kind of view is built, so this also happens on the
		// create path.
		parentPanel.cleanup();
		// A missing key and an id of 0 both count as unsaved, so either one opens the create panel
		// instead of the detail view.
		if (record.getKey() == null || record.getKey().getId() == 0L) {
			return new CreateView(record, new TitleListCreatePanel(spec));
		}
		return new TitleListDetailView(spec, security, record, callback, parentPanel);
	}

	@Override
	public void getNew(AsyncCallback<UiTitleListRecord> callback) {
		// The answer comes at once, with no server call, as a record wrapping a fresh UiTitleList.
		callback.onSuccess(new UiTitleListRecord(new UiTitleList()));
	}

	@Override
	public void save(final UiTitleListRecord record, final AsyncCallback<Void> callback) {
		service.save(record.getTitleList(), new NeptuneAsyncCallback<UiTitleList>() {
			@Override
			public void onNeptuneSuccess(UiTitleList result) {
				// The record takes the list the server returns, so values set on save reach the
				// record before the table is told of success.
				record.setTitleList(result);
				parentPanel.cleanup();
				callback.onSuccess(null);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// The failure is shown on the panel and also passed on to the table's callback.
				parentPanel.reportFailure(caught);
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public void delete(List<UiTitleListRecord> records, final AsyncCallback<Void> callback) {
		List<Long> ids = new ArrayList<Long>();
		// Every record must have a key, because getKey() is dereferenced. An empty record list
		// sends an empty id list to the service.
		for (UiTitleListRecord record : records) {
			ids.add(record.getKey().getId());
		}
		service.delete(ids, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				// The table's callback runs first, and then the panel refreshes with the success
				// message.
				callback.onSuccess(null);
				parentPanel.refresh(constants.titleListDeleteSuccessMessage());
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				parentPanel.reportFailure(caught);
				callback.onFailure(caught);
			}
		});
	}

	@Override
	public boolean hasDetailLink(Column<?, UiTitleListRecord> column) {
		return NAME_COLUMN.equals(column.getName());
	}

	@Override
	public boolean showCreateButton() {
		// The permission is checked on each call, not cached.
		return ClientAuthorizationManager.isAuthorized(new String[] { Permissions.TITLELIST_CREATE });
	}

	@Override
	public boolean showDeleteButton() {
		return false;
	}

	/**
	 * The create panel as a detail view; it saves the new list by itself.
	 */
	private class CreateView implements DetailView<UiTitleListKey, UiTitleListRecord> {

		private final UiTitleListRecord record;
		private final TitleListCreatePanel panel;

		CreateView(UiTitleListRecord record, TitleListCreatePanel panel) {
			this.record = record;
			this.panel = panel;
		}

		@Override
		public Widget getWidget() {
			return panel;
		}

		@Override
		public String getStyleName() {
			// No style is given, the same as TitleListDetailView.
			return null;
		}

		@Override
		public UiTitleListRecord getRecord() {
			return record;
		}

		/**
		 * commit, revert and release do nothing, because the create panel keeps its own input.
		 */
		@Override
		public void commit() {
		}

		@Override
		public void revert() {
		}

		@Override
		public void saveFailed(Throwable throwable) {
			// A failed save is only reported; nothing in the record is reverted.
			parentPanel.reportFailure(throwable);
		}

		@Override
		public void release() {
		}
	}
}
