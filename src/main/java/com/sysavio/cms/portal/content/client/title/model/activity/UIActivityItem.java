/*
 * Holds one activity entry: an id, a work order id, start and end times, a status, a current task
 * and a template. Each is set and read through plain accessors, and nothing here checks or
 * converts any of them.
 */
package com.sysavio.cms.portal.content.client.title.model.activity;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIActivityItem implements IsSerializable {

	/**
	 * Long wrappers, so both ids stay null until set rather than defaulting to zero.
	 */
	private Long id;
	private Long workOrderId;
	private String currentTask;
	/**
	 * Times are kept as plain strings. This class does no parsing or ordering check, so their
	 * format is whatever the caller stores.
	 */
	private String endTime;
	private String startTime;
	private String status;
	private String template;

	public UIActivityItem() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Long getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(Long workOrderId) {
		this.workOrderId = workOrderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(String currentTask) {
		this.currentTask = currentTask;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
