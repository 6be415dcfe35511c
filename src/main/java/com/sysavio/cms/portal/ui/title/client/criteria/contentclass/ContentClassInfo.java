/*
 * Serializable result carrying the content classes as UIValueOption entries, plus a string-keyed
 * map of string-to-string option maps. Both are set only through the two-argument constructor,
 * since there are no setters, and the getters return them as stored.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.contentclass;

import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ContentClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<UIValueOption> contentClasses;

	private Map<String, Map<String, String>> contentClassOptions;

	public ContentClassInfo() {
		super();
	}

	public ContentClassInfo(List<UIValueOption> uiContentClasses, Map<String, Map<String, String>> contentClassOptions) {
		this.contentClasses = uiContentClasses;
		this.contentClassOptions = contentClassOptions;
	}

	public List<UIValueOption> getContentClasses() {
		return contentClasses;
	}

	public Map<String, Map<String, String>> getContentClassOptions() {
		return contentClassOptions;
	}
}
