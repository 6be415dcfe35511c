/*
 * Holds three separate string-to-string maps that the console fills and reads through getters and
 * setters.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIVideoPlayer implements IsSerializable {

	/**
	 * Each map starts empty rather than null. The getters return the map itself, so callers can
	 * add entries in place. A setter swaps in the map it is given, which may be null.
	 */
	private Map<String,String> basicVars = new HashMap<String,String>();
	private Map<String,String> flashVars = new HashMap<String,String>();
	private Map<String,String> paramVars = new HashMap<String,String>();

	public UIVideoPlayer() {
	}

	public Map<String,String> getBasicVars() {
		return basicVars;
	}

	public void setBasicVars(Map<String,String> basicVars) {
		this.basicVars = basicVars;
	}

	public Map<String,String> getFlashVars() {
		return flashVars;
	}

	public void setFlashVars(Map<String,String> flashVars) {
		this.flashVars = flashVars;
	}

	public Map<String,String> getParamVars() {
		return paramVars;
	}

	public void setParamVars(Map<String,String> paramVars) {
		this.paramVars = paramVars;
	}
}
