/*
 * Portlet that polls the CMS usage service and shows up to four usage records in a five-column
 * table, or a "no data" label when the service returns an empty list. The constructor builds the
 * table, the empty-state panel and a timer whose every tick calls reload. One EventHandler starts
 * the repeating timer plus an immediate load when the portlet is attached to the document, and
 * cancels the timer on detach, so polling only runs while attached. Each successful reload
 * rebuilds the table from row 0 and then switches which of the table and the empty panel is
 * visible.
 */
package com.sysavio.cms.portal.content.client.portlet.cmsusage;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.portlet.PortletConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;

/**
 * Portlet showing the CMS usage
 */
public class CMSUsageMonitor extends Portlet
{

    /**
     * Current configuration.
     */
    private CMSUsageMonitorConfig config;    


    /**
     * The table holding the usage records.
     */
    private FlexTableContainer table;

    /**
     * Holds the "no data" label; shown in place of the table when a load returns no records.
     */
    private SimplePanel empty;

    /**
     * Refresh timer.
     */
    private Timer refreshTimer;

    
    /**
     * Source of the localized header, title and empty-state texts.
     */
    private PortletConstants constants;

    /**
     * Async RPC proxy used by every reload; getData results arrive in a callback, never as a
     * return value.
     */
    private ICMSUsagePortletServiceAsync portletService;

