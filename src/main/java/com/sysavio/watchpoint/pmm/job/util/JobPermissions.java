/*
 * Holds the section names for the create, modify and delete job permissions.
 */
package com.sysavio.watchpoint.pmm.job.util;

public class JobPermissions {
	
	//Job permissions section names
	public static final String SECTION_CREATE_JOBS = "Create Jobs";
	public static final String SECTION_UPDATE_JOBS = "Modify Jobs";
	public static final String SECTION_DELETE_JOBS = "Delete Jobs";
}
