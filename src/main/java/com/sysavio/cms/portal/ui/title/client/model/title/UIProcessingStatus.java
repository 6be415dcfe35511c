/*
 * Processing states of a title, serializable for GWT RPC calls.
 */
package com.sysavio.cms.portal.ui.title.client.model.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Processing Status.
 */
public enum UIProcessingStatus implements IsSerializable
{
	NONE, PROCESSING, COMPLETED, FAILED
}
