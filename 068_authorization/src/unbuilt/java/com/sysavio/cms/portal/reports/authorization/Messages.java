/*
 * Serves localized message strings for the authorization reports from one resource bundle, loaded
 * once at class initialization with the locale held by the ResourceBundleLocaleModifier aspect
 * instance. A key that is missing from the bundle comes back wrapped in exclamation marks instead
 * of throwing.
 */
package com.sysavio.cms.portal.reports.authorization;

import com.sysavio.cms.portal.util.locale.ResourceBundleLocaleModifier;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.aspectj.runtime.internal.AroundClosure;

public class Messages {
	private static final String BUNDLE_NAME = "com.sysavio.cms.portal.reports.authorization.messages"; //$NON-NLS-1$

	/**
	 * Assigned once in the static block, so if loading fails there, class initialization fails and
	 * every later use of Messages errors.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE;
	static {
		String bundleName = "com.sysavio.cms.portal.reports.authorization.messages"; //$NON-NLS-1$
		ResourceBundleLocaleModifier aspectInstance = ResourceBundleLocaleModifier.aspectOf();
		// The third argument and the aspect's locale decide which bundle is loaded.
		RESOURCE_BUNDLE = getBundleAdvice(bundleName, aspectInstance, bundleName, null);
		
	}

	private Messages() {
	}

	public static String getString(String key) {

		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "title" yields "!title!", so gaps show up as text. A null key throws
			// NullPointerException, which this catch does not handle.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Uses the JVM default locale, unlike the aspect-driven load in the static initializer.
	 */
	private static final ResourceBundle getBundle(String baseName) {
		return ResourceBundle.getBundle(baseName);
	} 
	// Loads the bundle using the locale held by the locale modifier aspect
	private static final ResourceBundle getBundleAdvice(String baseName, ResourceBundleLocaleModifier aspectInstance, String bundleName, AroundClosure aroundClosure) {
		return ResourceBundle.getBundle(bundleName, (ResourceBundleLocaleModifier.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$locale(aspectInstance)));
	} 
}
