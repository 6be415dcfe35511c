/*
 * Enumerates eight rule event kinds; IsSerializable lets GWT RPC transfer them.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEventType implements IsSerializable{
	INGESTED,
	UICREATED,
	UIUPDATED,
	SCHEDULE,
	NORMALIZED,
	TARGETED,
	PURGE,
	DELETED
}
