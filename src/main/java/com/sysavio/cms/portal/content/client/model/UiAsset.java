/*
 * Pairs an asset's numeric id and type with its list of fields. The id is 0 when no constructor
 * sets it.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiAsset implements IsSerializable {

	/**
	 * Starts as an empty list. The three-argument constructor and setFields store the caller's
	 * list itself, which may be null and stays shared with the caller.
	 */
	private List<UiField> fields = new ArrayList<UiField>();
	private String type;
	private long id;

	public UiAsset() {
	}

	public UiAsset(long id, String type, List<UiField> fields) {
		this.id = id;
		this.type = type;
		this.fields = fields;
	}

	public UiAsset(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<UiField> getFields() {
		return fields;
	}

	public void setFields(List<UiField> fields) {
		this.fields = fields;
	}
}
