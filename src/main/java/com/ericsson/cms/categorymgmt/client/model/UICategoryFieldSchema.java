package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A field of the category metadata schema, as the console sees it.
 */
public class UICategoryFieldSchema implements IsSerializable {

    private Long id;
    private String name;
    private String dataType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** String, String Choice, Integer, Number Choice, Decimal, DateTimeZone, Image or Set. */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return name + ":" + dataType;
    }
}
