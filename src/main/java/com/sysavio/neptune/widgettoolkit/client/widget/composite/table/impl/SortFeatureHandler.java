/*
 * Connects a SortFeature to a table's column headers. initialize styles the header label of each
 * sortable column and gives it a click handler, and refresh marks the sort column's label as
 * ascending or descending. A click picks the new order, sets it on the feature, redraws, and sends
 * the table a FeatureEvent asking for an anchor change. The sort column's name and the order's
 * enum name go into the anchor, and setAnchor restores them only for a column that is among the
 * sortable ones.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

/**
 * Makes the headers of the sortable columns clickable: a click on the sort column turns the
 * order round, a click on another column sorts by it, ascending.
 */
public class SortFeatureHandler<K, R extends Record<K>> extends FeatureHandler<SortFeature<K, R>> {

    public static final String SORT_COLUMN_TOKEN = "sortColumn";

    public static final String SORT_ORDER_TOKEN = "sortOrder";

    private static final String SORTABLE_STYLE = "table-header-sortable-text";

    private static final String ASCENDING_STYLE = "table-header-sorted-ascending";

    private static final String DESCENDING_STYLE = "table-header-sorted-descending";

    private final InternalTable<K, R> table;

    public SortFeatureHandler(InternalTable<K, R> table, SortFeature<K, R> sortFeature) {
        super(sortFeature);
        this.table = table;
    }

    @Override
    public void initialize() {
        for (final Column<?, R> column : getFeature().getSortableColumns()) {
            Label label = table.getHeaderWidgetLabelForColumn(column);
            // A column whose header has no label is neither made clickable nor marked.
            if (label == null) {
                continue;
            }
            // This one-argument setStyleName replaces the label's style names with the sortable
            // one; refresh then only adds or removes the direction styles.
            label.setStyleName(SORTABLE_STYLE);
            label.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    sortBy(column);
                }
            });
        }
        refresh();
    }

    private void sortBy(Column<?, R> column) {
        SortFeature<K, R> feature = getFeature();
        SortOrder order = SortOrder.ASCENDING;
        // Columns are compared by identity. A second click on the ascending sort column gives
        // descending; every other case, including a click on the descending sort column, gives
        // ascending.
        if (column == feature.getSortColumn() && feature.isAscending()) {
            order = SortOrder.DESCENDING;
        }
        feature.setSort(column, order);
        refresh();
        // The feature is set and the headers are redrawn before the table hears of the change.
        table.handleFeatureEvent(new FeatureEvent(true));
    }

    @Override
    public Map<String, String> getAnchorTokens() {
        Map<String, String> tokens = new HashMap<String, String>();
        String name = getFeature().getSortColumnName();
        // With no sort column, no sort tokens are written at all; with one, the order is written
        // as its enum name, which setAnchor reads back with valueOf.
        if (name != null) {
            tokens.put(SORT_COLUMN_TOKEN, name);
            tokens.put(SORT_ORDER_TOKEN, getFeature().getSortOrder().name());
        }
        return tokens;
    }

    @Override
    public void setAnchor(TableAnchor anchor) {
        String name = anchor.getTokens().get(SORT_COLUMN_TOKEN);
        if (name == null) {
            return;
        }
        // The first sortable column with a matching name wins; a name that matches none leaves the
        // sort unchanged.
        for (Column<?, R> column : getFeature().getSortableColumns()) {
            if (name.equals(column.getName())) {
                SortOrder order = SortOrder.ASCENDING;
                try {
                    String orderName = anchor.getTokens().get(SORT_ORDER_TOKEN);
                    if (orderName != null) {
                        // valueOf needs the exact constant name, so an order spelled in lower
                        // case, for example, falls to the catch and sorts ascending.
                        order = SortOrder.valueOf(orderName);
                    }
                } catch (IllegalArgumentException e) {
                    // an unknown order in the anchor sorts ascending
                }
                getFeature().setSort(column, order);
                break;
            }
        }
        // Redraws even when no column matched, and sends no FeatureEvent.
        refresh();
    }

    @Override
    public void refresh() {
        for (Column<?, R> column : getFeature().getSortableColumns()) {
            Label label = table.getHeaderWidgetLabelForColumn(column);
            if (label == null) {
                continue;
            }
            boolean sorted = column == getFeature().getSortColumn();
            // Both direction styles are set on every sortable label each time, so a label whose
            // column lost the sort also loses its mark.
            label.setStyleName(ASCENDING_STYLE, sorted && getFeature().isAscending());
            label.setStyleName(DESCENDING_STYLE, sorted && !getFeature().isAscending());
        }
    }

    @Override
    public void reset() {
        // Back to the feature's default column and order, then the headers are redrawn; the table
        // is not told from here.
        getFeature().reset();
        refresh();
    }
}
