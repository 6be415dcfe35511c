package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Extends ConstantsWithLookup so entries can also be fetched by method name at runtime. Renaming a
 * wo or res entry breaks any lookup built from a state name.
 */
public interface PortletConstants extends ConstantsWithLookup {
	
    String woTitle();
    String woACTIVE();
    String woQUEUED();
    String woPAUSED();
    String woBRANCHED();
    String woCOMPLETED();
    String woCANCELLED();
    String woERROR();
    String resTitle();
    String resINITIALIZING();
    String resONLINE();
    String resOFFLINE();
    String resINITIALIZATION_ERROR();
    String resHEARTBEAT_ERROR();
    String resERROR();
    String resINACTIVE();
    String resINVALID();
    
    String resCurrentlyUsed();
    String userTaskTitle();
    String queueTitle();
    String activeProcesses();
    
    /**
     * The title of the queued user tasks portlet.
     */
    String queuedUserTasksPortletTitle();   
    
    /**
     * The text to be displayed while the portlet is loading from the server.
     */
    String queuedUserTasksPortletLoading();
    
    /**
     * The text to be displayed if there are no queued user tasks for this user.
     */
    String queuedUserTasksPortletNoData();
        
    /**
     * The display name of the component.
     */
    String componentDisplayName();   
}
