/*
 * Event kinds, each carrying a fixed key string returned by getDisplayNameKey; implementing
 * IsSerializable lets GWT RPC send them between client and server.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEventType implements IsSerializable {
	INGESTED("ingest"),
	UICREATED("uiCreate"),
	UIUPDATED("uiUpdate"), // FIXME Do we need a separate key?
    SCHEDULE("scheduleCheckBox"),
    NORMALIZED("normalized"),
    TARGETED("targeted"),
    PURGE("purge"),
    DELETED("delete");
	
	private String displayNameKey;
	
	private UIEventType(String displayNameKey) {
		this.displayNameKey = displayNameKey;
	}
	
	public String getDisplayNameKey() {
		return displayNameKey;
	}
}
