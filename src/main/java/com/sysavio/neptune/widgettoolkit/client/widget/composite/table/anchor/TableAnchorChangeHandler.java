/*
 * Receives events telling that a table's anchor state has changed.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

public interface TableAnchorChangeHandler {

    void onAnchorChange(TableAnchorChangeEvent event);
}
