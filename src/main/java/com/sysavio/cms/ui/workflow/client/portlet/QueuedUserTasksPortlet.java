/*
 * Dashboard portlet that shows how many user tasks are queued per resource group, fetched from an
 * asynchronous GWT RPC service. The constructor shows a loading label and prepares a table that is
 * not yet on screen. Attaching to the document starts a repeating timer and an immediate reload,
 * and detaching cancels the timer. On success the title gets the total count and the table is
 * rebuilt with a name and a linked count per group, or a no-data label is shown when there are no
 * groups; on failure the plain title and no-data text appear.
 */
package com.sysavio.cms.ui.workflow.client.portlet;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.ui.workflow.client.IQueuedUserTasksPortletService;
import com.sysavio.cms.ui.workflow.client.IQueuedUserTasksPortletServiceAsync;
import com.sysavio.cms.ui.workflow.client.PortletConstants;
import com.sysavio.cms.ui.workflow.client.PortletMessages;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksGroupData;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksPortletData;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

public class QueuedUserTasksPortlet extends Portlet {
	public static final String PORTLET_ID = "WFS.QueuedUserTasksPortlet";

	private final PortletConstants constants = GWT.create(PortletConstants.class);
	private final PortletMessages messages = GWT.create(PortletMessages.class);

	private final IQueuedUserTasksPortletServiceAsync service = GWT.create(IQueuedUserTasksPortletService.class);

	private final Timer refreshTimer;

	/**
	 * Lower bound in milliseconds for a caller-supplied refresh interval; smaller values are
	 * ignored and the default is kept.
	 */
	private static final long MIN_REFRESH_TIME = 5000;
	/**
	 * Refresh interval in milliseconds; e.g. passing 10000 sets it to 10000, while passing 2000
	 * leaves it at 30000.
	 */
	private int refreshTime = 30000;

	private SimpleContainer mainContainer;

	private FlexTableContainer table;

	// Style names
	private static final String MAIN_CONTAINER_STYLE = "workflow-QueuedUserTasksPortlet";
	private static final String LOADING_LABEL_STYLE = MAIN_CONTAINER_STYLE + "-" + "loadingLabel";

	private static final String TABLE_STYLE = MAIN_CONTAINER_STYLE + "-dataTable";
	private static final String GROUP_NAME_CELL_STYLE = MAIN_CONTAINER_STYLE + "-groupNameCell";
	private static final String GROUP_COUNT_CELL_STYLE = MAIN_CONTAINER_STYLE + "-groupCountCell";

	private static final String GROUP_NAME_LABEL_STYLE = MAIN_CONTAINER_STYLE + "-groupNameLabel";
	private static final String GROUP_COUNT_LABEL_STYLE = MAIN_CONTAINER_STYLE + "-groupCountLabel";
	private static final String NO_DATA_LABEL_STYLE = MAIN_CONTAINER_STYLE + "-noDataLabel";

	public QueuedUserTasksPortlet(int refreshTime) {
		super(PORTLET_ID);

		if (refreshTime >= MIN_REFRESH_TIME) {
			this.refreshTime = refreshTime;
		}

		final String displayName = constants.queuedUserTasksPortletTitle();
		this.setTitle(displayName);
		this.setDisplayName(displayName);
		// Each tick only calls reload, so while the timer is unscheduled no service call is made.
		this.refreshTimer = new Timer() {
			@Override
			public void run() {
				reload();
			}
		};

		// Creates mainContainer and table, which both result handlers write into, so it has to run
		// before any reload.
		initialize();

		// The timer is scheduled when the portlet is attached to the document
		final EventHandler handler = new EventHandler();
		this.addDocumentAttachHandler(handler);
		this.addDocumentDetachHandler(handler);
	}

	/**
	 * The table is created and styled here but only placed into mainContainer once a response with
	 * at least one group arrives.
	 */
	private void initialize() {
		mainContainer = new SimpleContainer();
		mainContainer.addStyleName(MAIN_CONTAINER_STYLE);
		add(mainContainer);

		final LabelWidget label = new LabelWidget(constants.queuedUserTasksPortletLoading());
		label.addStyleName(LOADING_LABEL_STYLE);
		mainContainer.setWidget((Widget) label);

		table = new FlexTableContainer();
		table.addStyleName(TABLE_STYLE);
	}

