package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The definition of a field that a metadata enhancement plug-in fills.
 */
public class UiFieldDefinition implements IsSerializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
