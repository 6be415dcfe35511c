/*
 * Two site kinds, logical and distribution, serializable through GWT RPC.
 */
package com.sysavio.cms.rules.ui.client.common.site;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum SiteType implements IsSerializable {
    LOGICAL, DISTRIBUTION;
}
