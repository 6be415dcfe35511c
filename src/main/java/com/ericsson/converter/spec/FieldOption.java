package com.ericsson.converter.spec;

/**
 * An option of a field of an old (1.2) specification: its name and its value.
 */
public class FieldOption {

	private final String name;
	private final String value;

	public FieldOption(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
