package com.sysavio.cms.portal.util.locale;

import java.util.Locale;
import java.util.ResourceBundle;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.SuppressAjWarnings;

/**
 * Loads the message bundles of the Messages classes with the locale this aspect holds, the
 * server's default locale when the aspect starts, rather than whatever default locale the virtual
 * machine has when each bundle is first read.
 */
@Aspect
public class ResourceBundleLocaleModifier
{
	private Locale locale = Locale.getDefault();

	@SuppressAjWarnings("adviceDidNotMatch")
	@Around(value = "call(java.util.ResourceBundle java.util.ResourceBundle.getBundle(String)) && args(baseName) "
		+ "&& within(com.sysavio..Messages)", argNames = "baseName")
	public ResourceBundle getBundleWithLocale(String baseName)
	{
		return ResourceBundle.getBundle(baseName, getLocale(this));
	}

	private static Locale getLocale(ResourceBundleLocaleModifier aspect)
	{
		return aspect.locale;
	}

	/**
	 * The locale accessor that classes woven by an earlier build call (with aspectOf()).
	 */
	public static Locale ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$locale(
		ResourceBundleLocaleModifier aspect)
	{
		return getLocale(aspect);
	}
}
