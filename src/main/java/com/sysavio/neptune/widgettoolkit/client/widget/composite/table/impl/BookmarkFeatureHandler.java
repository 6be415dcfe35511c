package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;

/**
 * Passes every change of the table's anchor, as text, to the table's anchor change notifier (the
 * menu entry that shows the table), which puts it in the browser history.
 */
public class BookmarkFeatureHandler extends FeatureHandler<BookmarkFeature> {

    private final InternalTable<?, ?> table;

    public BookmarkFeatureHandler(InternalTable<?, ?> table, BookmarkFeature feature) {
        super(feature);
        this.table = table;
    }

    @Override
    public void initialize() {
        table.addAnchorChangeHandler(new TableAnchorChangeHandler() {
            public void onAnchorChange(TableAnchorChangeEvent event) {
                WidgetMenuItem.AnchorChangeListener notifier = table.getAnchorChangeNotifier();
                if (notifier != null) {
                    notifier.anchorChanged(getFeature().buildAnchor(event.getAnchor()));
                }
            }
        });
    }

    @Override
    public Map<String, String> getAnchorTokens() {
        return null;
    }

    @Override
    public void setAnchor(TableAnchor anchor) {
        // the anchor's tokens belong to the other features
    }

    @Override
    public void refresh() {
        // nothing is drawn
    }

    @Override
    public void reset() {
        // nothing is kept
    }
}
