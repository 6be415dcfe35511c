package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Service Interface for script template providers.
 * 
 *
 */
public interface ITitleTemplateProvider extends Service{

	/**
	 * Retrieve all templates matching the category provided.
	 * @param category in which to match templates
	 * @return a list of template names
	 */
	public List<String> getTemplateNamesByCategory(String category);

	/**
	 * Retrieve the templates that have the value among the values of the named annotation.
	 * @param annotation the annotation name, such as Category
	 * @param value the value to match
	 * @return the matching templates
	 */
	public List<WorkflowTemplate> getTemplatesWithAnnotation(String annotation, String value);
	
}
