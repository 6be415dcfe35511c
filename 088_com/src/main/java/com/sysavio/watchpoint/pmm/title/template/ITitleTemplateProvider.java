package com.sysavio.watchpoint.pmm.title.template;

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
	
}
