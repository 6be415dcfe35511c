/*
 * Five process priority levels, declared from LOWEST to HIGHEST, that can be sent over GWT RPC.
 */
package com.sysavio.cms.rules.ui.client.prioritization;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiProcessPriority implements IsSerializable
{

	LOWEST,
	LOW,
	NORMAL,
	HIGH,
	HIGHEST;
}
