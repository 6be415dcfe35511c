/*
 * Five GWT-serializable priority levels, declared from LOWEST to HIGHEST.
 */
package com.sysavio.cms.rules.ui.client.prioritization;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiProcessPriority implements IsSerializable {
	LOWEST,
	LOW,
	NORMAL,
	HIGH,
	HIGHEST
}
