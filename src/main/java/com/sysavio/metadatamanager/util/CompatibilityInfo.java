package com.sysavio.metadatamanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Versions of the stored formats that this installation must stay compatible with, read from the
 * class-path file metadatamanager-compatibility.properties (key ttvBinderVersion: the TTV document
 * layout that Binder writes).
 */
public final class CompatibilityInfo {

	private static final String FILE = "metadatamanager-compatibility.properties";

	private static CompatibilityInfo instance;

	private final Properties properties = new Properties();

	private CompatibilityInfo() {
		InputStream stream = CompatibilityInfo.class.getClassLoader().getResourceAsStream(FILE);
		if (stream == null) {
			throw new IllegalStateException("Missing class-path file " + FILE);
		}
		try {
			properties.load(stream);
			stream.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + FILE, e);
		}
	}

	public static synchronized CompatibilityInfo getInstance() {
		if (instance == null) {
			instance = new CompatibilityInfo();
		}
		return instance;
	}

	public String getTtvBinderVersion() {
		return properties.getProperty("ttvBinderVersion");
	}
}
