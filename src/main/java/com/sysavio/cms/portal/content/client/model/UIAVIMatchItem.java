/*
 * Holds one match as four strings: exact text, text, start time and type. The start time stays
 * text and is never parsed here. Every field is null until set, and GWT RPC needs the no-argument
 * constructor to rebuild the object.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIAVIMatchItem implements IsSerializable {

	private String exactText;
	private String startTime;
	private String text;
	private String type;

	public UIAVIMatchItem() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getExactText() {
		return exactText;
	}

	public void setExactText(String exactText) {
		this.exactText = exactText;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
