package com.sysavio.content.metadata;

import com.sysavio.workflow.core.service.Service;

/**
 * Translates between field aliases and the XPaths of the title metadata.
 */
public interface IMetadataService extends Service {

	/**
	 * @return the XPath of the field that the alias names, or null when no field has that alias
	 */
	String findFieldXPathByAlias(String alias);

	/**
	 * @return the given XPath translated to the XPath of the current specification
	 */
	String translateXPath(String xpath);
}
