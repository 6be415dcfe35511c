package com.sysavio.watchpoint.pmm.job.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the job scheduler, read once from ${com.sysavio.cms.product.dir}/conf/pmm/job.properties.
 */
public final class JobProperties {

	/** "false" turns off running the missed runs of jobs. */
	public static final String RECOVER_ALL_JOBS = "recoverAllJobs";

	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	private static final Logger logger = Logger.getLogger(JobProperties.class);

	private static Properties properties;

	private JobProperties() {
	}

	/**
	 * @return the setting, or null when it or the file is missing.
	 */
	public static synchronized String getProperty(String name) {
		if (properties == null) {
			properties = new Properties();
			File file = new File(System.getProperty(PRODUCT_DIR) + File.separator + "conf" + File.separator + "pmm"
					+ File.separator + "job.properties");
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					properties.load(in);
				} catch (Exception e) {
					logger.warn("Failed to read " + file, e);
				}
			}
		}
		return properties.getProperty(name);
	}
}
