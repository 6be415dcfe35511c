/*
 * Answers data type questions about TTV field xpaths using maps loaded once from a mapping file
 * into a lazily built shared instance. determineDataType checks the loaded type map, then four
 * fixed custom-field xpaths typed string. isNonNegative reads a second map of extension markers
 * from the same file. refreshCustomFieldDataTypeMap replaces the type map's custom-field entries
 * from custom field groups.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

public class DataTypeMappingReader {
	private static final String NON_NEGATIVE="nonnegative";
	private static DataTypeMappingReader instance = null;
    /**
     * Maps each xpath to its type name; the refresh rewrites its custom-field entries.
     */
    ConcurrentHashMap<String, String> dataTypeXpathMap;
    /**
     * Maps each xpath to an extension marker; the refresh leaves this map untouched.
     */
    ConcurrentHashMap<String, String> dataTypeExtXpathMap;
	private static final Logger logger = Logger.getLogger(DataTypeMappingReader.class);
	   
	/**********************************************************
	 ** CONSTRUCTORS
	 **********************************************************/
	protected DataTypeMappingReader(String dataTypeMappingFile, PluginManager pm) {
		dataTypeXpathMap = MappingFileParser.readFieldMapping(dataTypeMappingFile);
		dataTypeExtXpathMap = MappingFileParser.readFieldExtMapping(dataTypeMappingFile);
	}
	
	public static DataTypeMappingReader getInstance() {
		return getInstance(null, null);
	}
	public static DataTypeMappingReader getInstance(PluginManager pm) {
		return getInstance(null, pm);
	}

	/**
	 * Only the first call builds the instance, and later arguments are ignored, so the first file,
	 * or DatatypeMapping.dat when null, holds from then on.
	 */
	public static synchronized DataTypeMappingReader getInstance(String dataTypeMappingFile, PluginManager pm) {
		if (instance == null) {
			if(dataTypeMappingFile == null) {
				dataTypeMappingFile = "DatatypeMapping.dat";
			}			
			instance = new DataTypeMappingReader(dataTypeMappingFile, pm);
		}
		return instance;
	}
	
	public String determineDataType(String ttvXPath) {
		String type = null;
		if(dataTypeXpathMap.containsKey(ttvXPath)) {
			type =  dataTypeXpathMap.get(ttvXPath);
			return type;
		}
		// check for the special Fields/CustomFields/CustomField xpath 
		Map<String, String> customFieldsDataTypeXpathMap = getCustomFieldsExtraDatatypeMap();
		// Exact string match: /Fields/CustomFields/CustomField[@name=MaterialId]/@value gives
		// string, and any other unmapped xpath gives null.
		if(customFieldsDataTypeXpathMap.containsKey(ttvXPath)){
			type = customFieldsDataTypeXpathMap.get(ttvXPath);
		}
		//if the mapping lookup if from the above accessor, just retun, what it returns.
		 return type;
	}
    
   /*
    * Return a map of dataType based on CustomField value string.
    */   
    private static Map<String, String> getCustomFieldsExtraDatatypeMap() {
    	Map<String, String> customFieldsDataTypeXpathMap = new HashMap<String, String>();
    	customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=LookupKey]/@value", "string");
    	customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=MaterialId]/@value", "string");
    	customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value", "string");
    	customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value", "string");    	
    	
    	return customFieldsDataTypeXpathMap;
    }
    /*
     * Returns if the particular TTVXpath has been identified as a non-negative parameter. 
     */
    public boolean isNonNegative(String ttvXPath) {
    	boolean isNonNegative = false;
		if(dataTypeExtXpathMap.containsKey(ttvXPath)) {
			String ext = dataTypeExtXpathMap.get(ttvXPath);
			//if value is non-negative return true
			if(ext.equals(NON_NEGATIVE)){
				isNonNegative = true;
			}
		}
		 return isNonNegative;
	}
    
    public boolean hasChildren(String ttvXPath){
    	               
        // The trailing slash excludes siblings: for /Fields/Title, /Fields/Title/Main counts but
        // /Fields/TitleExtra does not.
        String prefix = (ttvXPath+"/");
        
        for (String key : dataTypeXpathMap.keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
    
    public void refreshCustomFieldDataTypeMap(List<CustomFieldGroup> grps) {
    	
    	// Null keeps the current custom entries; an empty list removes them all.
    	if(grps == null) {
    		return;
    	}
    	// remove existing custom field datatypes in the map first.
    	for (Iterator<String> it = dataTypeXpathMap.keySet().iterator(); it.hasNext();)
        {
            String xpath = it.next();
            // Drops every key under /Fields/CustomFields, whether it came from the file or from an
            // earlier refresh.
            if(xpath.startsWith("/Fields/CustomFields")) {
            	it.remove();
            }
        }
    	for(CustomFieldGroup g : grps) {
    		List<CustomField> cflds = g.getCustomFieldList();
    		if(cflds == null){
    			continue;
    		}
    		for(CustomField cfld : cflds) {
    			String cfName = cfld.getName();
    			String dataType = cfld.getDataType();
    			// Lowercases the type, so Integer is stored as integer; a null data type throws
    			// NullPointerException.
    			dataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name="+cfName+"]/@value",dataType.toLowerCase());
    		}
    	}
    }
}
