/*
 * Role name constants for scheduler permissions; the edit role gates the enable and disable
 * buttons in the executions list.
 */
package com.ericsson.cms.scheduling.ui.client;

public class Permissions {

	public static final String CREATE  = "Scheduler_Create";

	public static final String VIEW = "Scheduler_View";

	public static final String EDIT = "Scheduler_Modify";

	public static final String DELETE  = "Scheduler_Delete";
	
	public static final String EXECUTE  = "Scheduler_Execute";
	
}
