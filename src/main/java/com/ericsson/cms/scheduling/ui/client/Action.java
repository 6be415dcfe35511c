/*
 * Actions checked for user authorization, serializable for GWT RPC between client and server.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum Action implements IsSerializable {
	CREATE, VIEW, MODIFY, ACTIVATE, INACTIVATE, EXECUTE, DELETE, ENABLE_EXECUTION, DISABLE_EXECUTION 
}
