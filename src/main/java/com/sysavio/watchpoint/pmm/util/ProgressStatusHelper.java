package com.sysavio.watchpoint.pmm.util;

import java.util.Properties;

import org.apache.log4j.Logger;

public class ProgressStatusHelper {
	
	private static final Logger logger = Logger.getLogger(ProgressStatusHelper.class);


	private static String ASSET_RECEIVED_SUFFIX = "RECEIVED";
	
	public static String CREATED;
	
	public static String UPDATED;
	
	public static String VALIDATION_SUCCESS;
	
	public static String VALIDATION_FAILURE;
	
	public static String ROLLED_BACK;
	
	public static String NATIONALIZED;
	
	static {
		Properties props = new Properties();
		try {
			// loadFromXML needs the XML properties format even though the file name ends in
			// .properties.
			props.loadFromXML(ProgressStatusHelper.class.getResourceAsStream("progressMessages.properties"));
			CREATED = props.getProperty("created");
			UPDATED = props.getProperty("updated");
			VALIDATION_SUCCESS = props.getProperty("validationSuccess");
			VALIDATION_FAILURE = props.getProperty("validationFailure");
			ROLLED_BACK = props.getProperty("rolledBack");
			NATIONALIZED = props.getProperty("nationalized");
		} catch (Exception e) {
			logger.error("Failed to load progressMessages.properties", e);
		}
	}
	
	/**
	 * Returns the asset received status name for a particular section.
	 * 
	 * @param sectionName The section name, upper-cased in the result.
	 * @return The name of the asset received status for the section.
	 */
	public static String getAssetReceivedStatusName(String sectionName) {
		// Example: "video" gives "VIDEO RECEIVED". Upper-casing uses the default locale, and a
		// null section name throws NullPointerException.
		return sectionName.toUpperCase() + " " + ASSET_RECEIVED_SUFFIX;
	}

	/**
	 * Returns the asset received status value for a particular section.
	 * 
	 * @param sectionName The section name.
	 * @return Always null.
	 */
	public static String getAssetReceivedStatusValue(String sectionName) {
		return null;
	}

	/**
	 * Returns the metadata received status name.
	 * 
	 * @return The name of the Metadata Received status.
	 */
	public static String getMetadataReceivedStatusName() {
		// Gives "METADATA RECEIVED".
		return ProgressStatusHelper.getAssetReceivedStatusName("METADATA");
	}

	/**
	 * Returns the metadata received status value.
	 * 
	 * @return Always null.
	 */
	public static String getMetadataReceivedValue() {
		return null;
	}

}
