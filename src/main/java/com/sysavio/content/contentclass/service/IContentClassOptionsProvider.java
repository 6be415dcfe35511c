package com.sysavio.content.contentclass.service;

import com.sysavio.workflow.core.service.Service;

import java.util.Map;

/**
 * Provides the content classes that a user may choose from.
 */
public interface IContentClassOptionsProvider extends Service {

	/**
	 * @return content class id to content class name, for the content classes of the user's partners
	 */
	Map<Long, String> getContentClasses(String userName);
}
