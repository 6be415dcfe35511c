/*
 * Shows, inside a title view tab, the override history of one MSO at a time for the viewed title.
 * refreshTab fetches the title's MSOs and, on success, builds a chooser list box above a history
 * holder, then calls loadHistory for the chosen entry; each later change of selection calls
 * loadHistory again. loadHistory reads the list box and holder that refreshTab builds, so it must
 * run only after a successful MSO fetch. Both requests go through one RPC proxy and toggle the
 * shared busy indicator.
 */
package com.sysavio.cms.portal.content.client.title.view.msooverrideshistory;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.service.ITitleMSOOverridesHistoryService;
import com.sysavio.cms.portal.content.client.title.service.ITitleMSOOverridesHistoryServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.List;

/**
 * Title view tab of a site title distributed over a media path: for the MSO chosen among those of
 * the title's distribution site, the overrides that were applied to the title's fields, newest
 * first.
 */
public class MSOOverridesHistoryTab extends TitleViewTab {

	private static final String TAB_NAME = "MSOOverridesHistory";
	private static final String STYLE_LOADING_LABEL = "content-MSOOverridesHistoryTab-loadingMessage";
	/**
	 * Page size of each history request; because the start index is always 0, rows past the first
	 * 100 are never requested.
	 */
	private static final int MAX_RECORDS = 100;

	private final ITitleMSOOverridesHistoryServiceAsync historyService = (ITitleMSOOverridesHistoryServiceAsync) GWT
			.create(ITitleMSOOverridesHistoryService.class);

	/**
	 * Both fields are replaced on each MSO fetch that returns at least one MSO, and loadHistory
	 * reads them.
	 */
	private ListBox msoBox;
	private SimplePanel historyContainer;

	public MSOOverridesHistoryTab(TitleView titleView) {
		super(titleView);
	}

	@Override
	protected void initialize() {
		addStyleDependentName("msoOverridesHistory");
	}

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}

	@Override
	public String getTabDisplayName() {
		return getViewMessages().msoOverridesHistoryTabName();
	}

	@Override
	protected void refreshTab() {
		final TitleViewMessages messages = getViewMessages();
		showBusyIndicator();
		// The loading label fills the tab container until a successful MSO reply replaces it.
		LabelWidget loading = new LabelWidget(messages.msoOverridesHistoryLoading());
		loading.addStyleName(STYLE_LOADING_LABEL);
		getContainer().setWidget(loading);
		historyService.getMSOs(getViewInput().getTitleId(), new NeptuneAsyncCallback<List<UIMSO>>() {
			@Override
			public void onNeptuneSuccess(List<UIMSO> msos) {
				hideBusyIndicator();
				// A null or empty list shows a notice and still marks the tab updated, so no
				// chooser or history holder is built.
				if (msos == null || msos.isEmpty()) {
					getContainer().setWidget(new LabelWidget(messages.noMSOs()));
					markUpdated();
					return;
				}
				VerticalPanel panel = new VerticalPanel();
				HorizontalPanel chooser = new HorizontalPanel();
				chooser.add(new Label(messages.msoOverridesHistoryHeaderLabel()));
				msoBox = new ListBox();
				for (UIMSO mso : msos) {
					// Each item shows the MSO name and stores its id as text, since list box
					// values are strings; loadHistory parses it back. For example, id 7 is stored
					// as "7".
					msoBox.addItem(mso.getMsoName(), String.valueOf(mso.getMsoId()));
				}
				msoBox.addChangeHandler(new ChangeHandler() {
					public void onChange(ChangeEvent event) {
						loadHistory();
					}
				});
				chooser.add(msoBox);
				panel.add(chooser);
				historyContainer = new SimplePanel();
				panel.add(historyContainer);
				getContainer().setWidget(panel);
				// Loads the history for the first item, which a single-select list box selects by
				// default, so the table appears without user action.
				loadHistory();
				markUpdated();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				// A failed MSO fetch builds no chooser, so no history is loaded.
				showErrorPanel(messages.msoOverridesHistoryFetchFailure(caught.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Needs msoBox to hold items and historyContainer to exist; the result goes only into the
	 * holder.
	 */
	private void loadHistory() {
		final TitleViewMessages messages = getViewMessages();
		UIMSOOverridesHistoryRequest request = new UIMSOOverridesHistoryRequest();
		request.setSiteTitleId(getViewInput().getTitleId());
		// For example, a selected item storing "7" sends MSO id 7.
		request.setMsoId(Long.valueOf(msoBox.getValue(msoBox.getSelectedIndex())));
		request.setStartIndex(0);
		request.setNumRecords(MAX_RECORDS);
		// The sort column stays unset; only the direction flag is sent.
		request.setAscending(false);
		showBusyIndicator();
		historyService.getMSOOverridesHistory(request, new NeptuneAsyncCallback<UIMSOOverridesHistoryResponse>() {
			@Override
			public void onNeptuneSuccess(UIMSOOverridesHistoryResponse response) {
				hideBusyIndicator();
				// A null response or an empty list shows a notice in the holder, and the chooser
				// above it stays usable.
				if (response == null || response.getUiMSOOverrideHistories().isEmpty()) {
					historyContainer.setWidget(new LabelWidget(messages.msoOverridesHistoryNotPresent()));
					return;
				}
				// Row 0 holds the five headers and each history takes the next row, in the order
				// the response lists them, so three histories fill rows 1 to 3.
				FlexTable table = new FlexTable();
				table.setText(0, 0, messages.fieldNameColumn());
				table.setText(0, 1, messages.originalValueColumn());
				table.setText(0, 2, messages.overrideValueColumn());
				table.setText(0, 3, messages.timeAppliedColumn());
				table.setText(0, 4, messages.distributedVersionColumn());
				int row = 1;
				for (UIMSOOverrideHistory history : response.getUiMSOOverrideHistories()) {
					table.setText(row, 0, history.getFieldDisplayName());
					// The original-value column shows the search value, and the override column
					// shows the replacement value.
					table.setText(row, 1, history.getSearchValue());
					table.setText(row, 2, history.getReplacementValue());
					table.setText(row, 3, history.getTimeApplied());
					table.setText(row, 4, history.getDistributedVersion());
					row++;
				}
				historyContainer.setWidget(table);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				// A failed history fetch shows its message only in the holder, so the user can
				// pick another MSO and retry.
				historyContainer.setWidget(new LabelWidget(messages.msoOverridesHistoryFetchFailure(caught
						.getLocalizedMessage())));
			}
		});
	}
}
