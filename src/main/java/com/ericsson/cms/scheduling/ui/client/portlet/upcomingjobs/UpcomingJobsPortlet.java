/*
 * Shows a two-column table of upcoming job runs and reloads it from the scheduler service on a
 * timer that runs only while the portlet is attached to the document. Attaching loads once right
 * away and starts the repeating timer; detaching cancels the timer. Each load asks for the
 * configured number of records and rebuilds the table from scratch, so a refresh replaces the rows
 * instead of adding to them.
 */
package com.ericsson.cms.scheduling.ui.client.portlet.upcomingjobs;

import java.util.List;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.portlet.I18nPortletConstants;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

/**
 * Dashboard portlet of the next scheduled job runs (the enabled ones), refreshed every
 * configured number of seconds while it is shown.
 */
public class UpcomingJobsPortlet extends Portlet {

    private static final String TABLE_STYLE = "scheduler-upcomingJobs";

    private final IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
    private final I18nPortletConstants constants = new I18nPortletConstants();
    private final UpcomingJobsPortletConfig config;
    private final FlexTable table = new FlexTable();
    /**
     * Each tick makes a new service call; the timer is started on attach and cancelled on detach.
     */
    private final Timer refreshTimer = new Timer() {
        @Override
        public void run() {
            load();
        }
    };

    public UpcomingJobsPortlet(NeptuneSecurity security, UpcomingJobsPortletConfig config) {
        super("UPCOMING_JOBS");
        this.config = config;
        setTitle(constants.ujPortletHeader());
        setDisplayName(constants.ujPortletHeader());
        table.setStyleName(TABLE_STYLE);
        table.setWidth("100%");
        add(table);
        addDocumentAttachHandler(new DocumentAttachHandler() {
            @Override
            public void onAttach(DocumentAttachEvent event) {
                // Loads once straight away, because a repeating timer first fires only after a
                // full period has passed.
                load();
                // The configured rate is in seconds and the timer takes milliseconds, e.g. a rate
                // of 30 becomes 30000.
                refreshTimer.scheduleRepeating(UpcomingJobsPortlet.this.config.getRefreshRateSecs() * 1000);
            }
        });
        addDocumentDetachHandler(new DocumentDetachHandler() {
            @Override
            public void onDetach(DocumentDetachEvent event) {
                // Stops further calls while the portlet is off screen; a call already sent may
                // still answer and redraw the table.
                refreshTimer.cancel();
            }
        });
    }

    private void load() {
        // The record count from the config caps how many runs are requested; show draws the
        // answer.
        service.getNextNFutureExecutions(config.getRecordCount(), new NeptuneAsyncCallback<List<UIExecutionRecord>>() {
            @Override
            public void onNeptuneSuccess(List<UIExecutionRecord> records) {
                show(records);
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Clears the old rows so that a failed refresh does not leave earlier data next to
                // the error; the label is the no-data text followed by the cause's message.
                table.removeAllRows();
                table.setWidget(0, 0, new Label(constants.ujNoData() + Common.getFailureMessageSuffix(caught)));
            }
        });
    }

    /**
     * Row 0 holds the headers and the records fill rows 1 onward in list order, e.g. three records
     * use rows 1 to 3; a null or empty list shows only the no-data label.
     */
    private void show(List<UIExecutionRecord> records) {
        table.removeAllRows();
        if (records == null || records.isEmpty()) {
            table.setWidget(0, 0, new Label(constants.ujNoData()));
            return;
        }
        table.setText(0, 0, constants.jobName());
        table.setText(0, 1, constants.jobKickOffTime());
        table.getRowFormatter().addStyleName(0, "scheduler-upcomingJobs-header");
        int row = 1;
        for (UIExecutionRecord record : records) {
            // A record with a history token links its name to that token; any other record shows
            // its name as plain text.
            if (record.getHistoryToken() != null) {
                table.setWidget(row, 0, new Hyperlink(record.getJobName(), record.getHistoryToken()));
            } else {
                table.setText(row, 0, record.getJobName());
            }
            table.setText(row, 1, record.getExecutionTimeString());
            row++;
        }
    }
}
