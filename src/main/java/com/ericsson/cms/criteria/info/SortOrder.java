package com.ericsson.cms.criteria.info;

/**
 * Direction of a sort.
 */
public enum SortOrder {
    ASCENDING, DESCENDING;

    /**
     * The order named by the text, ignoring case; "asc" and "desc" stand for the two orders.
     */
    public static SortOrder lookup(String order) throws InvalidSortException {
        if (order != null) {
            String text = order.trim();
            for (SortOrder each : values()) {
                if (each.name().equalsIgnoreCase(text)) {
                    return each;
                }
            }
            if ("asc".equalsIgnoreCase(text)) {
                return ASCENDING;
            }
            if ("desc".equalsIgnoreCase(text)) {
                return DESCENDING;
            }
        }
        throw new InvalidSortException("Invalid sort order: " + order);
    }
}
