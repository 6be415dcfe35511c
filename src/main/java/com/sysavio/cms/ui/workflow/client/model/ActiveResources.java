/*
 * Serializable holder for a list of ActiveResource entries plus a separate total that is fixed at
 * construction and has no setter.
 */
package com.sysavio.cms.ui.workflow.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActiveResources implements Serializable {
	
	private static final long serialVersionUID = 3298464928518832826L;
	
	private List<ActiveResource> resources;
	private int total;
	
	/**
	 * Leaves resources null, so setResources must be called before addActiveResource or
	 * getResources is used.
	 */
	public ActiveResources() {
	}
	
	public ActiveResources(int total) {
		this.resources = new ArrayList<ActiveResource>();
		this.total = total;
	}
	
	public List<ActiveResource> getResources() {
		return resources;
	}
	
	public void addActiveResource(ActiveResource activeResource) {
		this.resources.add(activeResource);
	}
	
	public void setResources(List<ActiveResource> resources) {
		this.resources = resources;
	}
	
	public int getTotal() {
		return total;
	}

}
