package com.sysavio.cms.portal.content.client.title.view.activity;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.model.activity.UITitleActivity;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Content of the activity tab: the current activity table above the activity history table. Each
 * table reads its records from the activity last handed to this panel; an empty list shows a
 * "not present" message in place of its table.
 */
class ActivityPanel extends Composite {

	private static final String STYLE_NAME = "content-ActivityPanel";
	private static final String STYLE_HEADING = "content-ActivityPanel-heading";

	private final TitleActivityTab tab;
	private UITitleActivity titleActivity;

	private final Table<Long, ActivityItemRecord> currentTable;
	private final Table<Long, ActivityItemRecord> historyTable;
	private final SimpleContainer currentContainer = new SimpleContainer();
	private final SimpleContainer historyContainer = new SimpleContainer();

	public ActivityPanel(TitleActivityTab tab) {
		this.tab = tab;
		TitleViewMessages messages = tab.getViewMessages();

		currentTable = new Table<Long, ActivityItemRecord>(new CurrentActivityItemDataProvider(this));
		historyTable = new Table<Long, ActivityItemRecord>(new HistoryActivityItemDataProvider(this));

		VerticalContainer main = new VerticalContainer();
		LabelWidget currentLabel = new LabelWidget(messages.currentActivityLabel());
		currentLabel.addStyleName(STYLE_HEADING);
		main.add(currentLabel);
		main.add(currentContainer);
		LabelWidget historyLabel = new LabelWidget(messages.historyActivityLabel());
		historyLabel.addStyleName(STYLE_HEADING);
		main.add(historyLabel);
		main.add(historyContainer);
		initWidget(main);
		setStyleName(STYLE_NAME);
	}

	/**
	 * The activity last received from the server (null before the first fetch)
	 */
	public UITitleActivity getUITitleActivity() {
		return titleActivity;
	}

	/**
	 * Keeps the fetched activity and refreshes both tables from it.
	 */
	public void handleGetTitleActivityRecordsSuccess(UITitleActivity activity) {
		this.titleActivity = activity;
		TitleViewMessages messages = tab.getViewMessages();
		boolean noCurrent = activity == null || activity.getCurrentItems() == null
				|| activity.getCurrentItems().isEmpty();
		boolean noHistory = activity == null || activity.getHistoryItems() == null
				|| activity.getHistoryItems().isEmpty();
		show(currentContainer, currentTable, noCurrent, messages.currentActivityNotPresent());
		show(historyContainer, historyTable, noHistory, messages.historyActivityNotPresent());
	}

	private void show(SimpleContainer container, final Table<Long, ActivityItemRecord> table, boolean empty,
			String emptyMessage) {
		if (empty) {
			container.setWidget(new LabelWidget(emptyMessage));
			return;
		}
		container.setWidget(table);
		if (!table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneSuccess(Void result) {
					table.refresh();
				}

				@Override
				public void onNeptuneFailure(Throwable caught) {
					// The table stays empty; the next refresh of the tab tries again.
				}
			});
		} else {
			table.refresh();
		}
	}
}
