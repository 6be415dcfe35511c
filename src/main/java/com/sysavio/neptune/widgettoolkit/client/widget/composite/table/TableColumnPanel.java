/*
 * Keeps a FlexTable and, beside it, lists and maps that tie each data row to its record, check
 * box, cell widgets and views. initializeColumns draws row 0, and updateRecords rebuilds the data
 * rows through clearRecords and then addRecordRow for each record. Each data row has, in order, an
 * optional expand toggle cell, an optional check box cell and one cell per visible column. Call
 * initializeColumns before updateRecords, because rows draw cells only for the columns already in
 * visibleColumns. Check box clicks recompute the header box and pass the current selection to
 * every selection change handler.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingDataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * The grid of a table: a header row (with a check box that checks every row, when the provider
 * enables check boxes) and one row a record, each cell the view of its column. With an expanding
 * provider, a row that has children opens to show them below it.
 */
class TableColumnPanel<K, R extends Record<K>> extends Composite {

    private final DataProvider<K, R> dataProvider;

    /**
     * May be null; then no toggle column is drawn and each row's first cell is its check box or
     * first column.
     */
    private final ExpandingDataProvider<R, ?, ?> expandingProvider;

    private final FlexTable grid = new FlexTable();

    /**
     * Holds the records in the order updateRecords got them; it matches the grid's rows only while
     * no child row is open, since an open child row takes a grid row of its own.
     */
    private final List<R> records = new ArrayList<R>();

    private final CheckBox<R> headerRowCheckBox = new CheckBox<R>();

    /**
     * Holds one box per data row, in row order, and only when the provider enables check boxes;
     * the selection and the header box are both computed from this list.
     */
    private final List<CheckBox<R>> dataRowsCheckBoxes = new ArrayList<CheckBox<R>>();

    private final List<Column<?, R>> visibleColumns = new ArrayList<Column<?, R>>();

    /**
     * Holds the widgets of each column, one per data row, in row order.
     */
    private final Map<Column<?, R>, List<Widget>> columnWidgets = new HashMap<Column<?, R>, List<Widget>>();

    private final Map<Widget, R> widgetRecords = new HashMap<Widget, R>();

    /**
     * Holds the views of every data cell, so that clearRecords can release them.
     */
    private final List<View<?>> views = new ArrayList<View<?>>();

    /**
     * Keyed by the toggle button of an open row; holds the views of its child table, released when
     * the row closes or the grid is cleared.
     */
    private final Map<Widget, List<View<?>>> childViews = new HashMap<Widget, List<View<?>>>();

    /**
     * The header box outlives every redraw of the header, so this flag adds its click handler only
     * once; without it a single click would run the handler once per redraw.
     */
    private boolean headerRowCheckBoxHandled;

    private final Map<Column<?, R>, Label> headerLabels = new HashMap<Column<?, R>, Label>();

    private final Map<Column<?, R>, HorizontalPanel> headerPanels = new HashMap<Column<?, R>, HorizontalPanel>();

    private final Map<Column<?, R>, SimplePanel> filterPanels = new HashMap<Column<?, R>, SimplePanel>();

    private final List<SelectionChangeHandler<K, R>> selectionChangeHandlers = new ArrayList<SelectionChangeHandler<K, R>>();

    /**
     * Passed unchanged as the source of every SelectionChangeEvent.
     */
    private final Object source;

    TableColumnPanel(Object source, DataProvider<K, R> dataProvider, ExpandingDataProvider<R, ?, ?> expandingProvider) {
        this.source = source;
        this.dataProvider = dataProvider;
        this.expandingProvider = expandingProvider;
        initWidget(grid);
        setStylePrimaryName("nwt-TableColumnPanel");
    }

