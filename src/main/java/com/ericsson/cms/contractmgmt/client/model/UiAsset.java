/*
 * Pairs a Long key with a provider id string for transfer over GWT RPC. Both start as null, and
 * nothing here checks or links them.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A title bound to a licence, with its provider id.
 */
public class UiAsset implements IsSerializable {

    private Long key;
    private String providerId;

    public UiAsset() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
