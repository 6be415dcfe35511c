/*
 * Portlet showing, for each resource group, how many queued user tasks it holds, with the total in
 * the title and each count linking to the assign view for that group. Data comes from an
 * asynchronous service call. reload runs once when the portlet is attached to the document and
 * then on a repeating timer, which is cancelled on detach. A success rebuilds the shared table
 * from scratch and swaps it, or a no-data label, into mainContainer. A failure replaces the
 * content with an error label only until the first success.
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

    public static final String PORTLET_ID = "WFS.QueuedUserTasksPortlet"; //$NON-NLS-1$
    /**
     * Lower bound in milliseconds for the refresh interval; a smaller constructor value is ignored
     * and the 30000 ms default is kept.
     */
    private static final long MIN_REFRESH_TIME = 5000L;

    private final PortletConstants constants = GWT.create(PortletConstants.class);
    private final PortletMessages messages = GWT.create(PortletMessages.class);
    /**
     * Client-side async proxy created through GWT deferred binding; every reload goes through its
     * getData call.
     */
    private final IQueuedUserTasksPortletServiceAsync service = GWT.create(IQueuedUserTasksPortletService.class);

    private final Timer refreshTimer;
    private int refreshTime = 30000;
    private SimpleContainer mainContainer;
    private FlexTableContainer table;

    /**
     * True until the first successful load. While true, failures replace the content with an error
     * label; afterwards they leave the last shown data in place.
     */
    private boolean showError = true;

    private static final String MAIN_CONTAINER_STYLE =
    /* */"workflow-QueuedUserTasksPortlet"; //$NON-NLS-1$

    private static final String LOADING_LABEL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-loadingLabel"; //$NON-NLS-1$

    private static final String TABLE_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-dataTable"; //$NON-NLS-1$

    private static final String GROUP_NAME_CELL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-groupNameCell"; //$NON-NLS-1$

    private static final String GROUP_COUNT_CELL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-groupCountCell"; //$NON-NLS-1$

    private static final String GROUP_NAME_LABEL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-groupNameLabel"; //$NON-NLS-1$

    private static final String GROUP_COUNT_LABEL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-groupCountLabel"; //$NON-NLS-1$

    private static final String NO_DATA_LABEL_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-noDataLabel"; //$NON-NLS-1$

    private static final String DATA_ERROR_STYLE =
    /* */MAIN_CONTAINER_STYLE + "-errorLabel"; //$NON-NLS-1$



    public QueuedUserTasksPortlet(final int refreshTime) {
        super(PORTLET_ID);

        // Example: 2000 fails the check, so refreshTime stays 30000; 5000 or more is used as is.
        // Values are milliseconds because they are passed to Timer.scheduleRepeating.
        if (MIN_REFRESH_TIME <= refreshTime) {
            this.refreshTime = refreshTime;
        }

        final String displayName = constants.queuedUserTasksPortletTitle();
        setTitle(displayName);
        setDisplayName(displayName);

        //
        // Refresh timer, calls reload() on schedule.
        //
        this.refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };

        // Builds the UI before the handlers are added, so mainContainer and table exist by the
        // time an attach event triggers reload.
        initialize();

        // Add handlers
        final EventHandler handler = new EventHandler();
        // Polling runs only while the portlet is attached: attach starts the timer and an
        // immediate load, and detach cancels the timer.
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
    }

    private void initialize() {
        // main container style.
        mainContainer = new SimpleContainer();
        mainContainer.addStyleName(MAIN_CONTAINER_STYLE);
        add(mainContainer);

        // first big loading label
        final LabelWidget label = new LabelWidget(constants.queuedUserTasksPortletLoading());
        label.addStyleName(LOADING_LABEL_STYLE);
        mainContainer.setWidget(label);

        // The table is created once and reused by every successful load; it is placed into
        // mainContainer only when at least one group arrives.
        table = new FlexTableContainer();
        table.addStyleName(TABLE_STYLE);
    }

    private void reload() {
        service.getData(new NeptuneAsyncCallback<QueuedUserTasksPortletData>() {
            @Override
            public void onNeptuneFailure(final Throwable caught) {
                handleGetDataFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(final QueuedUserTasksPortletData result) {
                // update() is reached only on success, after the title and content have been
                // replaced.
                handleGetDataSuccess(result);
                update();
            }
        });
    }

    private void handleGetDataFailure(final Throwable error) {
        // Only show error messages until data has been loaded once.
        if (this.showError) {
            // Sets the plain title without a task count, since no count is known when a load
            // fails.
            super.setTitle(constants.queuedUserTasksPortletTitle());
            final String text = messages.queuedUserTasksPortletGetDataError(error.getLocalizedMessage());
            final LabelWidget errorLabel = new LabelWidget(text);
            errorLabel.addStyleName(DATA_ERROR_STYLE);
            mainContainer.setWidget(errorLabel);
        }
    }

    private void handleGetDataSuccess(final QueuedUserTasksPortletData data) {
        super.setTitle(messages.queuedUserTasksPortletTitleWithCount(data.getTotalTaskCount()));

        // Clears the rows from the previous refresh; without this, a shorter group list would
        // leave stale rows at the bottom.
        table.removeAllRows();

        // row counts the groups as they are written, so after the loop it also tells whether any
        // data arrived.
        int row = 0;
        for (final QueuedUserTasksGroupData groupData : data.getGroupData()) {
            final LabelWidget name = new LabelWidget(groupData.getResourceGroupName());
            name.addStyleName(GROUP_NAME_LABEL_STYLE);
            this.table.setWidget(row, 0, name);
            this.table.getCellFormatter().addStyleName(row, 0, GROUP_NAME_CELL_STYLE);

            // History token for the assign view, filtered by group; for example, group id 7 gives
            // "...selectedResourceGroupId=7", and the count hyperlink in column 1 points there.
            final String token = "Workflow.User Tasks.Assign?selectedResourceGroupId=" + groupData.getResourceGroupId(); //$NON-NLS-1$
            final HyperlinkWidget widget = new HyperlinkWidget(Integer.toString(groupData.getTaskCount()), token);
            widget.addStyleName(GROUP_COUNT_LABEL_STYLE);
            this.table.setWidget(row, 1, widget);
            this.table.getCellFormatter().addStyleName(row, 1, GROUP_COUNT_CELL_STYLE);

            row++;
        }

        // No more error messages
        showError = false;

        Widget displayWidget = null;
        // An empty group list shows the no-data label instead of an empty table.
        if (0 == row) {
            displayWidget = createNoDataLabel();
        } else {
            displayWidget = this.table;
        }

        mainContainer.setWidget(displayWidget);
    }

    private Widget createNoDataLabel() {
        final LabelWidget widget = new LabelWidget(constants.queuedUserTasksPortletNoData());
        widget.addStyleName(NO_DATA_LABEL_STYLE);
        return widget;
    }

    private Widget createNameLabel(final QueuedUserTasksGroupData data) {
        final String token = "Workflow.User Tasks.Assign?selectedResourceGroupId=" + data.getResourceGroupId(); //$NON-NLS-1$
        final HyperlinkWidget widget = new HyperlinkWidget(data.getResourceGroupName(), token);
        widget.addStyleName(GROUP_NAME_LABEL_STYLE);
        return widget;
    }

    private Widget createCountLabel(final QueuedUserTasksGroupData data) {
        final LabelWidget widget = new LabelWidget(Integer.toString(data.getTaskCount()));
        widget.addStyleName(GROUP_COUNT_LABEL_STYLE);
        return widget;
    }

    /**
     * One handler serves both document events, so the timer's lifetime follows the portlet's
     * attachment.
     */
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

        @Override
        public void onAttach(final DocumentAttachEvent event) {
            // Starts repeating every refreshTime ms and also loads at once, because the first
            // timer tick fires only after a full interval.
            refreshTimer.scheduleRepeating(refreshTime);
            reload();
        }

        @Override
        public void onDetach(final DocumentDetachEvent event) {
            refreshTimer.cancel();
        }
    }

}