    /**
     * Draws the header row from the provider's columns; called once the provider is ready, or
     * sooner when a caller asks for a header widget. A header already drawn for the same columns
     * stays as it is.
     */
    void initializeColumns() {
        // List.equals compares the columns element by element and in order. A provider with no
        // columns leaves headerPanels empty, so the header is drawn again on every call.
        if (!headerPanels.isEmpty() && visibleColumns.equals(dataProvider.getColumns())) {
            return;
        }
        // Clears the whole grid, data rows included, before row 0 is rebuilt.
        grid.removeAllRows();
        visibleColumns.clear();
        headerLabels.clear();
        headerPanels.clear();
        filterPanels.clear();
        grid.getRowFormatter().setStyleName(0, "table-header-row");
        int col = 0;
        if (expandingProvider != null) {
            // An empty cell above the toggle column keeps the header cells aligned with the data
            // cells.
            grid.setText(0, col++, "");
        }
        if (dataProvider.isCheckboxEnabled()) {
            headerRowCheckBox.setStyleName("nwt-TableColumnPanel-dataCell-checkbox");
            if (!headerRowCheckBoxHandled) {
                headerRowCheckBoxHandled = true;
                headerRowCheckBox.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        boolean checked = headerRowCheckBox.getValue();
                        // Only enabled boxes follow the header box; a disabled box keeps its
                        // value, so its row stays as it was. Handlers are told once, after every
                        // box is set.
                        for (CheckBox<R> box : dataRowsCheckBoxes) {
                            if (box.isEnabled()) {
                                box.setValue(checked);
                            }
                        }
                        notifySelectionChangeHandlers();
                    }
                });
            }
            grid.setWidget(0, col++, headerRowCheckBox);
        }
        List<Column<?, R>> columns = dataProvider.getColumns();
        // With null columns the header has only the toggle and check box cells, and visibleColumns
        // stays empty.
        if (columns != null) {
            for (Column<?, R> column : columns) {
                visibleColumns.add(column);
                HorizontalPanel headerPanel = new HorizontalPanel();
                headerPanel.setSpacing(3);
                headerPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
                Label headerLabel = new Label(column.getDisplayName());
                headerLabel.setStyleName("table-header-nonSortable-text");
                headerPanel.add(headerLabel);
                SimplePanel filterPanel = new SimplePanel();
                headerPanel.add(filterPanel);
                if (column.getColumnWidth() != null) {
                    grid.getCellFormatter().setWidth(0, col, column.getColumnWidth());
                }
                grid.setWidget(0, col++, headerPanel);
                headerLabels.put(column, headerLabel);
                headerPanels.put(column, headerPanel);
                filterPanels.put(column, filterPanel);
            }
        }
    }

    /**
     * Releases the views of the data cells and of any open child tables, then empties every record
     * list and map. It keeps the header row and does not notify selection handlers.
     */
    void clearRecords() {
        for (View<?> view : views) {
            view.release();
        }
        views.clear();
        for (List<View<?>> shown : childViews.values()) {
            for (View<?> view : shown) {
                view.release();
            }
        }
        childViews.clear();
        records.clear();
        dataRowsCheckBoxes.clear();
        columnWidgets.clear();
        widgetRecords.clear();
        headerRowCheckBox.setValue(false);
        // Rows are removed from the last one upward until only the header row 0 is left.
        while (grid.getRowCount() > 1) {
            grid.removeRow(grid.getRowCount() - 1);
        }
    }

    void updateRecords(List<R> result) {
        clearRecords();
        // A null result leaves the grid with its header only; otherwise the records are copied
        // into the panel's own list.
        if (result != null) {
            records.addAll(result);
        }
        for (R record : records) {
            addRecordRow(record);
        }
    }

    private void addRecordRow(final R record) {
        // New rows are appended at the bottom. For example, the first record lands at row 1 and
        // gets the odd style, and the second lands at row 2 and gets the even style.
        final int row = grid.getRowCount();
        grid.getRowFormatter().setStyleName(row, (row % 2 == 0) ? "table-data-even-row" : "table-data-odd-row");
        int col = 0;
        if (expandingProvider != null) {
            if (expandingProvider.isExpandable(record)) {
                final Button toggle = new Button("+");
                toggle.setStyleName("nwt-TableColumnPanel-expand");
                toggle.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        toggleChildren(toggle, record);
                    }
                });
                grid.setWidget(row, col, toggle);
            }
            // The toggle cell stays empty for a record that cannot expand, but col still moves on
            // so the later cells line up.
            col++;
        }
        if (dataProvider.isCheckboxEnabled()) {
            CheckBox<R> box = new CheckBox<R>();
            box.setRecord(record);
            box.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // The header box ends up checked only when at least one box is checked and
                    // every box is checked. For example, with 3 of 3 checked it is checked, and
                    // with 2 of 3 it is not.
                    headerRowCheckBox.setValue(!listSelectedRecords().isEmpty()
                            && listSelectedRecords().size() == dataRowsCheckBoxes.size());
                    notifySelectionChangeHandlers();
                }
            });
            dataRowsCheckBoxes.add(box);
            grid.setWidget(row, col, box);
            grid.getCellFormatter().addStyleName(row, col, "nwt-TableColumnPanel-dataCell-checkbox");
            col++;
        }
        for (Column<?, R> column : visibleColumns) {
            grid.getCellFormatter().addStyleName(row, col, "nwt-TableColumnPanel-dataCell");
            if (column.getCellStyle() != null) {
                grid.getCellFormatter().addStyleName(row, col, column.getCellStyle());
            }
            // Each column makes a new view for each record; the view is kept in views so it can be
            // released later.
            View<?> view = column.getView(record);
            views.add(view);
            Widget widget = view.getWidget();
            widget.addStyleName(view.getStyleName() == null ? "table-data-text" : view.getStyleName());
            grid.setWidget(row, col++, widget);
            List<Widget> widgets = columnWidgets.get(column);
            if (widgets == null) {
                widgets = new ArrayList<Widget>();
                columnWidgets.put(column, widgets);
            }
            widgets.add(widget);
            widgetRecords.put(widget, record);
        }
    }

    private void toggleChildren(final Button toggle, R record) {
        // The row is looked up by the toggle itself, because opening or closing other rows above
        // it shifts row indexes.
        final int row = rowOf(toggle);
        // A "-" label means the row is open and its child table sits in the row just below it.
        if ("-".equals(toggle.getText())) {
            grid.removeRow(row + 1);
            List<View<?>> shown = childViews.remove(toggle);
            if (shown != null) {
                for (View<?> view : shown) {
                    view.release();
                }
            }
            toggle.setText("+");
            return;
        }
        // Disabling the toggle keeps a second click from starting another fetch; both callback
        // branches enable it again.
        toggle.setEnabled(false);
        // Going through a generic method turns the provider's wildcards into named types CK and
        // CR.
        showChildren(toggle, record, expandingProvider);
    }

    private <CK, CR extends Record<CK>> void showChildren(final Button toggle, R record,
            final ExpandingDataProvider<R, CK, CR> provider) {
        provider.getChildRecords(record, new NeptuneAsyncCallback<List<CR>>() {
            public void onNeptuneSuccess(List<CR> children) {
                toggle.setEnabled(true);
                // The row is looked up again, since rows may have shifted while the fetch ran. It
                // is -1 once the toggle is gone from the grid, for example after clearRecords, and
                // then nothing is drawn.
                int row = rowOf(toggle);
                if (row < 0) {
                    return;
                }
                FlexTable childTable = new FlexTable();
                childTable.setStyleName("nwt-TableColumnPanel-children");
                List<Column<?, CR>> columns = provider.getChildColumns();
                int col = 0;
                for (Column<?, CR> column : columns) {
                    // Row 0 of the child table holds the child column names; child records start
                    // at row 1, and a null list leaves only that header row.
                    childTable.setText(0, col++, column.getDisplayName());
                }
                childTable.getRowFormatter().setStyleName(0, "table-header-row");
                List<View<?>> shown = new ArrayList<View<?>>();
                int childRow = 1;
                if (children != null) {
                    for (CR child : children) {
                        col = 0;
                        for (Column<?, CR> column : columns) {
                            View<?> view = column.getView(child);
                            shown.add(view);
                            childTable.setWidget(childRow, col++, view.getWidget());
                        }
                        childRow++;
                    }
                }
                grid.insertRow(row + 1);
                grid.setWidget(row + 1, 0, childTable);
                // The child table spans as many cells as its parent row has. For example, a
                // toggle, a check box and 3 columns give a span of 5.
                grid.getFlexCellFormatter().setColSpan(row + 1, 0, grid.getCellCount(row));
                childViews.put(toggle, shown);
                toggle.setText("-");
            }

            public void onNeptuneFailure(Throwable caught) {
                toggle.setEnabled(true);
                Window.alert(caught.getMessage());
            }
        });
    }

    /**
     * Scans column 0 of each data row, skipping the header row; rows with no toggle hold null
     * there or the child table. Returns -1 when no row holds the widget.
     */
    private int rowOf(Widget widget) {
        for (int row = 1; row < grid.getRowCount(); row++) {
            if (grid.getCellCount(row) > 0 && grid.getWidget(row, 0) == widget) {
                return row;
            }
        }
        return -1;
    }

    void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        // Null handlers and handlers already in the list are ignored.
        if (handler != null && !selectionChangeHandlers.contains(handler)) {
            selectionChangeHandlers.add(handler);
        }
    }

    void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        selectionChangeHandlers.remove(handler);
    }

    private void notifySelectionChangeHandlers() {
        // Iterates over a copy, so a handler may add or remove handlers while being called. Each
        // handler gets its own event with a freshly built list.
        for (SelectionChangeHandler<K, R> handler : new ArrayList<SelectionChangeHandler<K, R>>(selectionChangeHandlers)) {
            handler.onSelectionChange(new SelectionChangeEvent<K, R>(source, listSelectedRecords()));
        }
    }

    List<R> listSelectedRecords() {
        List<R> selected = new ArrayList<R>();
        for (CheckBox<R> box : dataRowsCheckBoxes) {
            // Boolean.TRUE.equals treats a null value as unchecked; the selection is in row order.
            if (Boolean.TRUE.equals(box.getValue())) {
                selected.add(box.getRecord());
            }
        }
        return selected;
    }

    List<R> getRecords() {
        return new ArrayList<R>(records);
    }

    int getDataRowCount() {
        return records.size();
    }

    /**
     * Returns the panel's own list, not a copy.
     */
    List<Column<?, R>> listVisibleColumns() {
        return visibleColumns;
    }

    /**
     * Null for a column that is not visible or that has no rows yet.
     */
    List<Widget> listWidgetsForVisibleColumn(Column<?, R> column) {
        return columnWidgets.get(column);
    }

    R getRecordForWidget(Widget widget) {
        return widgetRecords.get(widget);
    }

    HorizontalPanel getHeaderColumnPanel(Column<?, R> column) {
        // Draws the header on demand, so a caller can get a header panel before the provider is
        // ready. Labels and filter panels are only available after the header has been drawn.
        if (headerPanels.isEmpty()) {
            initializeColumns();
        }
        return headerPanels.get(column);
    }

    Label getHeaderColumnLabel(Column<?, R> column) {
        return headerLabels.get(column);
    }

    SimplePanel getFilterPanel(Column<?, R> column) {
        return filterPanels.get(column);
    }

    CheckBox<R> getHeaderRowCheckBox() {
        return headerRowCheckBox;
    }

    List<CheckBox<R>> getDataRowsCheckBoxes() {
        return dataRowsCheckBoxes;
    }
}
