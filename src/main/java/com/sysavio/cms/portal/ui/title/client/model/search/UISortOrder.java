/*
 * Parses a sort direction from its exact constant name; null gives DESCENDING, and any other
 * unmatched string makes valueOf throw.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

public enum UISortOrder {
    
    ASCENDING,
    DESCENDING;
    
    public static UISortOrder getSortOrder(String sortOrder) {
        UISortOrder so = null;
        if (sortOrder != null)
            so = UISortOrder.valueOf(sortOrder);
        else
            so = DESCENDING;
        return so;
    }
}
