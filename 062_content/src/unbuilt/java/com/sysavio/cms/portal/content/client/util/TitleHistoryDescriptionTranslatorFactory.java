package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.title.view.history.ProgressItemActionValueEnum;

/**
 * Simple Title History Description Translator Factory
 * 
 */
public class TitleHistoryDescriptionTranslatorFactory {

	private TitleHistoryDescriptionTranslatorFactory() {
		//nothing go here
	}
	
	/**
	 * Gets a Title History Description Translator bases on it's action value.
	 * @param action the indicating the action of description.
	 * @return a description translator for the title history item. 
	 */
	public static TitleHistoryDescriptionTranslator getTranslator(String action) {
		//In order to use the static method of parse of the enum pass parameter of string "action" 
		ProgressItemActionValueEnum actionEnum = ProgressItemActionValueEnum.parse(action);
		// An action that parse does not recognize gets the pass-through translator.
		if (actionEnum == null) {
			return new DefaultDescriptionTranslator();
		} else {
			return getTranslatorInstance(actionEnum);
		}
	}
	
	/**
	 * Returns a new translator on every call. Enum values without a case here fall back to the
	 * pass-through translator.
	 */
	private static TitleHistoryDescriptionTranslator getTranslatorInstance(ProgressItemActionValueEnum actionEnum) {
		switch (actionEnum) {
		case VALIDATION_FAILURE:
			return new ValidationFailedDescriptionTranslator();
		case NORMALIZED:
			return new NormalizationDescriptionTranslator();
		case TARGETED:
			return new TargetedDescriptionTranslator();
		case DISTRIBUTED:
			return new DistributionDescriptionTranslator();
		default:
			return new DefaultDescriptionTranslator();
		}
	}
}
