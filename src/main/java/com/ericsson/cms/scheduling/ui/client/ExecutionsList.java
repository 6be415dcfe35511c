/*
 * Builds a GWT composite with a message area above a scrollable content area, and swaps what is
 * shown there. Each show method first resets the message area and posts an info message about the
 * hour span, then replaces the content. Future runs are handed to a FutureExecutionsList that
 * reports into the same message area. Past runs are fetched through the async scheduler service
 * and laid out as a table when the reply arrives.
 */
package com.ericsson.cms.scheduling.ui.client;

import java.util.List;
import java.util.Map;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Hyperlink;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The Executions screen: the coming runs of the schedules (FutureExecutionsList) or their past
 * runs, over the configured number of hours; past runs of a schedule changed since are marked
 * stale.
 */
public class ExecutionsList extends Composite {

    private static final String TABLE_STYLE = "scheduler-schedulesList";
    private static final String HEADER_ROW_STYLE = "scheduler-schedulesList-header";
    private static final String DATA_ROW_STYLE = "scheduler-schedulesList-data";
    private static final String STALE_ROW_STYLE = "scheduler-schedulesList-stale";
    /**
     * Key in the info map for the hour count shown in the info message. A null map gives an empty
     * string, and a map without the key gives null.
     */
    private static final String NUM_HOURS = "scheduler.executions.numHours";

    private final IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
    private final I18nSchedulingConstants constants = new I18nSchedulingConstants();
    private final I18nSchedulingMessages messages = new I18nSchedulingMessages();
    private final Map<String, String> info;
    private final NeptuneSecurity security;
    private final VerticalContainer mainPanel = new VerticalContainer();
    private final MessageArea messageArea = new MessageArea();
    /**
     * Holds one widget at a time, so each setWidget call replaces the list that was shown before.
     */
    private final ScrollContainer content = new ScrollContainer();

    public ExecutionsList(Map<String, String> info, NeptuneSecurity security) {
        this.info = info;
        this.security = security;
        mainPanel.setWidth("100%");
        mainPanel.add(messageArea);
        mainPanel.add(content);
        initWidget(mainPanel);
    }

    public void showFutureExecutions() {
        messageArea.reset();
        messageArea.setInfoMessage(messages.nextHours(info == null ? "" : info.get(NUM_HOURS)));
        FutureExecutionsList futureExecutions = new FutureExecutionsList(info, security);
        // Passing the shared message area lets the future list report into the same area this
        // screen has just reset.
        futureExecutions.setMessageArea(messageArea);
        content.setWidget(futureExecutions);
        futureExecutions.setSelected(true);
    }

    public void showPastExecutions() {
        messageArea.reset();
        messageArea.setInfoMessage(messages.pastHours(info == null ? "" : info.get(NUM_HOURS)));
        // Records the history token without firing history events, so adding it does not re-enter
        // navigation.
        History.newItem("Scheduler.Executions.Past", false);
        service.getPastExecutions(new NeptuneAsyncCallback<List<UIExecutionRecord>>() {
            @Override
            public void onNeptuneSuccess(List<UIExecutionRecord> records) {
                // The table replaces the content only on success. On failure the old content stays
                // and only an error message is shown.
                content.setWidget(buildPastTable(records));
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageArea.setErrorMessage(messages.failedLoadPastExecutinRecords(Common.getFailureMessageSuffix(caught)));
            }
        });
    }

    /**
     * Row 0 is the five-column header, and each record takes one row from row 1 on. With no
     * records only the header is built.
     */
    private FlexTable buildPastTable(List<UIExecutionRecord> records) {
        FlexTable table = new FlexTable();
        table.setStyleName(TABLE_STYLE);
        table.setText(0, 0, constants.columnLabelId());
        table.setText(0, 1, constants.columnLabelName());
        table.setText(0, 2, constants.columnLabelAssociation());
        table.setText(0, 3, constants.columnLabelExecutionTime());
        table.setText(0, 4, constants.columnLabelEnabled());
        table.getRowFormatter().setStyleName(0, HEADER_ROW_STYLE);
        boolean anyStale = false;
        int row = 1;
        for (UIExecutionRecord record : records) {
            String id = Long.toString(record.getJobId());
            // A record with a history token gets its id as a link to that token, and a record
            // without one gets plain text.
            if (record.getHistoryToken() != null) {
                table.setWidget(row, 0, new Hyperlink(id, record.getHistoryToken()));
            } else {
                table.setText(row, 0, id);
            }
            table.setText(row, 1, record.getJobName());
            table.setText(row, 2, record.getAssociation());
            table.setText(row, 3, record.getExecutionTimeString());
            table.setText(row, 4, record.isEnabled() ? constants.enabledLabel() : constants.disabledLabel());
            table.getRowFormatter().setStyleName(row, record.isStale() ? STALE_ROW_STYLE : DATA_ROW_STYLE);
            anyStale |= record.isStale();
            row++;
        }
        // The legend is added only when at least one row is stale, and it goes in the row after
        // the last record. For example, with three records in rows 1 to 3, it goes in row 4 and
        // spans all five columns.
        if (anyStale) {
            table.setWidget(row, 0, new LabelWidget(constants.staleRecordsLegend()));
            table.getFlexCellFormatter().setColSpan(row, 0, 5);
        }
        return table;
    }
}
