/*
 * Holds a device's key and name, plus the id and name of its platform, for GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A device of a platform.
 */
public class UiDevice implements IsSerializable {

    private Long key;
    private String name;
    private Long platformId;
    /**
     * platformName is stored next to platformId but set on its own, so nothing keeps the two in
     * agreement.
     */
    private String platformName;

    public UiDevice() {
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

    public Long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Long platformId) {
        this.platformId = platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }
}
