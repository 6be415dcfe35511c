/*
 * Loads a properties file with java.util.Properties and copies each entry into a new HashMap of
 * strings. Callers get a plain map and never an exception: a null, missing or unreadable file
 * gives an empty map after a log entry.
 */
package com.sysavio.neptune.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads a properties file into a map of names to values.
 */
public class PropertyFileReader {

    private static final Logger logger = Logger.getLogger(PropertyFileReader.class);

    protected PropertyFileReader() {
    }

    /**
     * @return the properties of the file; empty (and logged) when the file is missing or
     *         unreadable
     */
    public static Map<String, String> readProperties(File file) {
        Map<String, String> map = new HashMap<String, String>();
        // isFile is false for a directory as well as for a missing path, so both return the empty
        // map.
        if (file == null || !file.isFile()) {
            logger.warn("Properties file not found: " + (file == null ? null : file.getAbsolutePath()));
            return map;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            logger.error("Cannot read the properties file " + file.getAbsolutePath(), e);
            // The finally block still closes the stream before this early return takes effect.
            return map;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.debug("Cannot close " + file, e);
                }
            }
        }
        // After load every key and value is a string, so stringPropertyNames covers every loaded
        // entry.
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}
