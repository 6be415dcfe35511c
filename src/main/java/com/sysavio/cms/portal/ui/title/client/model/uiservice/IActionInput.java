package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Marker interface for action inputs sent back and forth with the server via GWT RPC.
 */
public interface IActionInput extends IsSerializable {
}
