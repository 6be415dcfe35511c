package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIImageEditor implements IsSerializable {

	private Map<String, String> parameters = new HashMap<String, String>();

	public UIImageEditor() {
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
