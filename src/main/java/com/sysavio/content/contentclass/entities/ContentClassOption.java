package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * One option of a drop-down or combo field: the stored value and the label shown for it.
 */
public class ContentClassOption implements Serializable {

	private static final long serialVersionUID = -1675243904766005413L;

	private String value;
	private String displayName;

	public ContentClassOption(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}
}
