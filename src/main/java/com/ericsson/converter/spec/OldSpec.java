/*
 * Holds a parsed spec: its name, its titles keyed by path in insertion order, and the distinct
 * autofill provider names found.
 */
package com.ericsson.converter.spec;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents an old spec file.
 */
public class OldSpec {

	private String name;
	private Map<String, OldTitle> titleMap = new LinkedHashMap<String, OldTitle>();
	private Set<String> autoFillProviders = new HashSet<String>();
	
	public OldSpec(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addTitle(OldTitle title) {
		// A second title with the same path replaces the first but keeps the first's position in
		// iteration.
		titleMap.put(title.path, title);
	}

	public OldTitle findTitleByPath(String path) {
		return titleMap.get(path);
	}

	public Collection<OldTitle> getAllTitles() {
		return titleMap.values();
	}

	public void addAutoFillProvider(String name) {
		autoFillProviders.add(name);
	}

	public Set<String> getAutoFillProviders() {
		return autoFillProviders;
	}

}
