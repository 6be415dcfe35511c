/*
 * Holds a content provider's key and name for GWT RPC. Unlike the other model keys here, the key
 * is a String rather than a Long.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A content provider (partner).
 */
public class UiContentProvider implements IsSerializable {

    private String key;
    private String name;

    public UiContentProvider() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
