/*
 * Carries one validation message together with the asset and field it concerns, for transfer over
 * GWT RPC; every member is a plain accessor.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class ValidationError implements IsSerializable {

	private String message;
	/**
	 * Either reference may stay null, and nothing here ties the field to the asset.
	 */
	private UIContentClassAsset asset;
	private UIContentClassField field;

	public ValidationError() {
	}

	public UIContentClassField getField() {
		return field;
	}

	public void setField(UIContentClassField field) {
		this.field = field;
	}

	public UIContentClassAsset getAsset() {
		return asset;
	}

	public void setAsset(UIContentClassAsset asset) {
		this.asset = asset;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
