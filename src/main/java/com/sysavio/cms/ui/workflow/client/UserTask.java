/*
 * Carries a user task's display data from server to browser as plain fields with accessors.
 * Process variables build up in a map through addProcessVariable.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * One workflow user task as the user task portlet shows it. The process of a task is its work
 * order.
 */
public class UserTask implements IsSerializable {

	private String name;
	/**
	 * Kept as text; this class does not parse or check it.
	 */
	private String assignedDateTime;
	private String resourceGroup;
	private String workOrderTemplate;
	private long taskInstanceId;
	private long workOrderID;
	/**
	 * No method in this class assigns it; hasEnded reads it.
	 */
	private boolean ended;
	/**
	 * Set at declaration, so addProcessVariable never meets null. A repeated name replaces its
	 * earlier value.
	 */
	private Map<String, String> processVariables = new HashMap<String, String>();

	public UserTask() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAssignedDateTime() {
		return assignedDateTime;
	}

	public void setAssignedDateTime(String assignedDateTime) {
		this.assignedDateTime = assignedDateTime;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getWorkOrderTemplate() {
		return workOrderTemplate;
	}

	public void setWorkOrderTemplate(String workOrderTemplate) {
		this.workOrderTemplate = workOrderTemplate;
	}

	public long getTaskInstanceId() {
		return taskInstanceId;
	}

	public void setTaskInstanceId(long taskInstanceId) {
		this.taskInstanceId = taskInstanceId;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	/** The id of the process (work order) that the task belongs to. */
	public long getProcessId() {
		// Reads the same field as getWorkOrderID, so setWorkOrderID changes both results.
		return workOrderID;
	}

	public boolean hasEnded() {
		return ended;
	}

	public Map<String, String> getProcessVariables() {
		// Returns the map itself, so changes made by the caller change this task's variables.
		return processVariables;
	}

	public void addProcessVariable(String name, String value) {
		processVariables.put(name, value);
	}
}
