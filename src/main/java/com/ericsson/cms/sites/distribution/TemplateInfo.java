/*
 * Serializable holder of a template name and its required variables. The caller fills the mutable
 * map through getRequiredVariables.
 */
package com.ericsson.cms.sites.distribution;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A distribution work-order template and the start variables it requires, by name.
 */
public class TemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String templateName;
	/**
	 * LinkedHashMap keeps the variables in the order they were added.
	 */
	private final Map<String, TemplateVariable> requiredVariables = new LinkedHashMap<String, TemplateVariable>();

	public TemplateInfo(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public Map<String, TemplateVariable> getRequiredVariables() {
		return requiredVariables;
	}
}
