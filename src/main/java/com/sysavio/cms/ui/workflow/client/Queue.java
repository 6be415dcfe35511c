package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A resource-group queue: the group's id and name and the number of items waiting in it.
 */
public class Queue implements IsSerializable {

	private long id;
	private String name;
	private int numItemsInQueue;

	public Queue() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumItemsInQueue() {
		return numItemsInQueue;
	}

	public void setNumItemsInQueue(int numItemsInQueue) {
		this.numItemsInQueue = numItemsInQueue;
	}
}
