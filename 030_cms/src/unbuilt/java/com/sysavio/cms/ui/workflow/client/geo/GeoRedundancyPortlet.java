/*
 * Shows replication records in a four-column table that refreshes itself while on the page. The
 * constructor builds the table, a "NO DATA" placeholder and a timer, but nothing is fetched until
 * the portlet is attached to the document. Attaching starts the repeating timer and reloads at
 * once; detaching stops the timer. Each successful reload rebuilds the table from scratch and
 * swaps the placeholder for it.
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

public class GeoRedundancyPortlet extends Portlet {
	private FlexTableContainer table;
	private SimplePanel empty;

	/**
	 * Usual GWT RPC pattern: GWT.create on the synchronous interface yields the async proxy.
	 */
	private IListGeoRedundancyAsync service = (IListGeoRedundancyAsync) GWT.create(IListGeoRedundancy.class);
	private I18nPortletConstants constants = new I18nPortletConstants();
	private Timer refreshTimer;
	/**
	 * Milliseconds between reloads, as passed in; the caller in WorkflowComponent passes at least
	 * 60000.
	 */
	private int refreshPeriod;
	
	private static final String CMS_GEO_PORTLET_STYLE = "cms-geo-portlet";
	private static final String PORTLET_TABLE_HEADER = "portlet-tableHeader";
	private static final String GEO_PORTLET_TABLE_COLUMN = "geoportlet-tablecolumn";
	private static final String WIDTH_SUFFIX = "-width";
	
	public GeoRedundancyPortlet(int refreshTimeMillis) {
        super("GEO_REDUNDANCY");
        refreshPeriod = refreshTimeMillis;
 
        setTitle(constants.grTitle());
        setDisplayName(constants.grTitle());
              
        table = new FlexTableContainer();
        table.setCellSpacing(0);
		table.setStyleName("portletTable");
		add(table);
		
		setStyleName(CMS_GEO_PORTLET_STYLE, true);
		
		// The placeholder is hidden by the first successful reload, even one with no records.
		empty = new SimplePanel(new LabelWidget("NO DATA"));
		add(empty);
		
		refreshTimer = new Timer() {
			public void run() {
				reload();
			}
		};

		EventHandler handler = new EventHandler();
		addDocumentAttachHandler(handler);
		addDocumentDetachHandler(handler);
    }
	
	private void reload() {
		service.getData(new NeptuneAsyncCallback<GeoRedundancyPortletData>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {			
			}

			@Override
			public void onNeptuneSuccess(GeoRedundancyPortletData result) {
				// Clearing first drops rows left over from a longer previous result, and the
				// header is then rewritten into the emptied row 0.
				table.removeAllRows();
				createTableHeader();
				
				// Pre-incremented, so records fill rows 1, 2, 3 and so on under the header at row
				// 0.
				int row = 0;
					
				for (GeoRedundancyPortletRecord rec : result.getRecords()) {
					row++;
					createTableRecord(table, row, rec);	
				}
				
				table.setVisible(true);
				empty.setVisible(false);
				
				// Ensure the table is updated when notified
				GeoRedundancyPortlet.this.update();

			}
		});
	}
	
	/**
	 * Columns 0 to 2 get their own labels and column 3 falls to the default branch. setStyleName
	 * replaces the cell's classes, so it must come before addStyleName, which appends a per-column
	 * width class such as "geoportlet-tablecolumn2-width".
	 */
	private void createTableHeader() {
		int row = 0;
		for (int col = 0; col < 4; col++) {
				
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
			table.getCellFormatter().addStyleName(row, col, GEO_PORTLET_TABLE_COLUMN + col + WIDTH_SUFFIX);
		}
	}	

	private void createTableRecord(FlexTableContainer table, int row, GeoRedundancyPortletRecord rec) {
		int colIndex = 0;
		// The status text doubles as a CSS class, e.g. "Delayed" becomes "delayed" on the icon
		// cell.
		String className = rec.getReplicationStatus().toLowerCase();
		String message = rec.getMessage();
		String img;

		// Delayed and Failed are matched exactly and pick their own icon, and every other status
		// falls to Succeed; the uppercased name forms the file, e.g. images/icon_geo_FAILED.png.
		if(GeoRedundancyPortletRecord.STATUS_DELAYED.equals(rec.getReplicationStatus())){
			img = GeoRedundancyPortletRecord.STATUS_DELAYED.toUpperCase();
		}
		else if(GeoRedundancyPortletRecord.STATUS_FAILED.equals(rec.getReplicationStatus())){
			img = GeoRedundancyPortletRecord.STATUS_FAILED.toUpperCase();
		}
		else{
			img = GeoRedundancyPortletRecord.STATUS_SUCCEED.toUpperCase();
		}

		// create item name
		table.setText(row, colIndex, rec.getRecordName());
		table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");

		// create replication status icon
		colIndex++;
		// The message goes into an HTML attribute, so it is escaped first; String.valueOf turns a
		// null message into the text "null" rather than throwing.
		String img_str = "<span title='" + SafeHtmlUtils.htmlEscape(String.valueOf(message)) + "'><img src='images/icon_geo_" + img + ".png' align='absmiddle' hspace='3' /></span>";
		table.setHTML(row, colIndex, img_str);
		table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td" + " " + className);

		// fill last successful sync
		colIndex++;
		// Shows "n/a" whenever StringUtils.isEmpty reports the sync time empty.
		table.setWidget(row, colIndex, new LabelWidget(StringUtils.isEmpty(rec.getLastSuccessfulSync()) ? "n/a" : rec.getLastSuccessfulSync() ));
		table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");

		// fill sync target downtime
		colIndex++;
		table.setWidget(row, colIndex, new LabelWidget(rec.getSyncFailureTime() == null ? "" : rec.getSyncFailureTime()));
		// A null failure time becomes an empty label, and the cell carries the "failed" class
		// whatever the record's status.
		table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td failed");
		
	}
		
	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {
		@Override
		public void onAttach(DocumentAttachEvent event) {
			// Scheduling plus an immediate reload means data appears on attach instead of after
			// one full period; GWT's scheduleRepeating cancels any earlier schedule, so
			// reattaching does not stack timers.
			refreshTimer.scheduleRepeating(refreshPeriod);
			reload();			
		}

		@Override
		public void onDetach(DocumentDetachEvent event) {
		   // Stops polling while off the page; a request already sent may still call back and
		   // redraw the table.
		   refreshTimer.cancel();	
		}		
	}
}
