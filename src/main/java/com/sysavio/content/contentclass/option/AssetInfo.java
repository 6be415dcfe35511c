package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds information about an asset in the ui spec, specifically in regard to variable options.
 */
public class AssetInfo {
	
	/**
	 * Keyed by each variable's XPath, so adding a second variable with the same XPath replaces the
	 * first.
	 */
	private Map<String, SimpleVariable> fieldsWithOptions = new HashMap<String, SimpleVariable>();

	public SimpleVariable findVariableByPath(String path) {
		return fieldsWithOptions.get(path);
	}
	
	public void addVariable(SimpleVariable sv) {
		fieldsWithOptions.put(sv.getXPath(), sv);
	}
}
