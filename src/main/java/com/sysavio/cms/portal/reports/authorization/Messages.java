/*
 * Looks up display text by key in one resource bundle, which is loaded once when the class
 * initializes. A key absent from the bundle comes back marked rather than throwing.
 */
package com.sysavio.cms.portal.reports.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.sysavio.cms.portal.reports.authorization.messages"; //$NON-NLS-1$

	// The bundle locale is applied by the ResourceBundleLocaleModifier aspect
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key Foo yields !Foo!, so untranslated text stays visible.
			return '!' + key + '!';
		}
	}
}
