package com.ericsson.cms.categorymgmt.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.util.Map;

/**
 * Reads the category manager's settings (group com.ericsson.cms.category).
 */
public class CategoryConfigurationProvider {

    private static final String CATEGORY_SETTINGS_GROUP = "com.ericsson.cms.category"; //$NON-NLS-1$
    private static final String AUTO_CATEGORY_CREATION = "allow_auto_category_creation"; //$NON-NLS-1$

    private final IConfigurationService configurationService;

    public CategoryConfigurationProvider(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * @return true only when the setting allow_auto_category_creation is "true" (any case)
     */
    public boolean allowAutoCategoryCreation() {
        Map<String, String> settings = configurationService.getProperties(CATEGORY_SETTINGS_GROUP);
        return settings != null && Boolean.parseBoolean(settings.get(AUTO_CATEGORY_CREATION));
    }
}
