package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UITitleComparePreview implements IsSerializable {

	private String preview1URL;
	private String preview2URL;

	public UITitleComparePreview() {
	}

	public String getPreview1URL() {
		return preview1URL;
	}

	public void setPreview1URL(String preview1URL) {
		this.preview1URL = preview1URL;
	}

	public String getPreview2URL() {
		return preview2URL;
	}

	public void setPreview2URL(String preview2URL) {
		this.preview2URL = preview2URL;
	}
}
