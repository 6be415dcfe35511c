/*
 * The two directions in which a column can be sorted.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public enum SortOrder {
    ASCENDING, DESCENDING
}
