package com.ericsson.cms.sites.distribution;

import java.io.Serializable;

/**
 * A start variable of a distribution work-order template, with the name that a site's
 * distribution parameters map to it.
 */
public class TemplateVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String mappedName;

	public TemplateVariable(String name, String mappedName) {
		this.name = name;
		this.mappedName = mappedName;
	}

	public String getName() {
		return name;
	}

	public String getMappedName() {
		return mappedName;
	}
}
