/*
 * Builds the cell once in the constructor: an outer bar, an inner fill whose CSS width is the
 * ranking as a percentage, and a label with the ranking text. No style name is returned for the
 * cell and release does nothing.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A table cell showing a match ranking (0 to 100) as a bar filled to that percentage, with the
 * number beside it.
 */
public class MetadataProgressBarWidget implements View<String> {

    private static final String STYLE = "me-ranking-bar";
    private static final String FILL_STYLE = "me-ranking-bar-fill";

    private final FlowPanel panel = new FlowPanel();

    public MetadataProgressBarWidget(String ranking) {
        int percent = 0;
        try {
            // Clamped to 0..100, for example "150" gives 100 and "-5" gives 0; text that is not a
            // number, null included, leaves 0 and an empty bar.
            percent = Math.max(0, Math.min(100, Integer.parseInt(ranking)));
        } catch (NumberFormatException e) {
            // not a number: an empty bar
        }
        SimplePanel bar = new SimplePanel();
        bar.setStyleName(STYLE);
        SimplePanel fill = new SimplePanel();
        fill.setStyleName(FILL_STYLE);
        fill.setWidth(percent + "%");
        bar.setWidget(fill);
        panel.add(bar);
        // The label shows the text as received, not the clamped value, so "150" still reads 150
        // beside a full bar.
        panel.add(new Label(ranking));
    }

    @Override
    public Widget getWidget() {
        return panel;
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public void release() {
    }
}
