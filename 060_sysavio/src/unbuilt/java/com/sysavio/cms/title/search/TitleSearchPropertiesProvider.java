/*
 * Reads search.properties from the install directory once, when the class initializes its eager
 * singleton, and exposes the raw properties and a parsed titleFetchSize. A failed load is only
 * logged, which leaves the properties empty.
 */
package com.sysavio.cms.title.search;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TitleSearchPropertiesProvider {

	private static final Logger logger = Logger.getLogger(TitleSearchPropertiesProvider.class);
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	public static final String RELATIVE_FILE_PATH = "conf"+File.separator+"contentMgmt"+File.separator+"search.properties";
	/**
	 * The field is static but filled by the constructor, which runs only for the single instance.
	 */
	private static Properties props;
	
	private static final TitleSearchPropertiesProvider instance = new TitleSearchPropertiesProvider();
	
	private TitleSearchPropertiesProvider() {
		props=new Properties();
		String installFolder=System.getProperty(PRODUCT_DIR);
		String filePath=installFolder+File.separator +RELATIVE_FILE_PATH;
		try (FileInputStream in = new FileInputStream(filePath)) {
			props.load(in);
		} catch (Exception e) {
			logger.error("Unable to load property file: " + filePath, e);
		}
	}
	
	public static TitleSearchPropertiesProvider getInstance() {
		return instance;
	}
	
	public Properties getProperties() {
		return props;
	}
	
	/**
	 * Example: "500" gives 500. A missing key throws its own RuntimeException; that exception is
	 * not a NumberFormatException, so the catch below does not handle it. A value such as "5x" is
	 * rethrown as a RuntimeException naming the relative path.
	 */
	public int getMaxTitlesFetchSize() {
		try {
			String value = props.getProperty("titleFetchSize");
			if(value == null){
				String msg = "Property titleFetchSize is not set in property file: " +
					RELATIVE_FILE_PATH;
				
				throw new RuntimeException(msg);
			}
			
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			String msg = "Property titleFetchSize should be a integer value in property file: " +
			RELATIVE_FILE_PATH;
			
			throw new RuntimeException(msg);
		}
	}
}
