/*
 * Serializable GWT RPC payload holding ModifiedTitleRecord entries in insertion order. getRecords
 * hands out the live list, so anything added through it changes what getCount reports, since the
 * count is just the list size.
 */
package com.sysavio.cms.portal.content.client.model.portlet.modified;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class ModifiedTitlesData implements IsSerializable {
	List<ModifiedTitleRecord> records = new ArrayList<ModifiedTitleRecord>();
	public void addRecord( ModifiedTitleRecord r ) {
		records.add( r );
	}
	public List<ModifiedTitleRecord> getRecords() { return records; }
	public int getCount() { return records.size(); }
}
