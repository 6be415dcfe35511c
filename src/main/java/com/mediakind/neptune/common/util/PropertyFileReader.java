package com.mediakind.neptune.common.util;

/**
 * Reads a properties file into a map of names to values: the same reader as
 * com.sysavio.neptune.util.PropertyFileReader, under the name its newer callers use.
 */
public class PropertyFileReader extends com.sysavio.neptune.util.PropertyFileReader {

    protected PropertyFileReader() {
    }
}
