/*
 * Reads "key,value" lines into a HashMap, trimming both sides, and a later duplicate key
 * overwrites an earlier one. The text can come from a classpath resource, an InputStream, a URL or
 * a File. The resource, URL and File variants close their reader when done. The InputStream
 * variants leave the stream for the caller to close. getMapping rereads the whole source on every
 * call and returns "" for an absent key.
 */
package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MappingFileParser {
	
	/**
	 * Lines are split with limit -1 so trailing empty fields are kept: "key," maps key to "". Only
	 * the first two fields are used, so "a,b,c" maps a to b. Any line without a comma, blank lines
	 * included, throws ArrayIndexOutOfBoundsException.
	 */
	private static String MAPPING_DELIMITER = ",";
	
	public static Map<String, String> readFieldMapping (String mappingResource) {
		
		Map<String, String> mappings = new HashMap<String, String> ();
		// A resource that cannot be found gives a null stream, and wrapping it fails here before
		// any line is read.
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(mappingResource)));
				
		try {
			readInputStream (mappings, br);
		} finally {
			closeQuietly (br);
		}
		
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping (InputStream mappingResourceStream) {
		
		Map<String, String> mappings = new HashMap<String, String> ();
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));
				
		readInputStream (mappings, br);
		
		return mappings;
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so "yes", "1" or an empty value
	 * map to false.
	 */
	public static Map<String, Boolean> readFieldMappingWithBooleanValue (InputStream mappingResourceStream) {
		
		Map<String, Boolean> mappings = new HashMap<String, Boolean> ();
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));
				
		readInputStreamWithBooleanValue (mappings, br);
		
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping (URL mappingResourceUrl) {
		
		Map<String, String> mappings = new HashMap<String, String> ();
		
		BufferedReader br = null;
		try {
			// A failure to connect or open the stream is rethrown unchecked, and nothing is read.
			URLConnection conn = mappingResourceUrl.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
				
		try {
			readInputStream (mappings, br);
		} finally {
			closeQuietly (br);
		}
		
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping (File mappingResourceFile) {
		
		Map<String, String> mappings = new HashMap<String, String> ();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mappingResourceFile)));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
				
		try {
			readInputStream (mappings, br);
		} finally {
			closeQuietly (br);
		}
		
		return mappings;
	}
	
	private static void readInputStream (Map<String, String> mappings, BufferedReader br) throws RuntimeException {
		
		String line, fieldMapping[] = null;
		
		try {
			while ((line = br.readLine()) != null) {
				fieldMapping = line.split(MAPPING_DELIMITER, -1);
				mappings.put(fieldMapping[0].trim(), fieldMapping[1].trim());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void readInputStreamWithBooleanValue (Map<String, Boolean> mappings, BufferedReader br) throws RuntimeException {
		
		String line, fieldMapping[] = null;
		
		try {
			while ((line = br.readLine()) != null) {
				fieldMapping = line.split(MAPPING_DELIMITER, -1);
				mappings.put(fieldMapping[0].trim(), Boolean.valueOf(fieldMapping[1].trim()));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The whole resource is reparsed on every call. Stored values are never null, so the
	 * containsKey check only decides between the mapped value and "".
	 */
	public static String getMapping (String mappingResource, String field) {
		
		Map<String, String> fields = readFieldMapping (mappingResource);
		return (fields.containsKey(field)) ? fields.get(field) : "";
	}
	
	/**
	 * A failure while closing is ignored because the mappings have already been read.
	 */
	private static void closeQuietly (BufferedReader br) {
		try {
			br.close();
		} catch (IOException e) {
		}
	}
	
	public static String getMapping (URL mappingResourceUrl, String field) {
		
		Map<String, String> fields = readFieldMapping (mappingResourceUrl);
		return (fields.containsKey(field)) ? fields.get(field) : "";
	}
}
