/*
 * Shows one summary row about the nodes of the resource group named Cluster and refreshes it on a
 * timer while the portlet is attached to the document. Attaching starts a repeating timer and
 * loads at once, and detaching stops the timer. Each load asks the resource service for all
 * resources, counts the Cluster ones by state and by name-based node type, then builds a status
 * image, a count message and a link to that group's queue page. The table and the empty-data panel
 * are switched in visibility so that only one of them shows after a successful load.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A portlet that displays the cluster status. */
public class ClusterStatusPortlet extends Portlet {
    
    private FlexTableContainer table;
    private SimplePanel empty;
    
    /**
     * Asynchronous proxy for the resource service; GWT.create turns the synchronous RemoteService
     * interface into this callback-based form.
     */
    private IListResourcesAsync service = (IListResourcesAsync)GWT.create(IListResources.class);
    /**
     * Localized strings for the title, the empty text, the node and state words and the image
     * tooltips.
     */
    private PortletConstants constants = (PortletConstants)GWT.create(PortletConstants.class);
    
    /**
     * Runs reload repeatedly. It is scheduled only in onAttach and cancelled in onDetach, so no
     * timed requests go out while the portlet is off the page.
     */
    private Timer refreshTimer;
    
    /**
     * Milliseconds between reloads, taken unchanged from the constructor argument.
     */
    private int refreshPeriod;
    
    public ClusterStatusPortlet(int refreshTimeMillis) {
        super("BUSINESS_CONTINUANCE");
        refreshPeriod = refreshTimeMillis;
        setTitle(constants.cluTitle());
        setDisplayName(constants.cluTitle());
        
        this.table = new FlexTableContainer();
        this.table.setStyleName("portlet-resourceList-table");
        // Both the table and the empty-data panel stay children; reload only toggles their
        // visibility.
        this.add(table);
        this.empty = new SimplePanel(new LabelWidget(constants.cluNoData()));
        this.add(empty);
        
        // create refresh timer
        refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };
        
