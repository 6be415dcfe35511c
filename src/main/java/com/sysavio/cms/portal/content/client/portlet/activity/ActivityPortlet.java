/*
 * Fetches activity records through the activity portlet RPC service and shows them in a table. A
 * repeating timer keeps the table current, and it runs only while the portlet is attached to the
 * document. Attaching schedules the timer and loads at once; detaching cancels it. Each successful
 * load clears the table, then either writes a header in row 0 and one record per row from row 1,
 * or hides the table and shows the no-data panel. Link targets are fixed prefixes with an id
 * appended.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.portlet.PortletConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;

/**
 * Dashboard portlet listing the latest workflow activity on the titles of the user's partners:
 * status, title (link to the title), site and process, newest first. It reloads at the configured
 * rate while it is shown.
 */
public class ActivityPortlet extends Portlet
{
    private static final String ACTIVITY_PORTLET_STYLE = "activity-portlet";
    /**
     * The title id is appended to form the link target, so title 42 gives "Content.Search.Id=42".
     */
    private static final String HREF_TITLE_ID = "Content.Search.Id=";
    /**
     * The process id is appended. This link is used only for users holding the work order view
     * role.
     */
    private static final String HREF_WORK_ORDER_ID = "Workflow.Work Orders.Search.Id=";

    private final ActivityPortletConfig config;
    private final NeptuneSecurity security;
    private final FlexTableContainer table;
    private final SimplePanel empty;
    private final Timer refreshTimer;
    private final PortletConstants constants;
    private final IActivityPortletServiceAsync portletService;

    public ActivityPortlet(NeptuneSecurity security, ActivityPortletConfig config)
    {
        super("ACTIVITY");
        this.security = security;
        this.config = config;
        this.constants = (PortletConstants) GWT.create(PortletConstants.class);
        this.portletService = (IActivityPortletServiceAsync) GWT.create(IActivityPortletService.class);
        setTitle(constants.actTitle());
        setDisplayName(constants.actTitle());

        table = new FlexTableContainer();
        table.setCellSpacing(0);
        table.setStyleName("portletTable");
        add(table);
        this.setStyleName(ACTIVITY_PORTLET_STYLE, true);
        // Both the table and this panel stay in the portlet, and each successful load makes
        // exactly one of them visible.
        this.empty = new SimplePanel(new LabelWidget(constants.labelNoData()));
        add(empty);

        // The timer only triggers reload; its period is set when the portlet is attached.
        refreshTimer = new Timer()
        {
            @Override
            public void run()
            {
                reload();
            }
        };
        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler
    {
        public void onAttach(DocumentAttachEvent event)
        {
            // The period is in milliseconds, so a refresh rate of 30 seconds gives 30000. GWT's
            // Timer cancels any pending schedule before it reschedules, so attaching again does
            // not stack timers.
            refreshTimer.scheduleRepeating(config.getRefreshRateSecs() * 1000);
            // Loads at once rather than waiting a full period for the first data.
            reload();
        }

        public void onDetach(DocumentDetachEvent event)
        {
            // Stops polling while the portlet is off the page; the next attach restarts it.
            refreshTimer.cancel();
        }
    }

    private void reload()
    {
        // The configured record count is sent as the number of records to return. The answer
        // arrives asynchronously, so one can still land after a detach and update the table.
        portletService.getData(config.getRecordCount(), new NeptuneAsyncCallback<ActivityPortletData>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // On failure only the rows are cleared. The table and no-data panel keep the
                // visibility the last successful load gave them.
                table.removeAllRows();
            }

            @Override
            public void onNeptuneSuccess(ActivityPortletData result)
            {
                // Clears first so that rows from an earlier, longer result cannot remain below the
                // new ones.
                table.removeAllRows();
                List<ActivityPortletRecord> records = result.getRecords();
                // A null list and an empty list both count as no data.
                boolean hasRecords = records != null && !records.isEmpty();
                if (hasRecords)
                {
                    createTableHeader();
                    for (int row = 0; row < records.size(); row++)
                    {
                        // Row 0 is the header, so record i goes to row i + 1.
                        createTableRecord(row + 1, records.get(row));
                    }
                }
                table.setVisible(hasRecords);
                empty.setVisible(!hasRecords);
                update();
            }
        });
    }

    private void createTableHeader()
    {
        // There are four headings, one for each cell that createTableRecord writes per row:
        // status, title, process and site, and start time.
        String[] headers = { constants.titleStatus(), constants.modifiedTitle(), constants.labelType(),
                constants.lastUpdatedTime() };
        for (int col = 0; col < headers.length; col++)
        {
            table.setWidget(0, col, new LabelWidget(headers[col]));
            table.getCellFormatter().setStyleName(0, col, "portlet-tableHeader");
            // The column index goes into a width style name, so the third column gets
            // "activityportlet-tablecolumn2-width".
            table.getCellFormatter().addStyleName(0, col, "activityportlet-tablecolumn" + col + "-width");
        }
    }

    private void createTableRecord(int row, ActivityPortletRecord rec)
    {
        // col advances after each cell and ends at 4, so the styling loop below covers exactly the
        // cells written.
        int col = 0;
        table.setWidget(row, col++, new LabelWidget(getStatusText(rec.getStatusName())));
        // The link text falls back to the title id when the record has no title name, but the link
        // target always uses the id.
        table.setWidget(row, col++, new HyperlinkWidget(rec.getTitle() != null ? rec.getTitle() : String.valueOf(rec.getTitleId()),
                HREF_TITLE_ID + rec.getTitleId()));
        // A site name, when present, goes in parentheses after the process name. For example,
        // process "Ingest" with site "North" gives "Ingest (North)". Without a site name, only the
        // process name is shown.
        String process = rec.getSiteName() != null ? rec.getProcessName() + " (" + rec.getSiteName() + ")" : rec.getProcessName();
        // The cell becomes a work order link only when the user has the view role and the record
        // has a process id. Otherwise the same column gets a plain label.
        if (security.isUserInRole("WorkOrderManagement_View") && rec.getProcessId() != null)
        {
            table.setWidget(row, col++, new HyperlinkWidget(process, HREF_WORK_ORDER_ID + rec.getProcessId()));
        }
        else
        {
            table.setWidget(row, col++, new LabelWidget(process));
        }
        // The start time is shown as the server's string, with no formatting here.
        table.setWidget(row, col++, new LabelWidget(rec.getStartTime()));
        for (int c = 0; c < col; c++)
        {
            // setStyleName replaces any earlier style on the cell, unlike the addStyleName used
            // for the header widths.
            table.getCellFormatter().setStyleName(row, c, "portlet-table-icons");
        }
    }

    /**
     * The localized name of a workflow status (BUSY, QUEUED, PAUSED, BRANCHED, COMPLETED, CANCELLED,
     * ERROR); any other status is shown as it is.
     */
    private String getStatusText(String statusName)
    {
        // Each check calls equals on the constant, so a null status reaches the final return and
        // comes back as null without an exception.
        if ("BUSY".equals(statusName)) return constants.statusBUSY();
        if ("QUEUED".equals(statusName)) return constants.statusQUEUED();
        if ("PAUSED".equals(statusName)) return constants.statusPAUSED();
        if ("BRANCHED".equals(statusName)) return constants.statusBRANCHED();
        if ("COMPLETED".equals(statusName)) return constants.statusCOMPLETED();
        if ("CANCELLED".equals(statusName)) return constants.statusCANCELLED();
        if ("ERROR".equals(statusName)) return constants.statusERROR();
        return statusName;
    }
}
