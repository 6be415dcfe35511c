/*
 * Gathers workflow templates by querying the engine once per variable name, with the name as
 * filter and at most 1000 results. The results are merged in a LinkedHashMap keyed by template
 * name, so the first match wins and order of first appearance is kept. A failed query for one
 * variable is logged and skipped, so the result can be partial while the other variables still
 * count.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Lists the work-order templates of the workflow engine that take any of the given variables
 * (e.g. titleId), once each, in the engine's order; a template's category becomes its Category
 * annotation.
 */
public class TemplateProvider {

	private static final Logger logger = Logger.getLogger(TemplateProvider.class);

	private static final int MAX_TEMPLATE_NUMBER = 1000;

	private static final String CATEGORY_ANNOTATION = "Category";

	public Collection<WorkflowTemplate> getTemplates(Collection<String> variableNames) {
		Map<String, WorkflowTemplate> templates = new LinkedHashMap<String, WorkflowTemplate>();
		for (String variableName : variableNames) {
			String name = variableName.trim();
			// Blank names are skipped rather than sent as an empty filter.
			if (name.length() == 0) {
				continue;
			}
			try {
				Templates request = new API.Builder().build().templates();
				// Each variable returns at most MAX_TEMPLATE_NUMBER templates; any beyond that are
				// not seen.
				request.query().filter(name).count(MAX_TEMPLATE_NUMBER);
				for (Template template : request.execute().getItems()) {
					// A template matched by several variables keeps the entry built on its first
					// match; for example, titleId and assetId both returning T give one T.
					if (!templates.containsKey(template.getName())) {
						WorkflowTemplate workflowTemplate = new WorkflowTemplate(template.getName());
						if (template.getCategory() != null) {
							workflowTemplate.addAnnotation(CATEGORY_ANNOTATION, template.getCategory());
						}
						templates.put(template.getName(), workflowTemplate);
					}
				}
			} catch (IOException e) {
				logger.warn("Failed to list the templates with variable " + name, e);
			}
		}
		return new ArrayList<WorkflowTemplate>(templates.values());
	}
}
