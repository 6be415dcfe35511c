/*
 * Describes one metadata specification: its root TitleConf trees, and the class loader used to
 * load its converter class and read its table-configuration and preview-stylesheet resources. It
 * also holds a spec handler, translator and resource bundle. Lookups over title configurations
 * walk every root and its descendants in list order, and getMetadata gathers the variables of all
 * of them. The name and root list are set through package-private methods, while the other
 * settings have public setters.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class Specification {
	private String name;
	private String converterClass;	
	/**
	 * Never null: setRootTitleConfs replaces null with an empty list, so addRootTitleConf and the
	 * loops below need no null check.
	 */
	private List<TitleConf> rootTitleConfs = new ArrayList<TitleConf>();
	private ClassLoader classLoader = null;	
	private String tableConfigurationPath;
	private String definitionPath;
	private ISpecHandler specHandler;
	private ITranslator translator;
	private ResourceBundle bundle;
	private String previewStylesheetPath;
	private String alias;
	
	public String getName() {
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	public String getConverterClass() {
		return converterClass;
	}

	public void setConverterClass(String converterClass) {
		this.converterClass = converterClass;
	}

	/**
	 * Returns only the first root, or null when there are none.
	 */
	public TitleConf getRootTitleConf() {
		return rootTitleConfs.size() > 0 ? rootTitleConfs.get(0) : null;
	}	
	
	/**
	 * Returns the stored list itself, so a caller's changes alter this specification.
	 */
	public List<TitleConf> getRootTitleConfs() {
		return rootTitleConfs;
	}

	void setRootTitleConfs(List<TitleConf> rootTitleConfs) {
		this.rootTitleConfs = rootTitleConfs != null ? rootTitleConfs : new ArrayList<TitleConf>();
	}
	
	void addRootTitleConf(TitleConf rootTitleConf) {
		this.rootTitleConfs.add(rootTitleConf);
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
	
	public String getTableConfigurationPath() {
		return tableConfigurationPath;
	}

	public void setTableConfigurationPath(String tableConfigurationPath) {
		this.tableConfigurationPath = tableConfigurationPath;
	}	
		
	public String getDefinitionPath() {
		return definitionPath;
	}

	/**
	 * @param definitionPath
	 */
	public void setDefinitionPath(String definitionPath) {
		this.definitionPath = definitionPath;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Builds a new list in which each root is followed by its descendants; roots A and B give A,
	 * A's descendants, B, then B's descendants.
	 */
	public List<TitleConf> getAllTitleConf() {
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
		
		for(TitleConf titleConf: rootTitleConfs) {
			allTitleConf.add(titleConf);
			allTitleConf.addAll(titleConf.getAllDescendants());			
		}
		
		return allTitleConf;
	}	
	
	/**
	 * Returns the first configuration, in getAllTitleConf order, whose name equals the given one,
	 * or null when none matches.
	 */
	public TitleConf getTitleConfByName(String titleTypeName) {
		for(TitleConf tc : getAllTitleConf()) {
			if(tc.getName().equals(titleTypeName)) {
				return tc;
			}
		}
		return null;
	}
	
	/**
	 * Concatenates each configuration's variables in the same order, without removing duplicates.
	 */
	public List<Variable> getMetadata(){
		List<Variable> allVariables = new ArrayList<Variable>();
		for(TitleConf tc : getAllTitleConf()) {
			allVariables.addAll(tc.getMetadata());
		}
		return allVariables;
	}
	
	/**
	 * Loads converterClass through classLoader and builds a new instance with its no-argument
	 * constructor on every call. Any failure is rethrown as a RuntimeException naming the class,
	 * such as a missing class, a null loader, or a class that does not implement
	 * IMetadataConverter.
	 */
	public IMetadataConverter getMetadataConverter() {

        IMetadataConverter converter;
        try {
            Class<?> clazz = classLoader.loadClass(converterClass);
            converter = IMetadataConverter.class.cast(clazz.newInstance());
        } catch (Exception e) {
            String msg = "Failed to create an instance of " + IMetadataConverter.class.getSimpleName() + " implementation: "
                    + converterClass;
            throw new RuntimeException(msg, e);
        }

        return converter;
    }
	
	public ISpecHandler getSpecHandler() {
		return specHandler;
	}

	public void setSpecHandler(ISpecHandler specHandler) {
		this.specHandler = specHandler;
	}

	/**
	 * When the handler is a SpecHandlerBase, its getFromTTV result is returned and the value given
	 * to setTranslator is ignored.
	 */
	public ITranslator getTranslator() {
		if(specHandler instanceof SpecHandlerBase){
			return ((SpecHandlerBase)specHandler).getFromTTV();
		}else{
			return translator;
		}
	}

	public void setTranslator(ITranslator translator) {
		this.translator = translator;
	}
	
	/**
	 * Reads the resource at tableConfigurationPath from classLoader. getResourceAsStream gives
	 * null when nothing is found there, and the caller must close any stream returned.
	 */
	public InputStream getTableExtensionConfiguration() {
		return classLoader.getResourceAsStream(tableConfigurationPath);
	}
	
	public String getPreviewStylesheetPath() {
		return previewStylesheetPath;
	}

	public void setPreviewStylesheetPath(String previewStylesheetPath) {
		this.previewStylesheetPath = previewStylesheetPath;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Same lookup for previewStylesheetPath, with the same null result when the resource is
	 * missing.
	 */
	public InputStream getPreviewStylesheet() {
		InputStream is = classLoader.getResourceAsStream(previewStylesheetPath);
		return is;
	}
	
	public String toString(){
		return "Specification: " + this.name;
	}
}
