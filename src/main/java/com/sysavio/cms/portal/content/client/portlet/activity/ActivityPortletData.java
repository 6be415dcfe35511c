/*
 * GWT RPC payload wrapping a list of ActivityPortletRecord entries.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class ActivityPortletData implements IsSerializable {

	private List<ActivityPortletRecord> records;
	
	/**
	 * GWT serialization needs this no-argument constructor; it starts with an empty list, so
	 * getRecords is non-null for default instances.
	 */
	public ActivityPortletData( ) {
		records = new ArrayList<ActivityPortletRecord>();
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so a null list or later changes by the
	 * caller show through getRecords.
	 */
	public ActivityPortletData( List<ActivityPortletRecord> records ) {
		this.records = records;
	}
	
	public void setRecords( List<ActivityPortletRecord> records ) {
		this.records = records;
	}
	
	public List<ActivityPortletRecord> getRecords() {
		return records;
	}
	
}
