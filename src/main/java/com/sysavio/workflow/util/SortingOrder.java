package com.sysavio.workflow.util;

/**
 * Direction of a sort.
 */
public enum SortingOrder {
    ASCENDING, DESCENDING
}
