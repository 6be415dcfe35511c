/*
 * Polls a remote service and shows one row per cluster node type, with counts of online and
 * errored members, each cell linking to a resource queue view. The constructor builds the table, a
 * "NO DATA" panel and a timer. Attaching to the document starts repeated reloads plus one
 * immediate reload, and detaching cancels the timer. A successful reload writes the header in row
 * 0, one row per record from row 1, and removes rows left from a longer earlier result. It then
 * shows the table and hides the placeholder, while a failure leaves the display as it was.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.core.client.GWT;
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

public class ClusterNodeStatusPortlet extends Portlet {
	private FlexTableContainer table;
	private SimplePanel empty;

	private IListClusterNodeStatusAsync service;
	private PortletConstants constants;
    
    private Timer refreshTimer;
    /**
     * Milliseconds between reloads while attached.
     */
    private int refreshPeriod;

	private static final String CMS_CLUSTER_STATUS_PORTLET_STYLE = "cms-cluster-status-portlet";

	public ClusterNodeStatusPortlet(final int refreshTimeMillis) {
		super("BUSINESS_CONTINUANCE");
		
		service = (IListClusterNodeStatusAsync) GWT.create(IListClusterNodeStatus.class);
		constants = (PortletConstants) GWT.create(PortletConstants.class);
		
		this.refreshPeriod = refreshTimeMillis;
		
		setTitle( constants.csTitle() );
		setDisplayName(constants.csTitle());

		table = new FlexTableContainer();
		table.setCellSpacing(0);
		table.setStyleName("portletTable");

		add(table);
		setStyleName(CMS_CLUSTER_STATUS_PORTLET_STYLE, true);

		empty = new SimplePanel(new LabelWidget("NO DATA"));
		add(empty);
		
		// Only issues reloads; EventHandler decides when the timer runs.
		refreshTimer = new Timer() {
            public void run() {
            	reload();
            }
		};		
		
		EventHandler handler = new EventHandler();
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
	}
	
    private final class EventHandler implements DocumentAttachHandler,
                                                DocumentDetachHandler {

        @Override
        public void onAttach(DocumentAttachEvent event) {
            // The first tick waits a full period, hence the direct reload for immediate content.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }

        @Override
        public void onDetach(DocumentDetachEvent event) {
            // Cancelling stops requests from a detached portlet; reattaching restarts them.
            refreshTimer.cancel();
        }
    }


	private void reload(){
        service.getData(new NeptuneAsyncCallback<ClusterNodeStatusPortletData>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(ClusterNodeStatusPortletData result) {
            
                createTableHeader();

                // Records go in rows 1..idx because row 0 is the header.
                int idx = 0;
                for(ClusterNodeStatusPortletRecord e : result.getRecords()){
                    createTableRecord(table, ++idx, e);
                }
                // Example: 4 earlier records left 5 rows; with 2 now, index 3 is removed twice as
                // each removal shifts rows up.
                while (table.getRowCount() > idx + 1) {
                    table.removeRow(idx + 1);
                }
                
                // Also runs for an empty list, giving a header-only table.
                table.setVisible(true);
                empty.setVisible(false);
                
                update();
            }
        });		
	}

	/**
	 * Three headers, with width classes portlet-tablecolumn0-width through
	 * portlet-tablecolumn2-width.
	 */
	private void createTableHeader() {
		int row = 0, col = 0;
		table.setWidget(row, col, new LabelWidget("Node Type"));
		table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
		table.getCellFormatter().addStyleName(row, col, "portlet-tablecolumn" + col + "-width");
		
		++col;
		table.setWidget(row, col, new LabelWidget("Online"));
		table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
		table.getCellFormatter().addStyleName(row, col, "portlet-tablecolumn" + col + "-width");
		
		++col;
		table.setWidget(row, col, new LabelWidget("Error"));
		table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
		table.getCellFormatter().addStyleName(row, col, "portlet-tablecolumn" + col + "-width");
		
		++col;
	}

	/**
	 * Every cell links to the same anchor built from the record's resource group id, e.g. id 42
	 * gives "#Workflow.Resources.Queue?id=42".
	 */
	private void createTableRecord(FlexTableContainer table, int row, ClusterNodeStatusPortletRecord rec) {
		
        int colIndex = 0;
        
        // The node type is the only string field and is HTML-escaped; the id and both counts are
        // numbers.
        table.setHTML(row, colIndex, "<a href='#Workflow.Resources.Queue?id="+ rec.getResourceGroupId() + "'>" + SafeHtmlUtils.htmlEscape(String.valueOf(rec.getNodeType())) + "</a>");
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        ++colIndex;
        
        // The online icon is fixed and does not change with the count.
        table.setHTML(row, colIndex, "<a href='#Workflow.Resources.Queue?id="+ rec.getResourceGroupId() + "'><img src='images/icon_database_ONLINE.png' align='absmiddle' hspace='3' />" + rec.getOnline() + "</a>");
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        ++colIndex;
        
        // Same layout for the error count with the error icon, shown even when the count is 0.
        table.setHTML(row, colIndex, "<a href='#Workflow.Resources.Queue?id="+ rec.getResourceGroupId() + "'><img src='images/icon_database_ERROR.png' align='absmiddle' hspace='3' />" + rec.getError() + "</a>");
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-td");
        ++colIndex;
	}

}
