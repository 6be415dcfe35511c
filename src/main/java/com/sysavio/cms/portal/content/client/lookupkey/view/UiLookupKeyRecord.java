/*
 * Wraps a UiLookupKey so the table can use it as a row, with the lookup key's Long key as the row
 * key.
 */
package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiLookupKeyRecord implements Record<Long> {

	private UiLookupKey lookupKey;
	
	public UiLookupKeyRecord() {
		
	}

	public UiLookupKeyRecord(UiLookupKey lookupKey) {
		this.lookupKey = lookupKey;
	}

	@Override
	public Long getKey() {
		// The lookup key must be set before this is called. After the no-argument constructor it
		// is null, and this call throws NullPointerException.
		return lookupKey.getKey();
	}

	public UiLookupKey getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(UiLookupKey lookupKey) {
		this.lookupKey = lookupKey;
	}

}
