package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * A copyright holder.
 */
public class UiCopyrightHolder implements IsSerializable {

    private Long key;
    private String name;
    /**
     * externalId is a free String; nothing here checks its uniqueness or format.
     */
    private String externalId;
    private String address;
    private String affiliation;
    /**
     * This begins as an empty HashMap. getCustomFieldValues hands out this very map, so a caller's
     * edits alter the holder, and passing null to the setter removes the default.
     */
    private Map<Long, String> customFieldValues = new HashMap<Long, String>();

    public UiCopyrightHolder() {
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

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public Map<Long, String> getCustomFieldValues() {
        return customFieldValues;
    }

    public void setCustomFieldValues(Map<Long, String> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }
}
