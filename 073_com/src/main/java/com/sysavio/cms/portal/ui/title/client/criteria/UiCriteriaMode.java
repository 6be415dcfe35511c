package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * IsSerializable lets the constant travel over GWT RPC.
 */
public enum UiCriteriaMode implements IsSerializable {
	EPISODE, 
	SERIES
}
