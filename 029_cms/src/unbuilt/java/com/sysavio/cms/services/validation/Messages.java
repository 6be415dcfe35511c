/*
 * Provides lookup of validation message texts by key from one resource bundle, which is loaded
 * once when the class initializes and then shared by every call; a missing key yields a visibly
 * marked placeholder instead of an exception.
 */
package com.sysavio.cms.services.validation;

import com.sysavio.cms.portal.util.locale.ResourceBundleLocaleModifier;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * An accessor for the validation messages resource bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.sysavio.cms.services.validation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		// The bundle is chosen with the locale held by the locale modifier aspect, not the JVM
		// default locale, so it is fixed at class-load time for the rest of the class's life.
		RESOURCE_BUNDLE = getBundleWithLocale(
				"com.sysavio.cms.services.validation.messages",
				ResourceBundleLocaleModifier.aspectOf(), BUNDLE_NAME,
				null);
	}

	private Messages() {
	}

	public static String getMessage(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so key "name.required" yields
			// "!name.required!".
			return '!' + key + '!';
		}
	}

	private final static ResourceBundle getBundle(final String bundleName) {
		return ResourceBundle.getBundle(bundleName);
	}

	/**
	 * Loads the bundle with the locale held by the locale modifier aspect.
	 */
	private static final ResourceBundle getBundleWithLocale(
			final String bundleName,
			final ResourceBundleLocaleModifier aspectOf,
			final String bundleNameX, final AroundClosure ajc$aroundClosure) {
		return ResourceBundle
				.getBundle(
						bundleNameX,
						com.sysavio.cms.portal.util.locale.ResourceBundleLocaleModifier
								.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$locale(aspectOf));
	}
}
