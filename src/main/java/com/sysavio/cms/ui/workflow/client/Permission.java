package com.sysavio.cms.ui.workflow.client;

/**
 * Workflow permissions as the console checks them: MODULENAME_PERMISSIONNAME, with the module and
 * permission names of the workflow's auth.xml.
 */
public enum Permission {

	HOME("Home", "Dashboard"),
	WORK_ORDERS_VIEW("WorkOrderManagement", "View"),
	RESOURCES_VIEW("ResourceManagement", "View"),
	TASKS_PERFORM("UserTasks", "PerformTask"),
	TASKS_ASSIGN("UserTasks", "AssignTask");

	private final String module;
	private final String permission;

	private Permission(String module, String permission) {
		this.module = module;
		this.permission = permission;
	}

	@Override
	public String toString() {
		return module + "_" + permission;
	}
}
