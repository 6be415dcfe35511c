package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A key and a display name, e.g. an entry of a dropdown list.
 */
public class UiKeyName implements IsSerializable {

    private Long key;
    private String name;

    public UiKeyName() {
    }

    public UiKeyName(Long key, String name) {
        this.key = key;
        this.name = name;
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
