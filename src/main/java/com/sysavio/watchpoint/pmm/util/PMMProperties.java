/*
 * Loads pmm.properties once from the conf/pmm folder under the product directory, and caches it as
 * a single process-wide Properties.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PMMProperties extends Properties {

	private static final long serialVersionUID = -8189933609849022702L;
	
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";
	private static final String CONFIG_FILE = "pmm.properties";

	private static PMMProperties _instance;
	
	private PMMProperties() {
	}
	
	public static synchronized PMMProperties getInstance() throws FileNotFoundException, IOException {
		if (_instance == null) {
			PMMProperties props = new PMMProperties();
			// If the system property is unset, the path starts with the text "null", so the file
			// open fails.
			String confDir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
			String fileName = confDir + File.separator + PMM_CONFIG_DIR + File.separator + CONFIG_FILE;
			FileInputStream in = new FileInputStream(new File(fileName));
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// Set only after a successful load, so a failed read leaves it null and the next call
			// tries again.
			_instance = props;
		}
		return _instance;
	}
}
