package com.sysavio.content.contentclass.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provides a two-way mapping between old xpath to new xpath.
 */
public class XPathTranslator {

    private static Logger logger = Logger.getLogger(XPathTranslator.class);

    /**
     * Built on first use, and the mapping file is read only once.
     */
    private static XPathTranslator instance = null;
    private Map<String, String> old2newMap = new HashMap<String, String>();
    private Map<String, String> new2oldMap = new HashMap<String, String>();

    private XPathTranslator() {
    }

    public static synchronized XPathTranslator instance() throws Exception {
	if (instance == null) {
	    XPathTranslator translator = new XPathTranslator();
	    translator.init();
	    instance = translator;
	}
    
	return instance;
    }

    private void init() throws Exception {
	String mappingFile = "XPathMapping.dat";
	
	logger.info("Loading field xpath mappings from " + mappingFile);
    
	// The mapping file must be on the class path.
	BufferedReader br = new BufferedReader(new InputStreamReader(XPathTranslator.class.getClassLoader().getResourceAsStream(mappingFile)));
	String line;
	while ((line = br.readLine()) != null) {
	    if (line.startsWith("#")) {
		continue;
	    }
	    if (line.indexOf(",") == -1) {
		continue;
	    }
	    
	    // For "old, new", both directions are stored. A duplicate key overwrites the earlier entry
	    // in each map on its own.
	    String[] paths = line.split(",");
	    String oldpath = paths[0].trim();
	    String newpath = paths[1].trim();
	    
	    old2newMap.put(oldpath, newpath);
	    new2oldMap.put(newpath, oldpath);
	}
	br.close();
	
	logger.info("Loaded field xpath mappings");
    }
    
    /**
     * Translates the given old path to the new XPath; unmapped paths are returned prefixed with /Fields.
     * @param oldpath
     * @return the new XPath
     */
    public String old2new(String oldpath) {
	// Example: "/Title/Name" is looked up as "/Fields/Title/Name", and it is returned in that form
	// if unmapped.
	String key = oldpath.startsWith("/Fields") ? oldpath : "/Fields" + oldpath;
	String newpath = old2newMap.get(key);
	if (newpath == null) {
		newpath = key;
	}
	
	// Custom field values become attributes: "/Fields/CustomFields/X/value" becomes
	// "/Fields/CustomFields/X/@value". Only the trailing "/value" in the path is changed, not
	// any earlier one.
	if (newpath.startsWith("/Fields/CustomFields") && newpath.endsWith("/value")) {
		newpath = newpath.substring(0, newpath.length() - "/value".length()) + "/@value";
	} 
	
	return newpath;
    }
    
    public String new2old(String newpath) {
	String oldpath = new2oldMap.get(newpath);
	if (oldpath == null) {
	    oldpath = newpath;
	}
	
	return oldpath;
    }
    
    /**
     * Exact key lookup. Unlike old2new, no "/Fields" prefix is added.
     */
    public boolean containsOldPath(String path) {
	return old2newMap.containsKey(path);
    }
    
    public boolean containsNewPath(String path) {
	return new2oldMap.containsKey(path);
    }
}
