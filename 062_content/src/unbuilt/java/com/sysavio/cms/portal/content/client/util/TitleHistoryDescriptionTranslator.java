package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.title.view.I18nTitleHistoryDescRetrievable;

/**
 * <p>Title's History Description translator is used to translate and i18n title's history
 * descriptions in the title details view - Title Workflow.
 * </p>
 * 
 */
public abstract class TitleHistoryDescriptionTranslator {

    /**
     * Each translator instance holds its own bundle.
     */
    private I18nStringRetrievable bundle;

    /**
     * Translate the string defined by MessageFormat pattern.
     * 
     * @param description the pattern to be translated.
     * @return the translation string.
     */
    public abstract String translate(String description);

    /**
     * Gets an instance of I18nStringRetrievable.
     * 
     * @return the instance of I18nStringRetrievable
     */
    protected I18nStringRetrievable getResourceBundle() {
        // Created on first use, then reused for later translations by this instance.
        if (bundle == null) {
            bundle = new I18nTitleHistoryDescRetrievable();
        }
        return bundle;
    }
}
