/*
 * Resolves localized strings for the reports authorization module from one resource bundle, loaded
 * once at class initialization with the locale that ResourceBundleLocaleModifier holds at that
 * moment. A lookup for a missing key returns the key wrapped in exclamation marks instead of
 * throwing.
 */
package com.sysavio.cms.portal.reports.authorization;

import com.sysavio.cms.portal.util.locale.ResourceBundleLocaleModifier;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.aspectj.runtime.internal.AroundClosure;

public class Messages {

	private Messages() {
		/* intentionally private */
	}
	
	private static final String BUNDLE_NAME = "com.sysavio.cms.portal.reports.authorization.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE;
	
	static {		
		// Runs once per class load, so the locale read here stays fixed for the life of the bundle
		// and later locale changes are not seen.
		RESOURCE_BUNDLE = getBundleWithLocale(BUNDLE_NAME, ResourceBundleLocaleModifier.aspectOf(), BUNDLE_NAME, null);
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a visible marker, e.g. key "Foo" returns "!Foo!".
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		} 
	}
	
	private static final ResourceBundle getBundle(String bundleName) {
		return ResourceBundle.getBundle(bundleName);
	}
	
	/*
	 * Loads the bundle with the locale held by the locale modifier aspect.
	 */
	private static final ResourceBundle getBundleWithLocale(String bundleName, ResourceBundleLocaleModifier aspect, String baseName, AroundClosure aroundClosure) {
		// Reads the locale field of the given aspect instance through its static accessor, then
		// loads baseName for that locale.
		return ResourceBundle.getBundle(baseName,
				ResourceBundleLocaleModifier.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$locale(aspect));
	}
	
}
