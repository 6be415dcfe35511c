/*
 * Bundles the three value lists of the distribution terms (delivery methods, media types and
 * ownerships) as UiKeyName entries for one GWT RPC transfer.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropdown values of the distribution terms.
 */
public class UiDistributionListValues implements IsSerializable {

    /**
     * Each list starts empty, so a client reading a bundle that was never filled gets empty lists
     * rather than null. The getters return the live lists, and the setters may replace them with
     * null.
     */
    private List<UiKeyName> deliveryMethods = new ArrayList<UiKeyName>();
    private List<UiKeyName> mediaTypes = new ArrayList<UiKeyName>();
    private List<UiKeyName> ownerships = new ArrayList<UiKeyName>();

    public UiDistributionListValues() {
    }

    public List<UiKeyName> getDeliveryMethods() {
        return deliveryMethods;
    }

    public void setDeliveryMethods(List<UiKeyName> deliveryMethods) {
        this.deliveryMethods = deliveryMethods;
    }

    public List<UiKeyName> getMediaTypes() {
        return mediaTypes;
    }

    public void setMediaTypes(List<UiKeyName> mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public List<UiKeyName> getOwnerships() {
        return ownerships;
    }

    public void setOwnerships(List<UiKeyName> ownerships) {
        this.ownerships = ownerships;
    }
}
