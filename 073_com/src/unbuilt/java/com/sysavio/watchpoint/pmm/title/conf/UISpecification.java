/*
 * Holds the settings for one title UI of type PACKAGE or SERIES: a tree of TitleConf nodes, a
 * class loader, a resource bundle, the classpath location of a table extension file, and autofill
 * providers. Setting the root flattens the tree into a map from path to node, which
 * findAssetByPath reads.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class UISpecification {

	public static enum Type {
		PACKAGE, SERIES;
	}
	  
	private Type type;
	private TitleConf rootTitleConf;
	private ClassLoader classLoader;
	private ResourceBundle bundle;
	private String tableConfigurationPath;
	private Map<String, TitleConf> assetMap;
	private List<AutofillProvider> autofillProviders;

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
		// The map is rebuilt from scratch on each call and is only a snapshot, so findAssetByPath
		// cannot find nodes added to the tree later.
		assetMap = new HashMap<String, TitleConf>();
		List<TitleConf> allTitleConf = getAllTitleConf();
		for (TitleConf pkgAsset : allTitleConf) {
			// The root is added first and its descendants after it, so when two nodes share a
			// path, the later one replaces the earlier entry.
			assetMap.put(pkgAsset.getPath(), pkgAsset);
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
		return autofillProviders;
	}
	  
	public void setAutofillProviders(List<AutofillProvider> autofillProviders) {
		this.autofillProviders = autofillProviders;
	}

	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
		allTitleConf.add(this.rootTitleConf);
		allTitleConf.addAll(this.rootTitleConf.getAllDescendants());
		return allTitleConf;
	}
	
	public InputStream getTableExtensionConfiguration() { 
		// Returns null when no resource exists at the path. Both classLoader and
		// tableConfigurationPath must be set first, and the caller must close the returned stream.
		return classLoader.getResourceAsStream(tableConfigurationPath); 
	}
	
	public TitleConf findAssetByPath(String path) {
		// The map is null until a root has been set; after that, an unknown path also returns
		// null.
		if (assetMap == null)
			return null;
		return assetMap.get(path);
	}
}
