package com.ericsson.cms.search;

import com.sysavio.workflow.driver.search.SearchType;

/**
 * The partner fields a partner search can filter on, with the partner property each stands for.
 */
public enum PartnerSearchColumn {

    LOOKUPKEY("lookupKey", SearchType.STRING),
    NAME("name", SearchType.STRING),
    PROVIDERID("providerId", SearchType.STRING);

    private final String entityField;
    private final SearchType type;

    PartnerSearchColumn(String entityField, SearchType type) {
        this.entityField = entityField;
        this.type = type;
    }

    public String getEntityField() {
        return entityField;
    }

    public SearchType getType() {
        return type;
    }

    /** The column named by its property (e.g. "lookupKey") or its own name, ignoring case; else null. */
    public static PartnerSearchColumn parse(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        for (PartnerSearchColumn column : values()) {
            if (column.entityField.equalsIgnoreCase(trimmed) || column.name().equalsIgnoreCase(trimmed)) {
                return column;
            }
        }
        return null;
    }
}
