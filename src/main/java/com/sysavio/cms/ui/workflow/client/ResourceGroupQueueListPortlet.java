/*
 * Lists every resource group queue with its item count and reloads the list on a timer while the
 * portlet is attached. Attaching schedules the repeating timer and loads at once, and detaching
 * cancels it. Each load fetches all queues, sorts them by name and writes one row per queue: the
 * name, then a link that shows the count and opens the queue page for that id. When the service
 * returns no queues, the table is hidden and the empty-data panel is shown.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A portlet that displays the list of resource groups and their queued items. */
public class ResourceGroupQueueListPortlet extends Portlet {
    
    private FlexTableContainer table;
    private SimplePanel empty;
    
    /**
     * Async proxy, created in the constructor with GWT.create from the synchronous interface.
     */
    private IListResourceGroupQueuesAsync service;
    private PortletConstants constants;
    
    /**
     * Fires reload every refreshPeriod milliseconds, but only between attach and detach.
     */
    private Timer refreshTimer;
    
    private int refreshPeriod;
    
    public ResourceGroupQueueListPortlet(int refreshTimeMillis) {
        super("RESOURCE_GROUP_QUEUE_LIST");
        refreshPeriod = refreshTimeMillis;
        service = (IListResourceGroupQueuesAsync)GWT.create(IListResourceGroupQueues.class);
        constants = (PortletConstants)GWT.create(PortletConstants.class);
        setTitle(constants.queueTitle());
        setDisplayName(constants.queueTitle());
        
        this.table = new FlexTableContainer();
        this.table.setStyleName("portlet-resGrpQList-table");
        this.add(table);
        this.empty = new SimplePanel(new LabelWidget(constants.queueNoData()));
        this.add(empty);
        
        // create refresh timer
        refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };
        
        EventHandler handler = new EventHandler();
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
    }
    
    /**
     * Requests all queues and rebuilds the table. A failed call leaves the last shown rows and
     * their visibility as they were.
     */
    private void reload() {
        service.getResourceGroupQueues(new NeptuneAsyncCallback<List<Queue>>() {
            @Override
            public void onNeptuneSuccess(List<Queue> result) {
                // Only a non-empty result clears and rewrites the table. An empty one leaves the
                // old content in place but hidden.
                if(!result.isEmpty()) {
                    table.clear();
                    // Sorts the returned list in place, so the list must be mutable.
                    // String.compareTo is case-sensitive, so names with uppercase letters sort
                    // before lowercase ones.
                    Collections.sort(result, new Comparator<Queue>() {
                        public int compare(Queue o1, Queue o2) {
                            
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    // The row index equals the queue's position in the sorted list, starting at 0.
                    int rowCount = 0;
                    for (Queue queue : result) {
                        table.getCellFormatter().setStyleName(rowCount, 0, "portlet-resGrpQList-name-cell");
                        table.setWidget(rowCount, 0, new LabelWidget(queue.getName()));
                        table.getCellFormatter().setStyleName(rowCount, 1, "portlet-resGrpQList-count-cell");
                        // Example: a queue with id 7 and 12 items shows 12 and links to
                        // Workflow.Resources.Queue?id=7.
                        HyperlinkWidget count = new HyperlinkWidget(String.valueOf(queue.getNumItemsInQueue()), "Workflow.Resources.Queue?id="+queue.getId());
                        count.setStyleName("portlet-resGrpQList-name-link");
                        table.setWidget(rowCount, 1, count);
                        
                        rowCount++;
                    }
                    
                    table.setVisible(true);
                    empty.setVisible(false);
                }
                else {
                    table.setVisible(false);
                    empty.setVisible(true);
                }
                // Called after every successful response, whether rows were written or not.
                update();
            }
            
            @Override
            public void onNeptuneFailure(Throwable caught) {
            }
        });
    }
    
    /** Inner class encapsulating the document event handling logic. */
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {
        @Override
        public void onAttach(DocumentAttachEvent event) {
            // The first timed run comes only after a full period, so reload is also called
            // directly to fill the portlet on attach.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }
        
        @Override
        public void onDetach(DocumentDetachEvent event) {
            refreshTimer.cancel();
        }
    }
}
