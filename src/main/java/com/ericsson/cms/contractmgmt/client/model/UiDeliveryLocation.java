/*
 * Holds a delivery location's Long key and name for GWT RPC. Both start null and are set
 * independently.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A delivery location (site).
 */
public class UiDeliveryLocation implements IsSerializable {

    private Long key;
    private String name;

    public UiDeliveryLocation() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
