/*
 * Wraps a UiContact as a table record keyed by Long, taking the key directly from the wrapped
 * contact.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiContactRecord implements Record<Long> {
	private UiContact contact;
	
	public UiContactRecord() {}
	
	public UiContactRecord(UiContact contact) {
		this.contact = contact;
	}
	
	@Override
	public Long getKey() {
		// Throws NullPointerException if the no-argument constructor was used and setContact has
		// not been called.
		return contact.getKey();
	}

	public UiContact getContact() {
		return contact;
	}

	public void setContact(UiContact contact) {
		this.contact = contact;
	}
}
