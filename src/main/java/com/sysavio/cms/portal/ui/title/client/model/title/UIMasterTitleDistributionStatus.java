/*
 * Distribution states of a master title, serializable so they can cross GWT RPC.
 */
package com.sysavio.cms.portal.ui.title.client.model.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UIMasterTitleDistributionStatus.
 */
public enum UIMasterTitleDistributionStatus implements IsSerializable
{
	NONE, WAITING, IN_PROGRESS, DISTRIBUTED, FAILED
}
