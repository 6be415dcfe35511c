/*
 * Holds one asset's fields keyed by path and, through GWT RPC serialization, answers lookups by
 * path.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class UIContentClassAssetFlat implements IsSerializable {
	private Map<String, UIContentClassFieldFlat> fields;
	
	public UIContentClassAssetFlat() {
	}
	
	public void setFields(Map<String, UIContentClassFieldFlat> fields) {
		this.fields = fields;
	}
	
	/**
	 * Gives null both when no map was set and when the path has no entry.
	 */
	public UIContentClassFieldFlat getFieldByPath(String path) {
		if (fields == null) return null;
		return fields.get(path);
	}
}
