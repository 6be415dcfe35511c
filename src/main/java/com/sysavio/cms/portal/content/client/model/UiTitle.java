/*
 * Holds a title's id, its partner id and its field list. Both ids are boxed Long, so null means
 * the id is unset.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiTitle implements IsSerializable {

	/**
	 * Empty by default. Both the two-argument constructor and setFields store the given list
	 * itself, so it may be null and is shared with the caller.
	 */
	private List<UiField> fields = new ArrayList<UiField>();
	private Long partnerId;
	private Long titleId;

	public UiTitle() {
	}

	/**
	 * This constructor leaves partnerId null.
	 */
	public UiTitle(Long titleId, List<UiField> fields) {
		this.titleId = titleId;
		this.fields = fields;
	}

	public UiTitle(Long titleId) {
		this.titleId = titleId;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public List<UiField> getFields() {
		return fields;
	}

	public void setFields(List<UiField> fields) {
		this.fields = fields;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}
}
