package com.sysavio.watchpoint.pmm.title.search;

/**
 * Keys of a title search: properties of the title (toString gives the property name), the title
 * provider parameter, and the id of the default (content manager) provider.
 */
public enum TitleSearchKey {
    TITLE_ID("id"),
    TITLE_SPEC("spec"),
    TITLE_EXTERNAL_LOCATION("externalLocation"),
    TITLE_PROVIDER_ID("titleProviderId"),
    COMPLETE_METADATA("completeMetadata"),
    METADATA_NAME("name"),
    METADATA_VALUE("value"),
    DEFAULT_SYSTEM_ID("CMS");

    private final String key;

    private TitleSearchKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
