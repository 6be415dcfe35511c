/*
 * Loads text mapping files into maps, one comma-separated entry per line, from a resource name,
 * stream, URL or file, and caches lookups by resource name or URL. Each public reader wraps its
 * source in a BufferedReader and passes it to one of three private loops. The loops differ in
 * which column they keep as the value and in its type. getMapping reads a source once and serves
 * later lookups from the static cache.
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
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MappingFileParser {
	
	/**
	 * Both the entry test and the split use this string; split treats it as a regex, which for a
	 * comma matches literally.
	 */
	private static String MAPPING_DELIMITER = ",";
	
	/**
	 * Shared across threads and keyed by either a classpath resource name or a URL's external
	 * form; each value is the whole map read from that source.
	 */
	private static ConcurrentHashMap<String, Map<String, String>> resourceFieldMap = new ConcurrentHashMap<String, Map<String, String>>();
	
	private static Logger logger = Logger.getLogger(MappingFileParser.class);
	
	/**
	 * Resolves the name through this class's class loader, so the path is classpath-relative with
	 * no leading slash.
	 */
	public static ConcurrentHashMap<String, String> readFieldMapping(String mappingResource) {
		ConcurrentHashMap<String, String> mappings = new ConcurrentHashMap<String, String>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(mappingResource)));

		readInputStream(mappings, br);
		
		return mappings;
	}
	
	/**
	 * Same lookup as readFieldMapping, but each value is taken from the third column of its line.
	 */
	public static ConcurrentHashMap<String, String> readFieldExtMapping(String mappingResource) {
		ConcurrentHashMap<String, String> mappings = new ConcurrentHashMap<String, String>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(mappingResource)));

		readInputExtStream(mappings, br);
		
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping(InputStream mappingResourceStream) {
		Map<String, String> mappings = new ConcurrentHashMap<String, String>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));

		readInputStream(mappings, br);
		
		return mappings;
	}
	
	public static Map<String, String> readFieldExtMapping(InputStream mappingResourceStream) {
		Map<String, String> mappings = new HashMap<String, String>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));

		readInputExtStream(mappings, br);
		
		return mappings;
	}
	
	/**
	 * A value is true only when the second column reads "true" in any letter case; any other text
	 * maps to false.
	 */
	public static Map<String, Boolean> readFieldMappingWithBooleanValue(InputStream mappingResourceStream) {
		Map<String, Boolean> mappings = new HashMap<String, Boolean>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));

		readInputStreamWithBooleanValue(mappings, br);
		
		return mappings;
	}
	
	/**
	 * A failure to open the connection is rethrown unchecked, as are read errors raised later in
	 * readInputStream.
	 */
	public static Map<String, String> readFieldMapping(URL mappingResourceUrl) {
		Map<String, String> mappings = new HashMap<String, String>();
		
		BufferedReader br = null;
		try {
			URLConnection conn = mappingResourceUrl.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}			

		readInputStream(mappings, br);
		
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping(File mappingResourceFile) {
		Map<String, String> mappings = new HashMap<String, String>();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mappingResourceFile)));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}			

		readInputStream(mappings, br);
		
		return mappings;
	}
	
	/**
	 * Skips lines that begin with # and lines without a comma; a later line with the same key
	 * replaces the earlier one. Closes the reader when done, and logs rather than throws if the
	 * close fails.
	 */
	private static void readInputStream(Map<String, String> mappings, BufferedReader br) throws RuntimeException {
		String line;

		try {
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) {
					// The -1 limit keeps trailing empty columns, so "key," maps key to an empty
					// string; columns past the second are ignored, e.g. " a , b , c" maps a to b.
					String[] fieldMapping = line.split(MAPPING_DELIMITER, -1);
					mappings.put(fieldMapping[0].trim(), fieldMapping[1].trim());
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
	         try {
	             if (br != null) {
	            	 br.close();
	             }
	         } catch (Exception ex) {
                 logger.error("Unable to close reader ", ex);
             }
	     }
	}
	
	private static void readInputExtStream(Map<String, String> mappings, BufferedReader br) throws RuntimeException {
		String line;

		try {
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) {
					// With no limit, trailing empty columns are dropped, so "a,b," yields two
					// parts and is skipped, while "a,b,c" maps a to c.
					String[] fieldMapping = line.split(MAPPING_DELIMITER);
					if (fieldMapping.length>2) {						
						mappings.put(fieldMapping[0].trim(), fieldMapping[2].trim());
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
	         try {
	             if (br != null) {
	            	 br.close();
	             }
	         } catch (Exception ex) {
                 logger.error("Unable to close reader ", ex);
             }
	     }
	}
	
	private static void readInputStreamWithBooleanValue(Map<String, Boolean> mappings, BufferedReader br) throws RuntimeException {
		String line;

		try {
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) {
					String[] fieldMapping = line.split(MAPPING_DELIMITER, -1);
					mappings.put(fieldMapping[0].trim(), Boolean.valueOf(fieldMapping[1].trim()));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads and caches the resource on the first request for that name; a field missing from it
	 * yields an empty string rather than null.
	 */
	public static String getMapping(String mappingResource, String field) {
		Map<String, String> fields = resourceFieldMap.get(mappingResource);
		if (fields == null) {
			fields = readFieldMapping(mappingResource);
			resourceFieldMap.put(mappingResource, fields);
		}
		
		return fields.containsKey(field) ? fields.get(field) : "";
	}

	public static String getMapping(URL mappingResourceUrl, String field) {
		// Keyed by the full URL, in the same cache as resource names.
		Map<String, String> fields = resourceFieldMap.get(mappingResourceUrl.toExternalForm());
		if (fields == null) {
			fields = readFieldMapping(mappingResourceUrl);
			resourceFieldMap.put(mappingResourceUrl.toExternalForm(), fields);
		}
		
		return fields.containsKey(field) ? fields.get(field) : "";
	}
}
