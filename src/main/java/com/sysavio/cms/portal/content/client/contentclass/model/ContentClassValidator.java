package com.sysavio.cms.portal.content.client.contentclass.model;

import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeCodeValidator;

/**
 * Checks of the default values entered for content class fields.
 */
public final class ContentClassValidator {

	private ContentClassValidator() {
	}

	/**
	 * Whether the value is a time code in SMPTE (HH:mm:ss:ff) or NPT (seconds) form
	 */
	public static boolean isTimeCodeValid(String timeCode) {
		return TimeCodeValidator.getInstance().validate(timeCode);
	}
}
