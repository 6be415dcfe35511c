package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A workflow resource with its state and whether it is in use.
 */
public class Resource implements IsSerializable {

	/** Resource states; each has a res&lt;STATE&gt; label in PortletConstants. */
	public enum State implements IsSerializable {
		INITIALIZING, ONLINE, OFFLINE, INITIALIZATION_ERROR, HEARTBEAT_ERROR, ERROR, INACTIVE, INVALID
	}

	private long id;
	private String name;
	private State state;
	private boolean currentlyUsed;

	public Resource() {
	}

	public Resource(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public boolean isCurrentlyUsed() {
		return currentlyUsed;
	}

	public void setCurrentlyUsed(boolean currentlyUsed) {
		this.currentlyUsed = currentlyUsed;
	}
}
