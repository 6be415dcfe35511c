/*
 * Enum of the two values am and pm, serializable over GWT RPC.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum AmPm implements IsSerializable {
    am , pm
}
