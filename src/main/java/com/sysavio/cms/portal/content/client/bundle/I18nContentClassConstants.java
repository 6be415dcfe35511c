/*
 * Gives each content class label its user-customized text, falling back to the compiled default.
 * Each getter first reads the default from ContentClassConstants, then asks UILocalizedMessageUtil
 * for the same key in the bundle given to the constructor.
 */
package com.sysavio.cms.portal.content.client.bundle;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Localized content class constants: each text comes from {@link ContentClassConstants} unless
 * the user has customized it in the given message group.
 */
public class I18nContentClassConstants {

	private ContentClassConstants constants = (ContentClassConstants) GWT.create(ContentClassConstants.class);
	private UILocalizedMessageUtil messageUtil;

	/**
	 * The bundle name picks the message group searched by every getter of this instance.
	 */
	public I18nContentClassConstants(String bundleName) {
		this.messageUtil = new UILocalizedMessageUtil(bundleName);
	}

	public String contains() {
		String defVal = constants.contains();
		// The lookup key must match the ContentClassConstants method name, as it does in every
		// getter here, or the customized text is never found.
		return messageUtil.getMessage("contains", defVal);
	}

	public String oneToMany() {
		String defVal = constants.oneToMany();
		return messageUtil.getMessage("oneToMany", defVal);
	}

	public String manyToMany() {
		String defVal = constants.manyToMany();
		return messageUtil.getMessage("manyToMany", defVal);
	}

	public String labelDisplayName() {
		String defVal = constants.labelDisplayName();
		return messageUtil.getMessage("labelDisplayName", defVal);
	}

	public String labelAllowedContentClasses() {
		String defVal = constants.labelAllowedContentClasses();
		return messageUtil.getMessage("labelAllowedContentClasses", defVal);
	}

	public String labelRelationship() {
		String defVal = constants.labelRelationship();
		return messageUtil.getMessage("labelRelationship", defVal);
	}
}
