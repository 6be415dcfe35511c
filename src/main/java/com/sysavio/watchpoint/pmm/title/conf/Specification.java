package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class represents one XML specification.
 * PMM vision is to support different formats and standards. New formats and
 * standards may be added as necessary through definition of metadata configurations.
 * Note that the XML specification though clearly defines anly the target format,
 * i.e. it does not say anything regarding a way from the source format. That
 * conversion is defined in the converter class.
 */
public class Specification {

    private String name;

    private String converterClass;

    private List<TitleConf> rootTitleConfs = new ArrayList<TitleConf>();

    /** ClassLoader used to load all specification resources and classes. */
    private ClassLoader classLoader = null;

    /** Path to the table configuration extension. */
    private String tableConfigurationPath;
    
    /** Path to the definition file located in this classloader. */
    private String definitionPath;

    private ISpecHandler specHandler;
    
    private ITranslator translator;

    /** Specification specific resources. */
    private ResourceBundle bundle;
    
    /** Spec preview stylesheet. */
	private String previewStylesheetPath;
    
    private String alias;

    /**
     * @return Internal specification name - unique within one workflow.
     */
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }


    /**
     * @return The converter class used to convert spec metadata and this
     *         class' metadata to/from SDK metadata. 
     */
    public String getConverterClass() {
        return converterClass;
    }

    public void setConverterClass(String converterClass) {
        this.converterClass = converterClass;
    }

    /**
     * @return Root (first) title configuration object.
     */
    public TitleConf getRootTitleConf() {
        // An empty list yields null rather than an exception, so callers must check the result.
        return (rootTitleConfs.size() > 0)
                ? rootTitleConfs.get(0)
                : null;
    }

    /**
     * @return Root title configuration objects.
     */
    public List<TitleConf> getRootTitleConfs() {
        return rootTitleConfs;
    }

    /**
     * Null becomes an empty list, so the iteration in getAllTitleConf never meets null.
     */
    void setRootTitleConfs(List<TitleConf> rootTitleConfs) {
        this.rootTitleConfs = (rootTitleConfs != null)
                ? rootTitleConfs
                : new ArrayList<TitleConf>();
    }

    /**
     * @param rootTitleConf
     *            Root title configuration.
     */
    void addRootTitleConf(TitleConf rootTitleConf) {
        rootTitleConfs.add(rootTitleConf);
    }

    /**
     * @return ClassLoader used to load this specification definition and all resources.
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * @return Path to the table configuration extension.
     */
    public String getTableConfigurationPath() {
        return tableConfigurationPath;
    }

    public void setTableConfigurationPath(String tableConfigurationPath) {
        this.tableConfigurationPath = tableConfigurationPath;
    }

    /**
     * @return Path to the definition file located in this classloader.
     */
    public String getDefinitionPath() {
        return definitionPath;
    }

    public void setDefinitionPath(String definitionPath) {
        this.definitionPath = definitionPath;
    }
    
    /**
     * @return Specification resources.
     */
    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * @param bundle
     *            Specification resources.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    /**
     * @return List of all TTV configurations from this specification,
     *         including both roots and all descendants. 
     */
    public List<TitleConf> getAllTitleConf() {
        // Builds a new list on each call, in depth-first pre-order. For roots A (children B, C)
        // and D, the result is A, B, C, D.
        List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
        
        for (TitleConf titleConf : rootTitleConfs) {
            allTitleConf.add(titleConf);
            allTitleConf.addAll(titleConf.getAllDescendants());
        }
        
        return allTitleConf;
    }
    
    /**
     * @param name TTV name.
     * @return TVV configuration identified by the given name.
     */
    public TitleConf getTitleConfByName(String name) {
        
        // Walks the full tree on every call, and the first match in pre-order wins. Each TitleConf
        // must have a non-null name, because getName() is dereferenced here.
        for (TitleConf tc : getAllTitleConf()) {
            if (tc.getName().equals(name)) {
                return tc;
            }
        }
        
        return null;
    }
    
    /**
     * @return List of all metadata variables of all TTV configurations
     *         from this specification, including both roots and all descendants. 
     */
    public List<Variable> getMetadata() {
        List<Variable> allVariables = new ArrayList<Variable>();
        
        for (TitleConf tc : getAllTitleConf()) {
            allVariables.addAll(tc.getMetadata());
        }
        
        return allVariables;
    }

    /**
     * Creates a new converter on every call through the class's no-argument constructor. Any
     * failure, including an unset classLoader or converterClass, a missing class or a class that
     * does not implement IMetadataConverter, is rethrown as a RuntimeException naming the class.
     */
    public IMetadataConverter getMetadataConverter() {
        IMetadataConverter converter = null;

        try {
            Class<?> clazz = classLoader.loadClass(converterClass);
            converter = IMetadataConverter.class.cast(clazz.newInstance());
        } catch (Exception e) {
            String msg = "Failed to create an instance of "
                    + IMetadataConverter.class.getSimpleName() + " implementation: " + converterClass;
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

	public ITranslator getTranslator() {
		// When the handler is a SpecHandlerBase, its translator takes precedence and the value
		// from setTranslator is ignored. Otherwise, including a null handler, the stored
		// translator is returned.
		if (specHandler instanceof SpecHandlerBase) {
			return SpecHandlerBase.class.cast(specHandler).getFromTTV();
		}
		
		return translator;
	}

	public void setTranslator(ITranslator translator) {
		this.translator = translator;
	}
	
	public InputStream getTableExtensionConfiguration() {
	    // Requires classLoader to be set. ClassLoader.getResourceAsStream returns null when the
	    // path is not found, and the caller must close a returned stream.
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
	 * @return Specification preview stylesheet. Null, if no special stylesheet is associated with this configuration.
	 */
	public InputStream getPreviewStylesheet() {
	    String path = getPreviewStylesheetPath();
	    // A null path returns null without touching the class loader. A set path still needs
	    // classLoader to be non-null.
	    return (path != null) ? classLoader.getResourceAsStream(path) : null;
	}
	
    @Override
    public String toString() {
        // Only the name is printed, so specifications with equal names look the same in logs.
        return "Specification: " + name;
    }
}
