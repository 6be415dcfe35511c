/*
 * Gives feature handlers the table's package-private operations, such as feature events, record
 * lookup by widget and detail views, by passing each call unchanged to the wrapped table. Table
 * creates one and hands it to every feature handler it builds.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * What the feature handlers may do with a table, beside its public methods.
 */
public class InternalTable<K, R extends Record<K>> {

    private final Table<K, R> table;

    public InternalTable(Table<K, R> table) {
        this.table = table;
    }

    /**
     * The table reloads the list if it is shown, then tells the anchor change handlers when the
     * event asks for it.
     */
    public void handleFeatureEvent(FeatureEvent event) {
        table.handleFeatureEvent(event);
    }

    public List<Column<?, R>> getColumns() {
        return table.getColumns();
    }

    public List<Widget> getWidgetsForColumn(Column<?, R> column) {
        return table.getWidgetsForColumn(column);
    }

    /**
     * Looks the record up in the rows now loaded, not through the data provider.
     */
    public R getRecordForWidget(Widget widget) {
        return table.getRecordForWidget(widget);
    }

    /**
     * Asks the data provider directly, so the record need not be on the current page.
     */
    public void getRecordForKey(K key, AsyncCallback<R> callback) {
        table.getRecordForKey(key, callback);
    }

    public List<R> getSelectedRecords() {
        return table.getSelectedRecords();
    }

    public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column) {
        return table.getHeaderWidgetForColumn(column);
    }

    public Label getHeaderWidgetLabelForColumn(Column<?, R> column) {
        return table.getHeaderWidgetLabelForColumn(column);
    }

    public SimpleContainer getPaginationPanel() {
        return table.getPaginationPanel();
    }

    public HorizontalContainer getActionContainer() {
        return table.getActionContainer();
    }

    public void showListView() {
        table.showListView();
    }

    /**
     * The view replaces whatever the table shows under the given name, then every view change
     * handler gets the event.
     */
    public void showDetailView(Widget view, String viewName, TableDetailViewEvent<K, R> event) {
        table.showDetailView(view, viewName, event);
    }

    public String getViewName() {
        return table.getViewName();
    }

    /**
     * Throws if the table is not yet initialized.
     */
    public void refresh() {
        table.refresh();
    }

    /**
     * Builds the anchor from the view name and every feature's tokens and sends it to each anchor
     * change handler.
     */
    public void updateAnchor() {
        table.updateAnchor();
    }

    public void addAnchorChangeHandler(TableAnchorChangeHandler handler) {
        table.addAnchorChangeHandler(handler);
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return table.getAnchorChangeNotifier();
    }
}
