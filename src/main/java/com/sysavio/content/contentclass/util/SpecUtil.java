package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationReader;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers that load the specs and the mapping file and find titles and the custom fields
 * variable.
 */
public class SpecUtil {

    private static Logger logger = Logger.getLogger(SpecUtil.class);

    private SpecUtil() {}
    
    /**
     * Load default data type mapping
     * @param dataTypeMapping 
     * @throws Exception 
     */
    public static void loadDataTypeMappingTemplate(Map<String, String> dataTypeMapping) throws Exception {
	// Read from the class path, not from disk.
	String dataTypeFile = "cfDataTypeMapping.dat";
	
	logger.info("Loading default " + dataTypeFile + "...");
	
	InputStream in = SpecUtil.class.getClassLoader().getResourceAsStream(dataTypeFile);
	if (in == null) {
	    throw new Exception("Could not find " + dataTypeFile);
	}
	
	// No charset is given, so the file is decoded with the platform default.
	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	String line;
	// Lines starting with "#" and lines without a comma are skipped. From "a, b" the mapping "a"
	// to "b" is stored, fields after the second are ignored, and a later line with the same key
	// wins.
	while ((line = br.readLine()) != null) {
	    if (line.startsWith("#")) {
		continue;
	    }
	    if (line.indexOf(",") == -1) {
		continue;
	    }
	    
	    String[] tokens = line.split(",");
	    dataTypeMapping.put(tokens[0].trim(), tokens[1].trim());
	}
	br.close();
	
	logger.info("Loaded data type mapping.");
    }
    
	/**
	 * Load a specification from disk.
	 * 
	 * @param filepath
	 * @return Specification
	 * @throws Exception
	 */
	public static Specification loadSpecification(String filepath) throws Exception {
		logger.info("Loading specification from " + filepath);
		SpecificationJaxbService specService = new SpecificationJaxbService();
		Specification spec = specService.unmarshal(filepath);
		logger.info("Loaded spec.");
		return spec;
	}
    
    /**
     * Load the new specification template file from the class path.
     * @param filename
     * @return Specification
     * @throws Exception 
     */
    public static Specification loadNewSpecificationTemplate(String filename) throws Exception {
	logger.info("Loading new spec template " + filename + " from the class path...");

	InputStream in = SpecUtil.class.getClassLoader().getResourceAsStream(filename);
	if (in == null) {
	    throw new Exception("Could not find " + filename);
	}
	
	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
	SpecificationJaxbService specService = new SpecificationJaxbService();
	// The spec is read through a reader that uses the platform default charset.
	Specification modelSpec;
	try {
	    modelSpec = specService.unmarshal(br);
	} finally {
	    br.close();
	}

	logger.info("Loaded spec.");

	return modelSpec;
    }
    
    
    /**
	 * Load an old specification from disk.
	 * 
	 * @param filepath Filepath to load
	 * @return UISpecification
	 * @throws Exception 
	 */
    public static UISpecification loadUISpecification(String filepath) throws Exception {
        logger.info("Loading UI Spec from " + filepath);
        SpecificationReader reader = new SpecificationReader();
        // The reader gives the whole specification; the UI specification is its first root asset.
        UISpecification uiSpec = new UISpecification();
        uiSpec.setRootTitleConf(reader.unmarshal(filepath, null, null).getRootTitleConf());
        logger.info("Loaded UI spec.");
        return uiSpec;
    }
    
    /**
     * Find the CF variable in the given title
     * @param modelTitle
     * @return found VariableType or null if not found
     */
    public static VariableType findCustomFieldsVariable(TitleType modelTitle) {
		// Gives null for a null title and for a title with no variable named "CustomFields". If
		// there are several, the first one wins.
		if (modelTitle == null) {
		    return null;
		}
	
		VariableType cf = null;
		// The title must have metadata, otherwise this throws.
		for (VariableType vt : modelTitle.getMetadata().getVariable()) {
		    if ("CustomFields".equals(vt.getName())) {
		    	cf = vt;
		    	break;
		    }
		}
		
		return cf;
    }
    
    /**
     * Add the given custom fields variable to the given title.
     * @param modelTitle
     * @param customFieldsVariable
     */
    public static void addCustomFieldsVariable(TitleType modelTitle, VariableType customFieldsVariable) {
		// Appends without looking for an existing CustomFields variable, so calling it twice adds
		// two.
		modelTitle.getMetadata().getVariable().add(customFieldsVariable);
    }
    
    
    public static TitleType findTitleByPath(Specification spec, String path) {
    	// A new helper is created for each lookup.
    	SpecSearchHelper helper = new SpecSearchHelper();
    	return helper.findTitle(spec, path);
    }
}
