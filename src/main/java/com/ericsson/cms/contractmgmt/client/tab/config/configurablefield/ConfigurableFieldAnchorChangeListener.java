/*
 * Applies history anchor changes to the configurable field table by parsing each anchor with a
 * bookmark feature.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;

/**
 * Puts the configurable field table in the state that the history anchor names.
 */
public class ConfigurableFieldAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {

    private final ConfigurableFieldListPanel panel;

    private final BookmarkFeatureImpl bookmarkFeature = new BookmarkFeatureImpl();

    public ConfigurableFieldAnchorChangeListener(ConfigurableFieldListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void anchorChanged(String anchor) {
        // Anchors that arrive before the table is initialized are dropped, not queued, so they
        // have no effect on the table.
        if (panel.getTable().isInitialized()) {
            panel.getTable().setTableAnchor(bookmarkFeature.parseAnchor(anchor));
        }
    }
}
