/*
 * Holds one search-result row for GWT RPC transfer: a numeric id, its field values, an offer flag,
 * optional AVI match items and a content class name. The three constructors differ only in how
 * many of these they set, and everything else goes through the setters.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UISearchResultRec implements IsSerializable {
    private long id;
    private List<UiField> fields;
    private boolean isOffer;
    /**
     * Set by no constructor, so it stays null until setAviMatchItems is called.
     */
    private List<UIAVIMatchItem> aviMatchItems;
    private String contentClassName;

    // Required for GWT
    public UISearchResultRec() {

    }

    /**
     * Constructor used when not showing offer box.
     */
    public UISearchResultRec(long id, List<UiField> fields) {
	// With this constructor isOffer stays false and contentClassName stays null.
	setId(id);
	setFields(fields);
    }

    /**
     * Constructor used when showing offer box.
     */
    public UISearchResultRec(long id, List<UiField> fields, boolean isOffer) {
	// contentClassName stays null here; only the four-argument constructor or the setter fills it.
	setId(id);
	setFields(fields);
	setOffer(isOffer);
    }

    /**
     * Constructor used when showing offer box and content class column.
     */
    public UISearchResultRec(long id, List<UiField> fields, boolean isOffer,
	    String contentClassName) {
	setId(id);
	setFields(fields);
	setOffer(isOffer);
	setContentClassName(contentClassName);
    }

    public void setId(long id) {
	this.id = id;
    }

    public long getId() {
	return id;
    }

    public void setFields(List<UiField> fields) {
	// Keeps the given list reference; no copy is made, so the caller and this record share it.
	this.fields = fields;
    }

    public List<UiField> getFields() {
	return fields;
    }

    public boolean isOffer() {
	return isOffer;
    }

    public void setOffer(boolean isOffer) {
	this.isOffer = isOffer;
    }

    public List<UIAVIMatchItem> getAviMatchItems() {
	return aviMatchItems;
    }

    public void setAviMatchItems(List<UIAVIMatchItem> aviMatchItems) {
	this.aviMatchItems = aviMatchItems;
    }

    public String getContentClassName() {
	return contentClassName;
    }

    public void setContentClassName(String contentClassName) {
	this.contentClassName = contentClassName;
    }

}
