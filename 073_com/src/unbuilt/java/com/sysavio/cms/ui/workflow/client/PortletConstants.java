package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Extends ConstantsWithLookup so each label can also be fetched by its method name as a string at
 * runtime. Renaming a method breaks any such lookup even though it still compiles.
 */
public interface PortletConstants extends ConstantsWithLookup {

	// Work Order Column widget labels title
	String woTitle();
	// Work Order Column widget labels
	String woACTIVE();
	/**
	 * Status suffixes are spelled in capitals. A name built at runtime must match the method name
	 * exactly, including case.
	 */
	String woQUEUED();
	String woPAUSED();
	String woBRANCHED();
	String woCOMPLETED();
	String woCANCELLED();
	String woERROR();
	
	// Resources Column widget labels title
	String resTitle();
	// Resources Column widget labels	
	String resINITIALIZING();
	String resONLINE();
	String resOFFLINE();
	String resINITIALIZATION_ERROR();
	String resHEARTBEAT_ERROR();
	String resERROR();
	String resINACTIVE();
	String resINVALID();
	
	// Label next to the bar chart of used resources
	String resCurrentlyUsed();

	// Title of user task portlet
	String userTaskTitle();
	
	// Label for the node name column
	String nodeNameColumn();
	
	// Title of the queue portlet
	String queueTitle();
	
	// Title of the active processes portlet
	String activeProcesses();
	
	// Title of the user task portlet
	String queuedUserTasksPortletTitle();
	
	// Label for when the queued user tasks portlet is loading
	String queuedUserTasksPortletLoading();
	
	// label for when the queued user tasks portlet have no data
	String queuedUserTasksPortletNoData();
	
	// Workflow component display name
	String componentDisplayName();
}