        // One handler object serves both attach and detach, so the timer is started and stopped by
        // the same pair.
        EventHandler handler = new EventHandler();
        this.addDocumentAttachHandler(handler);
        this.addDocumentDetachHandler(handler);
    }
    
    /**
     * Fetches all resources and redraws row 0. Only Cluster resources are counted and the others
     * are ignored. A failed call leaves the previous display unchanged.
     */
    private void reload() {
        service.getResources(new NeptuneAsyncCallback<List<Resource>>() {
            @Override
            public void onNeptuneSuccess(List<Resource> result) {
                // An empty response skips all counting and just shows the empty-data panel.
                if(!result.isEmpty()) {
                    table.clear();
                    int rowCount = 0;
                    int onlineNodeCount = 0;
                    int offlineNodeCount = 0;
                    int numOfNodes = 0;
                    int appCount = 0;
                    int esCount = 0;
                    int dbCount = 0;
                    int dbOfflineCount = 0;
                    int appOfflineCount = 0;
                    int esOfflineCount = 0;
                    
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    // Sorting by name happens in place on the returned list, which makes
                    // resourceGroupid come from the last Cluster resource in name order.
                    Collections.sort(result, new Comparator<Resource>() {
                        public int compare(Resource r1, Resource r2) {
                            return r1.getName().compareTo(r2.getName());
                        }
                    });
                    long resourceGroupid = 0;
                    // Cluster Resource Group ID
                    for (Resource resource : result) {
                        // The group match ignores case, so cluster or CLUSTER also count.
                        if(resource.getResourceGroup().equalsIgnoreCase("Cluster")){
                            resourceGroupid = resource.getResourceGroupid();
                            String name = resource.getName();
                            // Type checks are ordered: a name is tested for application_, then for
                            // elasticsearch_, then for a primary or secondary prefix, and it
                            // counts under the first match. A name that matches none counts under
                            // no type but is still counted by state.
                            if(name.contains("application_")){
                                appCount = appCount + 1;
                            }else if(name.contains("elasticsearch_")){
                                esCount = esCount + 1;
                            }else if(name.startsWith("primary") || name.startsWith("secondary")){
                                dbCount = dbCount + 1;
                            }
                            // Only ONLINE and HEARTBEAT_ERROR are counted. A Cluster resource in
                            // any other state adds to no counter and so is left out of numOfNodes.
                            if(resource.getState().equals(Resource.State.ONLINE)){
                                onlineNodeCount = onlineNodeCount + 1;
                            } else if(resource.getState().equals(Resource.State.HEARTBEAT_ERROR)){
                                offlineNodeCount = offlineNodeCount + 1;
                                if(name.contains("application_")){
                                    appOfflineCount = appOfflineCount + 1;
                                }else if(name.contains("elasticsearch_")){
                                    esOfflineCount = esOfflineCount + 1;
                                }else if(name.startsWith("primary") || name.startsWith("secondary")){
                                    dbOfflineCount = dbOfflineCount + 1;
                                }
                            }
                        }
                    }
                    
                    // All six keys are always put, so getImage can unbox map.get without a null
                    // check.
                    map.put("appCount", new Integer(appCount));
                    map.put("esCount", new Integer(esCount));
                    map.put("dbCount", new Integer(dbCount));
                    map.put("appOfflineCount", new Integer(appOfflineCount));
                    map.put("esOfflineCount", new Integer(esOfflineCount));
                    map.put("dbOfflineCount", new Integer(dbOfflineCount));
                    
                    // Example: application_1 online, elasticsearch_1 in heartbeat error and
                    // primary_db online give 2 online, 1 offline and 3 nodes.
                    numOfNodes = onlineNodeCount+offlineNodeCount;
                    
                    // Offline nodes take priority. With the example above, the row shows 1 out of
                    // 3 in the offline state, not the online count.
                    if(offlineNodeCount>0) {
                        displayNodes(rowCount, Resource.State.HEARTBEAT_ERROR, offlineNodeCount, resourceGroupid, numOfNodes,
                            getImage(Resource.State.HEARTBEAT_ERROR, offlineNodeCount, map));
                    }else if(onlineNodeCount>0){
                        displayNodes(rowCount, Resource.State.ONLINE, onlineNodeCount, resourceGroupid, numOfNodes,
                            getImage(Resource.State.ONLINE, onlineNodeCount, map));
                    }else{
                        // When there are no nodes, display as offline nodes
                        displayNodes(rowCount, Resource.State.HEARTBEAT_ERROR, 0, resourceGroupid, numOfNodes,
                            getImage(Resource.State.HEARTBEAT_ERROR, 0, map));
                    }
                    
                    // With zero counted nodes the no-node row is still written, but the table is
                    // hidden and the empty-data panel is shown instead.
                    if(numOfNodes>0){
                        table.setVisible(true);
                        empty.setVisible(false);
                    }else{
                        table.setVisible(false);
                        empty.setVisible(true);
                    }
                }else {
                    table.setVisible(false);
                    empty.setVisible(true);
                }
                
                // Runs after every successful response, empty or not.
                update();
            }
            
            // Fills the single row: column 0 gets the status image and column 1 the message link
            // to the group's queue page. numOfNodes is the count in the shown state and
            // numOfNodesCount is the total.
            private void displayNodes(int rowCount, Resource.State state, int numOfNodes, long resourceGroupid, int numOfNodesCount,
                                      ImageWidget image) {
                
                table.setWidget(rowCount, 0, image);
                table.getCellFormatter().setStyleName(rowCount, 0, "portlet-resourceList-statusImgCol");
                String message = createMessage(numOfNodes, state, numOfNodesCount);
                // The id is the Cluster group id taken from the counting loop, or 0 when no
                // resource matched.
                HyperlinkWidget link = new HyperlinkWidget(message, "Workflow.Resources.Queue?id="+resourceGroupid);
                
                // When no node is in the shown state, plain text replaces the link.
                if(numOfNodes == 0) {
                    table.setText(rowCount, 1, "No Nodes Available");
                    
                }
                else {
                    table.setWidget(rowCount, 1, link);
                }
                table.getCellFormatter().setStyleName(rowCount, 1, "portlet-resourceList-nameCol");
            }
            
            @Override
            public void onNeptuneFailure(Throwable caught) {
            }
        });
    }
    
    /**
     * The node word is singular only when the total is 1, and the verb is singular only when the
     * shown count is 1. Any state other than ONLINE uses the offline word. Example: 2, ONLINE, 5
     * gives 2 out of 5, then cluNODES, then are, then cluONLINE.
     */
    private String createMessage(int numOfNodes, Resource.State state, int numOfNodesCount) {
        StringBuilder msg = new StringBuilder();
        msg.append(Integer.toString(numOfNodes)+" out of "+numOfNodesCount+" ");
        msg.append((numOfNodesCount) == 1 ? constants.cluNODE() : constants.cluNODES());
        msg.append(numOfNodes == 1 ? " is " : " are ");
        msg.append(state == Resource.State.ONLINE ? constants.cluONLINE() : constants.cluOFFLINE());
        return msg.toString();
    }
    
    /**
     * The image path comes from the enum name, e.g. images/icon_circ_ONLINE.png. Offline titles: a
     * single offline node gets the partial message. Otherwise the full message is used when the
     * offline count equals a nonzero total for application, elasticsearch or database nodes.
     */
    private ImageWidget getImage(Resource.State state, int numOfNodes, Map<String, Integer> map) {
        // Example: HEARTBEAT_ERROR gives images/icon_circ_HEARTBEAT_ERROR.png.
        ImageWidget image = new ImageWidget("images/icon_circ_" + state.name() + ".png");
        if(state.name().equalsIgnoreCase("Online")){
            image.setTitle(constants.cluONLINEMSG());
        }else if(numOfNodes == 1){
            image.setTitle(constants.cluPartialOFFLINEMSG());
        }else if((map.get("appCount") > 0 && map.get("appCount").equals(map.get("appOfflineCount"))) || 
                (map.get("esCount") > 0 && map.get("esCount").equals(map.get("esOfflineCount"))) ||
                (map.get("dbCount") > 0 && map.get("dbCount").equals(map.get("dbOfflineCount")))){
            // Example: appCount 2 and appOfflineCount 2 with 2 offline nodes in total reach this
            // line. Integer equals compares the values, not the object identity.
            image.setTitle(constants.cluOFFLINEMSG());
         }else{
            // Reached in the no-node case, because a count of 0 and type totals of 0 fail every
            // test. Also reached when, say, 2 of 3 application nodes are offline.
            image.setTitle(constants.cluPartialOFFLINEMSG());
            }
        return image;
    }
    
    /** Inner class encapsulating the document event handling logic. */
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {
        @Override
        public void onAttach(DocumentAttachEvent event) {
            // scheduleRepeating waits a full period before its first run, so reload is also called
            // directly to fill the portlet as soon as it is attached.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }
        
        @Override
        public void onDetach(DocumentDetachEvent event) {
            // Stops the periodic reloads; a request already in flight can still complete and
            // redraw.
            refreshTimer.cancel();
        }
    }
}
