/*
 * Holds one search result row for GWT RPC: the title id, its list of field values, an offer flag
 * and an optional list of AVI match items.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UISearchResultRec implements IsSerializable {

    private long               id;

    private List<UiField>      fields;

    private boolean isOffer;

    private List<UIAVIMatchItem> aviMatchItems;


    /**
     * GWT serialization needs this no-argument constructor. With it, id is 0, the flag is false
     * and both lists are null.
     */
    public UISearchResultRec() {
    }

    public UISearchResultRec(long id, List<UiField> fields) {
        setId(id);
        setFields(fields);
    }

    /**
     * The list passed in is stored as given, so later changes made by the caller show through
     * getFields.
     */
    public UISearchResultRec(long id, List<UiField> fields,boolean isOffer) {
        setId(id);
        setFields(fields);
        setOffer(isOffer);
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setFields(List<UiField> fields) {
        this.fields = fields;
    }

    public List<UiField> getFields() {
        return this.fields;
    }

    public boolean isOffer() {
        return isOffer;
    }

    public void setOffer(boolean offer) {
        isOffer = offer;
    }

    public List<UIAVIMatchItem> getAviMatchItems() {
        return aviMatchItems;
    }

    public void setAviMatchItems(List<UIAVIMatchItem> aviMatchItems) {
        this.aviMatchItems = aviMatchItems;
    }
}
