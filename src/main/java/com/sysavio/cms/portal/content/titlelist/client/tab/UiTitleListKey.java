package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiTitleListKey implements IsSerializable {

	private long id;

	public UiTitleListKey() {
	}

	public UiTitleListKey(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
