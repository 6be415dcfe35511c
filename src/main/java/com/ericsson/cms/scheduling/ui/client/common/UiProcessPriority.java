package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The priorities a scheduled work order can be created with.
 */
public enum UiProcessPriority implements IsSerializable {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST;
}
