/*
 * Shows each geo replication item with its status, last successful sync and failure time in a
 * table that refreshes while the portlet is on the page. Attaching the portlet starts a repeating
 * timer and loads at once; detaching stops the timer. Each load asks the service asynchronously
 * and, on success, rebuilds the whole table: header in row 0, one record per row from row 1. A "NO
 * DATA" panel is shown until the first successful load, and failed loads leave the current view
 * unchanged.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.ui.workflow.client.I18nPortletConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

// This is Geo Portlet Class that show Geo Sync Succeed or Failed or Delayed Status.

public class GeoRedundancyPortlet extends Portlet {

    private FlexTableContainer table;
    private SimplePanel empty;
    private IListGeoRedundancyAsync service;
    private I18nPortletConstants constants;
    private Timer refreshTimer;
    /**
     * Milliseconds between repeated reloads, taken from the constructor.
     */
    private int refreshPeriod;

    private static final String CMS_GEO_PORTLET_STYLE = "cms-geo-portlet";
    private static final String PORTLET_TABLE_HEADER = "portlet-tableHeader";
    private static final String GEO_PORTLET_TABLE_COLUMN = "geoportlet-tablecolumn";
    private static final String WIDTH_SUFFIX = "-width";
    /**
     * No data is fetched here; the first request is made only when the portlet is attached to the
     * document.
     */
    public GeoRedundancyPortlet(int refreshTimeMillis) {
        super("GEO_REDUNDANCY");
        this.service = GWT.create(IListGeoRedundancy.class);
        constants = new I18nPortletConstants();
        refreshPeriod = refreshTimeMillis;
        setTitle(constants.grTitle());
        setDisplayName(constants.grTitle());

        table = new FlexTableContainer();
        table.setCellSpacing(0);
        table.setStyleName("portletTable");
        this.add(table);
        this.setStyleName(CMS_GEO_PORTLET_STYLE, true);

        // Added next to the table and left visible until a load succeeds, so the user sees a
        // placeholder instead of an empty area.
        empty = new SimplePanel(new LabelWidget("NO DATA"));
        this.add(empty);

        refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };

        // One handler instance serves both events so that attach and detach act on the same timer.
        final EventHandler handler = new EventHandler();
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
    }

    private void reload() {
        service.getData(new NeptuneAsyncCallback<GeoRedundancyPortletData>() {
            // A failed request leaves the table and placeholder as they are, and the next timer
            // tick tries again.
            @Override
            public void onNeptuneFailure(Throwable caught) {
                //do nothing.
            }

            @Override
            public void onNeptuneSuccess(GeoRedundancyPortletData result) {
                // Removing all rows first stops rows from an earlier, longer result from lingering
                // below the new ones.
                table.removeAllRows();
                createTableHeader();
                // Row 0 holds the header, so records fill rows 1 to n; with zero records only the
                // header remains and the placeholder is still hidden.
                int row = 0;
                for (GeoRedundancyPortletRecord record : result.getRecords()) {
                    row++;
                    createTableRecord(table, row, record);
                }
                table.setVisible(true);
                empty.setVisible(false);
                update();
            }
        });
    }

    private void createTableHeader() {
        int row = 0;
        // Four fixed columns; the default branch is column 3, the failure time.
        for(int col = 0; col < 4; col++) {

            switch (col) {
            case 0:
                table.setWidget(row, col, new LabelWidget(constants.grReplicationItemLabel()));
                break;
            case 1:
                table.setWidget(row, col, new LabelWidget(constants.grReplicationStatusLabel()));
                break;
            case 2:
                table.setWidget(row, col, new LabelWidget(constants.grLastSuccessSyncLabel()));
                break;
            default:
                table.setWidget(row, col, new LabelWidget(constants.grSyncFailureTimeLabel()));
                break;
            }
            table.getCellFormatter().setStyleName(row, col, PORTLET_TABLE_HEADER);
            // Gives each header cell a per-column width class, such as
            // geoportlet-tablecolumn2-width for column 2.
            table.getCellFormatter().addStyleName(row, col, GEO_PORTLET_TABLE_COLUMN + col + WIDTH_SUFFIX);
        }
    }

    private void createTableRecord(FlexTableContainer table, int row, GeoRedundancyPortletRecord rec) {
        int colIndex = 0;
        // The status must be non-null; its lower-case form becomes a CSS class on the status cell,
        // so "Failed" adds the class "failed".
        String className = rec.getReplicationStatus().toLowerCase();
        // A null message becomes the text "null"; escaping is needed because the text goes into
        // the title attribute of hand-built HTML.
        String message = SafeHtmlUtils.htmlEscape(String.valueOf(rec.getMessage()));

        String img;
        // Only exact, case-sensitive "Delayed" and "Failed" pick their own icons; any other status
        // shows the SUCCEED icon.
        if ("Delayed".equals(rec.getReplicationStatus())) {
            img = "Delayed".toUpperCase();
        } else if ("Failed".equals(rec.getReplicationStatus())) {
            img = "Failed".toUpperCase();
        } else {
            img = "Succeed".toUpperCase();
        }
        table.setText(row, colIndex, rec.getRecordName());
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        colIndex++;

        table.setHTML(row, colIndex, "<span title='" + message + "'><img src='images/icon_geo_" + img + ".png' align='absmiddle' hspace='3' /></span>");
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td " + className);
        colIndex++;

        // Empty last-success values show "n/a".
        table.setWidget(row, colIndex, new LabelWidget(StringUtils.isEmpty(rec.getLastSuccessfulSync()) ? "n/a" : rec.getLastSuccessfulSync()));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        colIndex++;

        // Only null shows "n/a" here; an empty failure time is shown as an empty label.
        table.setWidget(row, colIndex, new LabelWidget(rec.getSyncFailureTime() == null ? "n/a" : rec.getSyncFailureTime()));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td failed");
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler  {
        @Override
        public void onAttach(DocumentAttachEvent event) {
            // The timer waits a full period before its first run, so reload is also called
            // directly to fill the table at once.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }
        @Override
        public void onDetach(DocumentDetachEvent event) {
            // Cancelling stops polling the service while the portlet is not on the page.
            refreshTimer.cancel();
        }
    }
}
