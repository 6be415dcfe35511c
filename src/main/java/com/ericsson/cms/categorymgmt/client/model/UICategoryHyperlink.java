package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One category on the path from the root to a category, shown as a link.
 */
public class UICategoryHyperlink implements IsSerializable {

    private Long id;
    private String name;

    public UICategoryHyperlink() {
    }

    public UICategoryHyperlink(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
