package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

/**
 * Tells a table that one of its features has changed its state (another page, another sort), so
 * that the table reloads its records.
 */
public class FeatureEvent {

    private final boolean anchorChangeRequired;

    public FeatureEvent(boolean anchorChangeRequired) {
        this.anchorChangeRequired = anchorChangeRequired;
    }

    /**
     * @return whether the table's anchor changes with the new state
     */
    public boolean isAnchorChangeRequired() {
        return anchorChangeRequired;
    }
}
