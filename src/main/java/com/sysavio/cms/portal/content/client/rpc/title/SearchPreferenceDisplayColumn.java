package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class SearchPreferenceDisplayColumn implements IsSerializable {

	private String internalName;
	private String name;

	public SearchPreferenceDisplayColumn() {
	}

	public SearchPreferenceDisplayColumn(String internalName) {
		this.internalName = internalName;
	}

	public String getInternalName() {
		return internalName;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
