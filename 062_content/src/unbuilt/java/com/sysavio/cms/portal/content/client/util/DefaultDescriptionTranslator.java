package com.sysavio.cms.portal.content.client.util;

/**
 * <p>Translators of Title History Description should return description without any changes
 * in case title action is not one of {@link ProgressItemActionValueEnum} action values.</p>
 * 
 */
public class DefaultDescriptionTranslator extends TitleHistoryDescriptionTranslator {

    /**
     * Returns the description as given, null included, for actions without a dedicated translator.
     */
    @Override
    public String translate(String description) {
        return description;
    }

}