    private static final String CMS_USAGE_PORTLET_STYLE = "cms-usage-portlet";

    
    /**
     * Create a new instance of CMSUsageMonitor.
     * @param config 
     */
    public CMSUsageMonitor(NeptuneSecurity security, CMSUsageMonitorConfig config)
    {
    	super("USAGE");    	
        this.config = config;
        this.constants = (PortletConstants) GWT.create(PortletConstants.class);

        // Standard GWT RPC pattern: GWT.create is called on the synchronous interface and the
        // result is cast to its Async counterpart.
        this.portletService = (ICMSUsagePortletServiceAsync) GWT.create(ICMSUsagePortletService.class);

        setTitle(constants.labelTitle()); 

        setDisplayName(constants.labelTitle());
        table = new FlexTableContainer();
        table.setCellSpacing(0);
        table.setStyleName("portletTable");
       
        add(table);
        // Passing true adds this style alongside the styles already set instead of replacing them.
        this.setStyleName(CMS_USAGE_PORTLET_STYLE, true);
        this.empty = new SimplePanel(new LabelWidget(constants.labelNoData()));
        // Both the table and the empty panel are added to the portlet; reload decides which one is
        // visible.
        add(empty);
        
        // Each tick starts a new asynchronous load; the timer does not wait for the previous call
        // to return.
        refreshTimer = new Timer()
        {
            @Override
            public void run()
            {
                reload();
            }
        };

        // A single handler instance serves both events, so the timer's start and cancel stay in
        // one place.
        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    
    /**
     * Private class used for several event handles
     */
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler
    {
        
        /**
         * @see com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler#onAttach(com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent)
         */
        public void onAttach(DocumentAttachEvent event)
        {
            // The config holds seconds and the timer wants milliseconds; the default of 300
            // seconds gives a 300000 ms interval.
            refreshTimer.scheduleRepeating(config.getRefreshRateSecs() * 1000);
            // Loads right away so data appears without waiting for the first timer interval.
            reload();
        }

        /**
         * @see com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler#onDetach(com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent)
         */
        public void onDetach(DocumentDetachEvent event)
        {
            // Stops polling while detached; a later attach schedules the timer again and reloads.
            refreshTimer.cancel();
        }
    }

    /**
     * Reloads the current portlet data record from the server.
     */
    private void reload()
    {
        this.portletService.getData(new NeptuneAsyncCallback<CMSUsagePortletData>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
            	// On failure all rows, header included, are removed, but the table and empty-panel
            	// visibility flags are left as they were.
            	table.removeAllRows();
            }

            @Override
            public void onNeptuneSuccess(CMSUsagePortletData result)
            {
                if(result.getRecords().isEmpty() == false)
                {                
                	// Clears the previous header and records so the header can be rewritten at row
                	// 0 and the records again from row 1.
                	table.removeAllRows();   
                    List<CMSUsagePortletRecord> records = result.getRecords();
                    if (records != null && !records.isEmpty())
                    {
                        // The header goes in row 0, so record i is written to row i+1.
                        createTableHeader(table);
                        // show at most the first four records
                        for(int row=0; row <4 && row < records.size(); row++ )
                        {
                        	CMSUsagePortletRecord rec = records.get(row);
                            createTableRecord(table, row+1, rec);
                        	
                        }
                    }
                    table.setVisible(true);   
                    empty.setVisible(false);
                }
                else 
                {
                    // For an empty list the old rows stay in the table but are hidden behind the
                    // empty-state label.
                    table.setVisible(false);   
                    empty.setVisible(true);                	
                }
                // Runs after either branch of a successful load, but not after a failure.
                update();
            }
        });
    }
    
    /**
     * Populates the row object in the table for a given record.
     * 
     * @param table The table to add a row to.
     * @param row The row to populate.
     * @param rec The data record to add.
     */
    private void createTableRecord(FlexTableContainer table, int row, CMSUsagePortletRecord rec)
    {  
        // Writes five cells, in the same order as the header: state icon, label, current count,
        // maximum, percentage.
        int colIndex = 0;
        // The icon file name comes from the record's state name; for example, threshold 2 gives
        // "images/icon_tri_severity-warning.png".
        table.setWidget(row, colIndex, new ImageWidget("images/icon_tri_severity-"+rec.getStateName()+".png"));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-icons");
        colIndex = colIndex + 1;
        table.setWidget(row, colIndex, new LabelWidget(rec.getLabel()));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-icons");
        colIndex = colIndex + 1;
        table.setWidget(row, colIndex, new LabelWidget(String.valueOf(rec.getCurrentCount())));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-icons");
        colIndex = colIndex + 1;
        String maxVal = String.valueOf(rec.getmaxValue());
        // The check is on the text form of the long, so a maximum of 0 is shown as "Unlimited",
        // and any other value is shown as its digits.
        table.setWidget(row, colIndex, new LabelWidget((maxVal.equals("0")?"Unlimited": maxVal)));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-icons");
        colIndex = colIndex + 1;
        String percentageVal = String.valueOf(rec.getPercentage());
        // String.valueOf on a double 0 gives "0.0". "Unrestricted" is shown only when that holds
        // and the maximum is 0; for example, maximum 0 with 12.5 percent still shows "12.5".
        table.setWidget(row, colIndex, new LabelWidget((percentageVal.equals("0.0") && maxVal.equals("0")?"Unrestricted":percentageVal)));
        table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-icons");
    }


    /**
     * Populates the header row object in the table
     * 
     * @param table The table to add the header row to.
     */
    private void createTableHeader(FlexTableContainer table)
    {
        // Row 0 is the header; record rows start at 1.
        int row = 0;
        int col = 0;
        table.setWidget(row, col, new LabelWidget(constants.labelStatus()));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        // Adds a per-column width class built from the index; for example, the third column gets
        // "activityportlet-tablecolumn2-width".
        table.getCellFormatter().addStyleName(row, col, "activityportlet-tablecolumn" + col + "-width");
        col = col + 1;
        table.setWidget(row, col, new LabelWidget(constants.labelType()));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "activityportlet-tablecolumn" + col + "-width");
        col = col + 1;
        table.setWidget(row, col, new LabelWidget(constants.labelCurrentMonth()));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "activityportlet-tablecolumn" + col + "-width");
        col = col + 1;
        table.setWidget(row, col, new LabelWidget(constants.labelMaximum()));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "activityportlet-tablecolumn" + col + "-width");
        col = col + 1;
        table.setWidget(row, col, new LabelWidget(constants.labelPercentage()));
        table.getCellFormatter().setStyleName(row, col, "portlet-tableHeader");
        table.getCellFormatter().addStyleName(row, col, "activityportlet-tablecolumn" + col + "-width");
    }
}