	/**
	 * Sends one asynchronous getData request; the widgets change only inside the callback, once
	 * the response or error arrives.
	 */
	private void reload() {
		this.service.getData(new NeptuneAsyncCallback<QueuedUserTasksPortletData>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				handleGetDataFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(QueuedUserTasksPortletData result) {
				handleGetDataSuccess(result);
				update();
			}

		});
	}

	private void handleGetDataFailure(Throwable error) {
		// Resets the title to the text without a count, so a count from an earlier success is not
		// left showing.
		super.setTitle(constants.queuedUserTasksPortletTitle());
		mainContainer.setWidget((Widget) new LabelWidget(constants.queuedUserTasksPortletNoData()));
	}

	/**
	 * Rebuilds the table on every refresh: removeAllRows clears the old rows, then each group
	 * fills row n with its name in column 0 and its count in column 1.
	 */
	private void handleGetDataSuccess(QueuedUserTasksPortletData data) {
		super.setTitle(messages.queuedUserTasksPortletTitleWithCount(data.getTotalTaskCount()));
		this.table.removeAllRows();
		int row = 0;
		for (QueuedUserTasksGroupData groupData : data.getGroupData()) {
			final LabelWidget nameLabel = new LabelWidget(groupData.getResourceGroupName());
			nameLabel.addStyleName(GROUP_NAME_LABEL_STYLE);
			this.table.setWidget(row, 0, nameLabel);
			this.table.getCellFormatter().addStyleName(row, 0, GROUP_NAME_CELL_STYLE);

			// The count links to the user task assignment view with the group preselected; e.g.
			// group id 7 gives a token ending in selectedResourceGroupId=7.
			final String token = "Workflow.User Tasks.Assign?selectedResourceGroupId=" + groupData.getResourceGroupId();
			final HyperlinkWidget widget = new HyperlinkWidget(Integer.toString(groupData.getTaskCount()), token);
			widget.addStyleName(GROUP_COUNT_LABEL_STYLE);
			this.table.setWidget(row, 1, widget);
			this.table.getCellFormatter().addStyleName(row, 1, GROUP_COUNT_CELL_STYLE);

			++row;
		}

		// row equals the number of groups written, so zero means an empty group list and the
		// no-data label is shown instead of an empty table.
		final Widget displayWidget = (row == 0) ? createNoDataLabel() : this.table;
		mainContainer.setWidget(displayWidget);
	}

	private Widget createNoDataLabel() {
		final LabelWidget noDataWidget = new LabelWidget(constants.queuedUserTasksPortletNoData());
		noDataWidget.addStyleName(NO_DATA_LABEL_STYLE);
		return noDataWidget;
	}

	private Widget createNameLabel(QueuedUserTasksGroupData groupData) {
		final String token = "Workflow.User Tasks.Assign?selectedResourceGroupId=" + groupData.getResourceGroupId();
		final HyperlinkWidget widget = new HyperlinkWidget(groupData.getResourceGroupName(), token);
		widget.addStyleName(GROUP_NAME_LABEL_STYLE);
		return widget;
	}

	private Widget createCountLabel(QueuedUserTasksGroupData groupData) {
		final LabelWidget widget = new LabelWidget(Integer.toString(groupData.getTaskCount()));
		widget.addStyleName(GROUP_COUNT_LABEL_STYLE);
		return widget;
	}

	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

		@Override
		public void onAttach(DocumentAttachEvent event) {
			// scheduleRepeating first fires only after refreshTime, so the explicit reload gives
			// fresh data as soon as the portlet is attached.
			QueuedUserTasksPortlet.this.refreshTimer.scheduleRepeating(QueuedUserTasksPortlet.this.refreshTime);
			reload();
		}

		@Override
		public void onDetach(DocumentDetachEvent event) {
			// Stops polling while the portlet is off the page; a later attach schedules the timer
			// again.
			QueuedUserTasksPortlet.this.refreshTimer.cancel();
		}

	}

}
