/*
 * Supplies workflow templates built from a list of variable names and filters them by the values
 * of their annotations. start() reads the names from the resource bundle named after this package
 * plus ".variable" and must run before any lookup, because the names field stays null until then.
 * Each lookup creates a new TemplateProvider and fetches every template again, so the filter
 * methods pay that full cost on each call.
 */
package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.watchpoint.pmm.util.TemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class TitleTemplateProvider implements
		ITitleTemplateProvider {
	
	/**
	 * Set only in start(); null before it has run.
	 */
	private Collection<String> variablenames;
	
	private static final Logger logger = Logger.getLogger(TitleTemplateProvider.class);

	private static final String CATEGORY_ANNOTATION = "Category";

	public Collection<WorkflowTemplate> getTemplates() {
		TemplateProvider tp = new TemplateProvider();
		return tp.getTemplates(variablenames);
	}

	/**
	 * The names of the title templates annotated with the given category.
	 */
	@Override
	public List<String> getTemplateNamesByCategory(String category) {
		List<String> names = new ArrayList<String>();
		// Result order follows getTemplates(); two templates with the same name both contribute
		// it.
		for (WorkflowTemplate template : getTemplatesWithAnnotation(CATEGORY_ANNOTATION, category)) {
			names.add(template.getName());
		}
		return names;
	}

	/**
	 * The title templates with the given value among the values of the named annotation.
	 */
	@Override
	public List<WorkflowTemplate> getTemplatesWithAnnotation(String annotation, String value) {
		List<WorkflowTemplate> templates = new ArrayList<WorkflowTemplate>();
		for (WorkflowTemplate template : getTemplates()) {
			if (template.getAnnotations(annotation).contains(value)) {
				templates.add(template);
			}
		}
		return templates;
	}

	@Override
	public String getServiceName() {
		return "Title Template Provider";
	}

	@Override
	public void start() {
		// Resolves to the bundle "com.sysavio.watchpoint.pmm.title.template.variable".
		String variableBundleName = getClass().getPackage().getName() + ".variable";
		ResourceBundle bundle = ResourceBundle.getBundle(variableBundleName);
		// The split does not trim, so "a, b" gives "a" and " b". A missing bundle or "name" key
		// throws MissingResourceException, and start() then fails before logging.
		variablenames = Arrays.asList(bundle.getString("name").split(","));
		logger.info(getServiceName() + " started");
	}

	@Override
	public void stop() {
	}

}
