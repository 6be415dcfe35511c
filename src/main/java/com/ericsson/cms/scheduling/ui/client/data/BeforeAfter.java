/*
 * Enum of the two values before and after, serializable over GWT RPC.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum BeforeAfter implements IsSerializable {
    before , after
}
