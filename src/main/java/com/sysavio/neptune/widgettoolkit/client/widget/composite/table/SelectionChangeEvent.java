/*
 * Carries the object that reported the change and the records checked at that time; a null list is
 * stored as an empty one, so getSelectedRecords never returns null.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells that the user has checked or unchecked rows of a table.
 */
public class SelectionChangeEvent<K, R extends Record<K>> {

    private final Object source;

    private final List<R> selectedRecords;

    public SelectionChangeEvent(Object source, List<R> selectedRecords) {
        this.source = source;
        this.selectedRecords = (selectedRecords == null) ? new ArrayList<R>() : selectedRecords;
    }

    public Object getSource() {
        return source;
    }

    public List<R> getSelectedRecords() {
        return selectedRecords;
    }
}
