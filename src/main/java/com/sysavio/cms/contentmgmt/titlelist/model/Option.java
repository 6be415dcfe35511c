package com.sysavio.cms.contentmgmt.titlelist.model;

import java.io.Serializable;

/**
 * One choice of a title-list metadata field: its key and the value shown for it.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public Option(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
