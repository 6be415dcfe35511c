/*
 * Decides whether the PMM product is licensed by decrypting the licensekey.lic file from the
 * workflow configuration folder and reading the PMMLicense entry from the XML properties inside
 * it.
 */
package com.sysavio.cms.content_trafficking.authorization.licensing;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class LicenseManager {

	private static final String WORKFLOW_DIR = "workflow";
	private static final String ENCRYPTED_FILE_NAME = "licensekey.lic";
	public static String PMM_LICENSE = "PMMLicense";
	private static final String PASSWORD = "LICENSE_PASSWORD_PLACEHOLDER";
	
	/**
	 * Returns a new instance on every call, so no state is kept between license checks.
	 */
	public static LicenseManager getInstance() {
		LicenseManager licManager = new LicenseManager();
		return licManager;
	}
	
	private LicenseManager() {
		
	}
	
	public boolean isLicensed() throws InvalidLicenseException {

		IConfigurationService configReaderService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File file = configReaderService.getFile(WORKFLOW_DIR, ENCRYPTED_FILE_NAME);
		
		// A missing license file is reported as an error, not as an unlicensed result.
		if (file == null) {
			throw new InvalidLicenseException("License file not found");
		}
	
		String encrLicenseFilePath = file.getAbsolutePath();
		EncryptionUtil encUtil = new EncryptionUtil();
		// Errors while opening or decrypting the file surface as a RuntimeException from
		// EncryptionUtil and are not converted to InvalidLicenseException.
		InputStream cis = encUtil.getEncryptedInputStream(PASSWORD, encrLicenseFilePath);
		
		Properties prop = new Properties();
		try {
			prop.loadFromXML(cis);
		} catch (Exception e) {
			throw new InvalidLicenseException("Could not read properties from the encrypted input stream", e);
		}
		
		String value = prop.getProperty(PMM_LICENSE);
		/**
		 * Assumption: If this value is not specified in the encrypted file,
		 * then we assume that the PMM product is licensed
		 */
		if (value != null && !value.trim().isEmpty()) {
			// parseBoolean ignores case and treats anything other than true as false; for example,
			// "TRUE" gives true and "yes" gives false.
			return Boolean.parseBoolean(value.trim());
		}
		
		return true;		
	}
	
}
