package com.sysavio.metadatamanager.util;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per asset type, which file metadata fields fill which asset fields: the class-path file
 * FileFieldMapping_&lt;asset type&gt;.dat ("file xpath, asset xpath" a line).
 */
public final class FileFieldMappingReader {

	private static FileFieldMappingReader instance;

	private final Map<String, Map<String, String>> maps = new ConcurrentHashMap<String, Map<String, String>>();

	private FileFieldMappingReader() {
	}

	public static synchronized FileFieldMappingReader getInstance() {
		if (instance == null) {
			instance = new FileFieldMappingReader();
		}
		return instance;
	}

	/**
	 * @return file xpath to asset xpath for the (lower-case) asset type, or null when it has no
	 *         mapping
	 */
	public Map<String, String> getAssetFileFieldMap(String assetType) {
		Map<String, String> map = maps.get(assetType);
		if (map == null) {
			InputStream stream = FileFieldMappingReader.class.getClassLoader()
					.getResourceAsStream("FileFieldMapping_" + assetType + ".dat");
			if (stream == null) {
				return null;
			}
			map = MappingFileParser.readFieldMapping(stream);
			maps.put(assetType, map);
		}
		return map;
	}
}
