/*
 * Holds one UI specification: a PACKAGE or SERIES type, a root TitleConf whose whole tree is
 * indexed by path, and its class loader, resource bundle, table configuration path and autofill
 * providers. findAssetByPath returns null until setRootTitleConf has built that index.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class UISpecification {
	public enum Type {
		PACKAGE,
		SERIES
	}
	
	private Type type;
	private TitleConf rootTitleConf;
	private ClassLoader classLoader;
	private ResourceBundle bundle;
	private String tableConfigurationPath; 
	
	private Map<String,TitleConf> assetMap;
	
	private List<AutofillProvider> autofillProviders;
	
	private Object autofillProvidersLock = new Object();

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public TitleConf getRootTitleConf() {
		return rootTitleConf;
	}

	public void setRootTitleConf(TitleConf rootTitleConf) {
		this.rootTitleConf = rootTitleConf;

		// Rebuilt from scratch on each call; when two confs share a path, the later one in
		// getAllTitleConf order (root first) wins, and a null root throws NullPointerException
		// there.
		assetMap = new HashMap<String,TitleConf>();
		for(TitleConf asset : getAllTitleConf()) {
			assetMap.put(asset.getPath(), asset);
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public String getTableConfigurationPath() {
		return tableConfigurationPath;
	}

	public void setTableConfigurationPath(String tableConfigurationPath) {
		this.tableConfigurationPath = tableConfigurationPath;
	}

	public List<AutofillProvider> getAutofillProviders() {
		// The lock covers only reading and swapping the reference; the list returned is the object
		// last passed in, so edits to its contents are not guarded.
		synchronized (autofillProvidersLock) {
			return autofillProviders;
		}
	}

	public void setAutofillProviders(List<AutofillProvider> list) {
		synchronized (autofillProvidersLock) {
			autofillProviders = list;
		}
	}

	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
		allTitleConf.add(rootTitleConf);
		allTitleConf.addAll(rootTitleConf.getAllDescendants());
		return allTitleConf;
	}
	
	public InputStream getTableExtensionConfiguration() {
		// Needs classLoader set first; ClassLoader returns null when nothing exists at the path,
		// and the caller must close the stream.
		return classLoader.getResourceAsStream(tableConfigurationPath);
	}

	public TitleConf findAssetByPath(String path) {
		if(assetMap == null) {
			return null;
		}
		return assetMap.get(path);
	}
}
