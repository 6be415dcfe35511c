/*
 * Loads the alias map once, on the first getInstance call, and then keeps it. getInstance is
 * synchronized, so concurrent first calls still create only one reader.
 */
package com.sysavio.metadatamanager.util;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Field aliases of the class-path file FieldAliasMapping.dat ("alias, ECMF xpath" a line); no file
 * means no aliases.
 */
public final class FieldAliasMappingReader {

	private static final String MAPPING_FILE = "FieldAliasMapping.dat";

	private static FieldAliasMappingReader instance;

	private final Map<String, String> aliasMap;

	private FieldAliasMappingReader() {
		InputStream stream = FieldAliasMappingReader.class.getClassLoader().getResourceAsStream(MAPPING_FILE);
		// A missing file gives an empty, unmodifiable map rather than null, so lookups need no
		// null check.
		aliasMap = stream == null ? Collections.<String, String> emptyMap() : MappingFileParser.readFieldMapping(stream);
	}

	public static synchronized FieldAliasMappingReader getInstance() {
		if (instance == null) {
			instance = new FieldAliasMappingReader();
		}
		return instance;
	}

	/**
	 * Returns the same map instance on every call.
	 */
	public Map<String, String> getAliasMap() {
		return aliasMap;
	}
}
