package com.sysavio.cms.contentmgmt.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The display names of the modules and permissions this package publishes.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.sysavio.cms.contentmgmt.authorization.messages"; //$NON-NLS-1$

	// The bundle locale is applied by the ResourceBundleLocaleModifier aspect
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
