/*
 * Shows a table of replication status per node and refreshes it on a timer. The constructor builds
 * an empty table, a "NO DATA" panel and a timer. An attach/detach handler starts the timer and an
 * immediate fetch when the widget enters the document, and cancels the timer when it leaves. On
 * each successful fetch, reload rewrites the header row, writes one row per record from row 1 and
 * trims rows left over from a longer earlier result. It then shows the table and hides the
 * placeholder. A failed fetch changes nothing, so the previous rows or the placeholder stay on
 * screen.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.ui.workflow.client.PortletConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

public class GeoRedundancyPortlet extends Portlet {
    private FlexTableContainer table;
    private SimplePanel empty;

    private IListGeoRedundancyAsync service;
    private PortletConstants constants;

    private Timer refreshTimer;
    /**
     * Milliseconds between reloads, handed to scheduleRepeating on every attach.
     */
    private int refreshPeriod;

    private static final String CMS_GEO_PORTLET_STYLE = "cms-geo-portlet";

    /**
     * Shared by both date columns of every row.
     */
    private DateTimeFormat format;

    public GeoRedundancyPortlet(final int refreshTimeMillis) {
        super("GEO_REDUNDANCY");

        service = (IListGeoRedundancyAsync) GWT.create(IListGeoRedundancy.class);
        constants = (PortletConstants) GWT.create(PortletConstants.class);

        // Kept so the timer can be re-armed with the same period after a detach and reattach.
        this.refreshPeriod = refreshTimeMillis;
        // M leaves the month unpadded. HH is the 24-hour hour.
        this.format = DateTimeFormat.getFormat("yyyy-M-dd HH:mm");

        setTitle(constants.grTitle());
        setDisplayName(constants.grTitle());

        table = new FlexTableContainer();
        table.setCellSpacing(0);
        table.setStyleName("portletTable");

        add(table);
        setStyleName(CMS_GEO_PORTLET_STYLE, true);

        // Placeholder that the first successful fetch hides; nothing here shows it again.
        empty = new SimplePanel(new LabelWidget("NO DATA"));
        add(empty);

        // The timer only calls reload, and EventHandler starts and stops it, so a portlet that is
        // never attached makes no requests.
        refreshTimer = new Timer() {
            public void run() {
                reload();
            }
        };

        // A single instance handles both events, so attach and detach act on the same
        // refreshTimer.
        EventHandler handler = new EventHandler();
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

        @Override
        public void onAttach(DocumentAttachEvent event) {
            // The first tick comes only after one full period, so reload is also called directly
            // to fill the table at once.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }

        @Override
        public void onDetach(DocumentDetachEvent event) {
            // Stops polling while off-screen; a response already in flight still arrives and
            // updates the table.
            refreshTimer.cancel();
        }
    }

    private void reload() {
        service.getData(new NeptuneAsyncCallback<GeoRedundancyPortletData>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(GeoRedundancyPortletData result) {

                // Rewritten on every success; setWidget on the same cells replaces the old labels,
                // so the header stays a single row.
                createTableHeader();

                // idx ends as the record count; records fill rows 1..idx because the header holds
                // row 0.
                int idx = 0;
                for (GeoRedundancyPortletRecord e : result.getRecords()) {
                    createTableRecord(table, ++idx, e, result.getSettings());
                }
                // Example: an earlier result of 5 records left 6 rows; with 3 records now, index 4
                // is removed twice, since each removal shifts the next row up.
                while (table.getRowCount() > idx + 1) {
                    table.removeRow(idx + 1);
                }

                // Also reached for an empty record list, giving a header-only table instead of the
                // placeholder.
                table.setVisible(true);
                empty.setVisible(false);

                update();
            }
        });

    }

    /**
     * Each header cell gets the header style plus a width class numbered by column, e.g.
     * "geoportlet-tablecolumn2-width" for "Last Successful Sync".
     */
    private void createTableHeader() {
        int row = 0, col = 0;
        table.setWidget(row, col, new LabelWidget("Node"));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "geoportlet-tablecolumn" + col + "-width");

        ++col;
        table.setWidget(row, col, new LabelWidget("Replication Status"));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "geoportlet-tablecolumn" + col + "-width");

        ++col;
        table.setWidget(row, col, new LabelWidget("Last Successful Sync"));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "geoportlet-tablecolumn" + col + "-width");

        ++col;
        table.setWidget(row, col, new LabelWidget("Sync Failure Time"));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "geoportlet-tablecolumn" + col + "-width");

        ++col;
    }

    private void createTableRecord(FlexTableContainer table, int row, GeoRedundancyPortletRecord rec,
            GeoRedundancyPortletSettings settings) {

        int colIndex = 0;
        // The lower-cased status becomes a CSS class on the icon cell, e.g. "Delayed" gives
        // "delayed"; the status must not be null here.
        String className = rec.getReplicationStatus().toLowerCase();
        String img = "SUCCESSFUL";
        String message = "";
        
        // Matching is exact and case-sensitive; any other status keeps the SUCCESSFUL icon and an
        // empty message.
        if (rec.getReplicationStatus().equals("Successful")) {
            img = "SUCCESSFUL";
            
        } else if (rec.getReplicationStatus().equals("Delayed")) {
            // Nodes whose lower-cased name contains "elastic" cite the Es thresholds. With default
            // settings, a delayed "Elastic-1" row cites 2 seconds.
            if(rec.getNodeName().toLowerCase().contains("elastic")) 
                message = "Sync is marked as delayed because the last sync date is above the set threshold of " + settings.getThresholdSecondsWarnEs() + " seconds";
            else
                message = "Sync is marked as delayed because the last sync date is above the set threshold of " + settings.getThresholdSecondsWarn() + " seconds";
            
            img = "DELAYED";
        }
        // Only one of the three status checks can match. With default settings, a failed node
        // without "elastic" in its name cites 4 seconds.
        if (rec.getReplicationStatus().equals("Failed")){
            if(rec.getNodeName().toLowerCase().contains("elastic")) 
                message = "Sync is marked as failed because the last sync date is above the set threshold of " + settings.getThresholdSecondsFailEs() + " seconds";
            else
                message = "Sync is marked as failed because the last sync date is above the set threshold of " + settings.getThresholdSecondsFail() + " seconds";                
            img = "FAILED";
        }

        // String.valueOf turns a null name into the text "null" before escaping.
        table.setHTML(row, colIndex, "" + SafeHtmlUtils.htmlEscape(String.valueOf(rec.getNodeName())) + "");
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        ++colIndex;

        // img picks the icon file, e.g. images/icon_geo_DELAYED.png, and message becomes the hover
        // title.
        table.setHTML(row, colIndex,
                "<span title='" + message + "'><img src='images/icon_geo_" + img + ".png' align='absmiddle' hspace='3' /></span>");

        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td " + className);
        ++colIndex;

        // A null last-sync shows "n/a", while a null failure time below leaves the cell empty.
        table.setWidget(row, colIndex,
                new LabelWidget(rec.getLastSuccessfulSync() != null ? format.format(rec.getLastSuccessfulSync()) : "n/a"));

        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        ++colIndex;

        table.setWidget(row, colIndex,
                new LabelWidget(rec.getSyncFailureTime() == null ? "" : format.format(rec.getSyncFailureTime())));

        // This column carries the "failed" class whatever the row's status.
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td failed");
        ++colIndex;

    }

}
