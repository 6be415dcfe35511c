package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * Value of a field of data type timecode (HH:MM:SS:FF), kept as its text.
 */
public class TimeCodeType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public TimeCodeType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
