package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;

/**
 * Joins a feature to a table: it draws the feature's controls, keeps its part of the anchor and
 * tells the table when the feature's state changes.
 *
 * @param <F> the type of the feature
 */
public abstract class FeatureHandler<F> {

    private final F feature;

    protected FeatureHandler(F feature) {
        this.feature = feature;
    }

    public F getFeature() {
        return feature;
    }

    /**
     * Called once the table's data provider is ready.
     */
    public abstract void initialize();

    /**
     * @return the feature's tokens of the table anchor, or null for none
     */
    public abstract Map<String, String> getAnchorTokens();

    /**
     * Puts the feature in the state that the anchor holds.
     */
    public abstract void setAnchor(TableAnchor anchor);

    /**
     * Called after the table's records have been reloaded.
     */
    public abstract void refresh();

    /**
     * Puts the feature back in its first state.
     */
    public abstract void reset();
}
