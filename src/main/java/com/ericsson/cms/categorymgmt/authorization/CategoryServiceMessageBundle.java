/*
 * Resolves localized category messages through one shared message bundle taken from the injected
 * i18n service, with all lookups scoped to the "category" group.
 */
package com.ericsson.cms.categorymgmt.authorization;

import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.commons.lang.LocaleUtils;

public class CategoryServiceMessageBundle {

	private static I18nResourceService i18nResourceService = InjectionUtil.injectInstance(
			"cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService", I18nResourceService.class);

	/**
	 * Must stay below i18nResourceService, because static initializers run in textual order and
	 * this line reads that field.
	 */
	private static MessageBundle messageBundle = i18nResourceService.getMessageBundleInstance();

	private static final String CATEGORY_GROUP = "category";

	public static String getCategoryMessage(String localeKey, String defaultValue, String locale) {
		// The locale string is converted by LocaleUtils.toLocale, for example "en_US" to English
		// (US); defaultValue is passed through to the bundle.
		return messageBundle.getMessageValue(localeKey, CATEGORY_GROUP, defaultValue, LocaleUtils.toLocale(locale));

	}

}
