package com.ericsson.cms.me.client.i18n;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

/**
 * MessageBundleUtil is used to return localized string labels for a specified property group.
 * 
 */

public class MEMessageBundleUtil {
	
	/**
     * Metadata Component property file group
     */
    public static final String ME_PROPERTY_GROUP = "me";
    
    /**
     * MessageBundle instance
     */
    private static MessageBundle messageBundle = MessageBundleFactory.getMessageBundle();
	
    /**
	 * Returns Localized Label
	 *
	 * @param localeKey a key to locale
	 * @param defaultValue a default value if locale key is not available
	 * @return Localized Label value
	 */
	public static String getMELocalizedLabel(String localeKey, String defaultValue) {
		// Every label in this component is read from the "me" group. defaultValue is returned when
		// that group has no entry for the key. The bundle is fetched once when the class loads and
		// is shared by all calls.
		return messageBundle.getMessageValue(localeKey, ME_PROPERTY_GROUP, defaultValue);
	}
	
    /**
	 * Returns Localized Label
	 *
	 * @param localeKey a key to locale
	 * @param defaultValue a default value if locale key is not available
	 * @param arguments arguments required to localized label
	 * 
	 * @return Localized Label value
	 */ 
	public static String getMELocalizedLabel(String localeKey, String defaultValue, Object... arguments) {
		// Calls with no extra arguments bind to the two-argument overload above, because Java
		// prefers a fixed-arity match. This path is taken only when at least one argument is
		// given.
		return messageBundle.getMessageValue(localeKey, ME_PROPERTY_GROUP, defaultValue, "", arguments);
	}
	
}
