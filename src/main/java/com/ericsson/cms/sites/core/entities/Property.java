/*
 * Immutable name/value pair with no setters. Both values come only from the two-argument
 * constructor; the no-argument one leaves them null.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * A name/value property of a site partner.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public Property() {
	}

	public Property(String name, String value) {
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
