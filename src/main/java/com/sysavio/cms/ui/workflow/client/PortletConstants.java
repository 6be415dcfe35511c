/*
 * Localized strings for the workflow portlets, grouped by portlet through prefixes such as wo,
 * res, clu, gr, cs and queue. Because this is a GWT ConstantsWithLookup interface, GWT.create
 * returns an implementation whose methods return the value stored under the matching key in the
 * properties files. The same strings can also be looked up by method name at runtime. The cluster
 * portlet reads its title, empty text, node words, state words and tooltip messages from the clu
 * group.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {
    //Work Orders Portlet
    public String woTitle();
   
    public String woACTIVE();
    
    public String woQUEUED();
    
    public String woPAUSED();
    
    public String woBRANCHED();
    
    public String woCOMPLETED();
    
    public String woCANCELLED();
    
    public String woERROR();
    
    public String woARCHIVED();
    
    public String woNoData();
    
    //Resource State list Portlet
    public String resTitle();
    
    public String resINITIALIZING();
    
    public String resONLINE();
    
    public String resOFFLINE();
    
    public String resINITIALIZATION_ERROR();
    
    public String resHEARTBEAT_ERROR();
    
    public String resERROR();
    
    public String resINACTIVE();
    
    public String resINVALID();
   
    public String resCurrentlyUsed();
    
    public String resNoData();
    
    //Cluster Status Portlet
    public String cluTitle();
    
    /**
     * createMessage uses cluONLINE for the ONLINE state and cluOFFLINE for every other state.
     */
    public String cluONLINE();
    
    public String cluHEARTBEAT_ERROR();
    
    public String cluOFFLINE();
    
    /**
     * cluNODE is picked when the total node count is exactly 1, and cluNODES otherwise.
     */
    public String cluNODE();
    
    /**
     * These three become the status image tooltip in the cluster portlet's getImage.
     */
    public String cluONLINEMSG();
    
    public String cluPartialOFFLINEMSG();
    
    public String cluOFFLINEMSG();
    
    public String cluNODES();
    
    public String cluNoData();
    
    public String grTitle();
    
    public String grNoData();
    
    //Content Stat Status Portlet
    public String csTitle();
    
    public String csNoData();
    
    //User Tasks Portlet
    public String userTaskTitle();
    
    public String nodeNameColumn();
    
    public String userTaskNoData();
    
    //Resource Group Queue List Portlet
    public String queueTitle();
    
    public String queueNoData();
    
    //Active Process Portlet
    public String activeProcesses();
    
    public String activeProcessesNoData();
    
    //Queued User Tasks Portlet
    public String queuedUserTasksPortletTitle();
    public String queuedUserTasksPortletLoading();
    public String queuedUserTasksPortletNoData();
    
    public String componentDisplayName();
    
    //Labels of the cluster, geo-redundancy and table headers
    public String appLabel();
    public String csLabel();
    public String ctLabel();
    public String edbLabel();
    public String esLabel();
    public String ptLabel();
    public String statusHeaderLabel();
    public String workOrderAmountHeaderLabel();
    public String nodeTypeHeaderLabel();
    public String onlineHeaderLabel();
    public String errorHeaderLabel();
    public String processTimeHeaderLabel();
    public String taskHeaderLabel();
    public String titleHeaderLabel();
    public String progressHeaderLabel();
    public String resourceHeaderLabel();
    public String resourceNameLabel();
    public String canNotGetClusterStatusError();
    public String grReplicationItemLabel();
    public String grReplicationStatusLabel();
    public String grLastSuccessSyncLabel();
    public String grSyncFailureTimeLabel();
}
