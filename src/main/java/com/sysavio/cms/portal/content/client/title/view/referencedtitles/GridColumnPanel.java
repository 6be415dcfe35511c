/*
 * Shows records as a GWT Grid table: a header row with one labelled cell per provider column,
 * optionally preceded by a select-all checkbox, and data rows built from each record's column
 * views. The constructor builds the header once, and updateRecords then rebuilds the data rows
 * from a list by way of clearRecords. Lookup maps tie each column to its header panel, its header
 * label and its data widgets, and tie each data widget to its record, so callers can reach any
 * cell. Checkbox clicks keep the header and row checkboxes consistent and then notify the
 * registered selection handlers with the currently ticked records.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type parameters follow the toolkit's Record: K is the key type and R the record type, and
 * both are passed on to the handlers and events.
 */
class GridColumnPanel<K, R extends Record<K>> extends Composite {

    private final DataProvider<K, R> dataProvider;

    private final Grid grid;

    /**
     * Next grid column to fill while the header row is built; it is advanced only by
     * initializeWidget and addColumn during construction.
     */
    private int colIndex;

    /**
     * Records currently drawn as data rows, in row order; row i + 1 of the grid holds
     * records.get(i) because row 0 is the header.
     */
    private List<R> records;

    private CheckBox<R> headerRowCheckbox;

    private List<CheckBox<R>> dataRowsCheckBoxes;

    private List<Column<?, R>> visibleColumns;

    /**
     * Column to the widgets drawn for it, in row order; it is filled by updateRecords and emptied
     * by clearRecords.
     */
    private Map<Column<?, R>, List<Widget>> visibleColumnToWidgetListMap;

    private Map<Widget, R> widgetToRecordMap;

    private Map<Column<?, R>, Label> visibleColumnToHeaderLabel;

    private Map<Column<?, R>, HorizontalPanel> visibleColumnToHeaderColPanel;

    private List<SelectionChangeHandler<K, R>> selectionChangeHandlers;

    /**
     * Full list from the last successful load, set by the owning list view; checking the header
     * checkbox redraws the rows from this list rather than from records.
     */
    public List<R> results;

    /*
     * ------------------------------------------------
     * Constructors
     * ------------------------------------------------
     */

    public GridColumnPanel(final DataProvider<K, R> dataProvider) {
        // The grid's row count comes from this provider's maximum page size, plus one row for the
        // header; rows are never added later.
        SearchTableDataProvider searchTable = new SearchTableDataProvider();

        this.dataProvider = dataProvider;
        // One extra column leaves room for the checkbox column, so the header and data cells fit
        // whether or not checkboxes are enabled.
        this.grid = new Grid(searchTable.getMaxPageSize() + 1, dataProvider.getColumns().size() + 1);
        this.selectionChangeHandlers = new ArrayList<SelectionChangeHandler<K, R>>();

        // wire up components
        initializeWidget();
    }

    /*
     * ------------------------------------------------
     * Layout methods
     * ------------------------------------------------
     */

    private void initializeWidget() {
        // initWidget must run before the style calls below, because a Composite styles its wrapped
        // widget, which is the grid.
        initWidget(grid);
        records = new ArrayList<R>();
        headerRowCheckbox = new CheckBox<R>();
        dataRowsCheckBoxes = new ArrayList<CheckBox<R>>();
        visibleColumns = new ArrayList<Column<?, R>>();
        visibleColumnToWidgetListMap = new HashMap<Column<?, R>, List<Widget>>();
        widgetToRecordMap = new HashMap<Widget, R>();
        visibleColumnToHeaderColPanel = new HashMap<Column<?, R>, HorizontalPanel>();
        visibleColumnToHeaderLabel = new HashMap<Column<?, R>, Label>();

        setStylePrimaryName("nwt-TableColumnPanel");
        grid.getRowFormatter().setStyleName(0, "table-header-row");

        // The checkbox, when enabled, takes column 0, which shifts every data column one to the
        // right.
        colIndex = 0;

        // setup header row checkbox itself
        if (dataProvider.isCheckboxEnabled()) {

            headerRowCheckbox.addClickHandler(new
                    ClickHandler() {
                        public void onClick(ClickEvent event) {
                            handleHeaderCheckBoxClick(event);
                        }
                    });
            grid.getColumnFormatter().setWidth(colIndex, "2%");
            headerRowCheckbox.setStyleName("nwt-TableColumnPanel-dataCell-checkbox");
            grid.setWidget(0, colIndex++, headerRowCheckbox);
        }

        for (Column<?, R> column : dataProvider.getColumns()) {
            addColumn(column);
        }
    }

    /**
     * Adds the header cell of a column. Called only during construction, in
     * the order given by {@link DataProvider#getColumns()}.
     *
     * @param column Column
     */
    private void addColumn(Column<?, R> column) {
        // The order of visibleColumns matches the header order, and updateRecords relies on this
        // to place each data cell under its header.
        visibleColumns.add(column);

        final HorizontalPanel headerColPanel = new HorizontalPanel();
        headerColPanel.setSpacing(3);
        headerColPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);

        final Label headerLabel = new Label(column.getDisplayName());
        headerColPanel.add(headerLabel);

        headerLabel.setStyleName("table-header-nonSortable-text");

        // set width if available
        if (column.getColumnWidth() != null) {
            // colIndex is read here before the increment below, so the width applies to the same
            // column that receives this header.
            grid.getColumnFormatter().setWidth(colIndex, column.getColumnWidth());
        }

        grid.setWidget(0, colIndex++, headerColPanel);

        this.visibleColumnToHeaderLabel.put(column, headerLabel);
        this.visibleColumnToHeaderColPanel.put(column, headerColPanel);
    }

    /**
     * Clears the records, the checkboxes and the data cells with their styles
     */
    public void clearRecords() {

        // The header checkbox and the lookup maps are reset together with the records, so no stale
        // widget or checkbox stays reachable after the rows are cleared.
        records.clear();

        // clear header row checkbox
        headerRowCheckbox.setValue(false);

        // clear all collection objects
        this.visibleColumnToWidgetListMap.clear();
        this.widgetToRecordMap.clear();
        this.dataRowsCheckBoxes.clear();

        // remove all styles
        int rowCount = grid.getRowCount();
        int columnCount = grid.getColumnCount();

        // walk up from the last row, clearing every data row of every column
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            // The loop stops before row 0, so the header widgets and the header-row style stay in
            // place; every data row is cleared, including rows beyond the last record.
            for (int rowIndex = rowCount - 1; rowIndex > 0; rowIndex--) {

                grid.clearCell(rowIndex, columnIndex);
                // Parity follows the row index, so row 1 is odd and row 2 is even, matching the
                // styles that updateRecords set.
                String styleName = rowIndex % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";
                grid.getCellFormatter().removeStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
                grid.getRowFormatter().removeStyleName(rowIndex, styleName);
            }
        }
    }

    /**
     * Rebuilds every data row. A null list leaves the table empty. For three records, rows 1 and 3
     * get the odd style and row 2 the even style; each row gets a checkbox when enabled, then one
     * widget per visible column taken from that column's view of the record.
     */
    public void updateRecords(List<R> result) {
        this.clearRecords();

        if (result != null) {
            records.addAll(result);
        }

        int rowIndex = 1;
        for (final R record : records) {

            // set style name for row (header row shifts index by 1)
            String styleName = rowIndex % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";
            grid.getRowFormatter().setStyleName(rowIndex, styleName);

            // This local colIndex hides the header field of the same name and restarts at 0 for
            // every row.
            int colIndex = 0;
            // setup checkbox column if applicable
            if (dataProvider.isCheckboxEnabled()) {
                final CheckBox<R> dataRowCheckBox = new CheckBox<R>();
                dataRowCheckBox.setRecord(record);
                // Each row checkbox carries its own record, so listSelectedRecords can read
                // records straight from the checkboxes.
                dataRowCheckBox.addClickHandler(new
                        ClickHandler() {
                            public void onClick(ClickEvent event) {
                                handleDataCheckBoxClick(dataRowCheckBox, event);
                            }
                        });
                dataRowsCheckBoxes.add(dataRowCheckBox);
                grid.setWidget(rowIndex, colIndex, dataRowCheckBox);
                grid.getCellFormatter().addStyleName(rowIndex, colIndex, "nwt-TableColumnPanel-dataCell-checkbox");
                colIndex++;
            }

            for (Column<?, R> field : visibleColumns) {
                grid.getCellFormatter().addStyleName(rowIndex, colIndex, "nwt-TableColumnPanel-dataCell");
                String cellStyle = field.getCellStyle();
                if (cellStyle != null) {
                    grid.getCellFormatter().addStyleName(rowIndex, colIndex, cellStyle);
                }

                // get view and set the style name for the widget.

                View<?> listView = field.getView(record);

                // A view without its own style name falls back to the plain data-text style.
                String viewStyleName = listView.getStyleName();
                if (viewStyleName == null) {
                    viewStyleName = "table-data-text";
                }

                Widget widget = listView.getWidget();
                widget.setStyleName(viewStyleName);

                grid.setWidget(rowIndex, colIndex++, widget);

                // register widget to column mapping
                getInitializedWidgetList(field).add(widget);

                // register widget to record mapping
                widgetToRecordMap.put(widget, record);
            }
            rowIndex++;
        }


    }

    /*
     * ------------------------------------------------
     * Accessor methods for column widget list tracker
     * ------------------------------------------------
     */

    private List<Widget> getInitializedWidgetList(Column<?, R> visibleColumn) {
        // Creates the column's list on first use, so a column that has no rows since the last
        // clear has no map entry.
        List<Widget> list = visibleColumnToWidgetListMap.get(visibleColumn);

        if (list == null) {
            list = new ArrayList<Widget>();
            visibleColumnToWidgetListMap.put(visibleColumn, list);
        }

        return list;
    }

    public List<Column<?, R>> listVisibleColumns() {
        return visibleColumns;
    }

    /**
     * Returns null for a column with no data rows since the last clear, because lists exist only
     * once a widget is registered.
     */
    public List<Widget> listWidgetsForVisibleColumn(Column<?, R> column) {
        return visibleColumnToWidgetListMap.get(column);
    }

    public R getRecordForWidget(Widget widget) {
        return widgetToRecordMap.get(widget);
    }

    public List<R> getRecords() {
        // A copy is returned, so callers cannot change the rows this panel tracks.
        List<R> visibleRecords = new ArrayList<R>();
        visibleRecords.addAll(records);
        return visibleRecords;
    }

    public List<R> listSelectedRecords() {
        // Ticked records are returned in row order, because the checkboxes were added row by row.
        List<R> records = new ArrayList<R>();

        for (CheckBox<R> checkBox : dataRowsCheckBoxes) {
            if (checkBox.getValue()) {
                records.add(checkBox.getRecord());
            }
        }

        return records;
    }

    public int getDataRowCount() {
        return records.size();
    }

    /*
     * ------------------------------------------------
     * Selection change stuff
     * ------------------------------------------------
     */

    public void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        // Null handlers and handlers already in the list are ignored, so each handler is notified
        // at most once per change.
        if (handler != null && !selectionChangeHandlers.contains(handler)) {
            selectionChangeHandlers.add(handler);
        }
    }

    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        selectionChangeHandlers.remove(handler);
    }

    public List<R> getResults() {
        return results;
    }

    public void setResults(List<R> results) {
        this.results = results;
    }

    /*
     * ------------------------------------------------
     * Event handlers
     * ------------------------------------------------
     */

    private void handleHeaderCheckBoxClick(ClickEvent event) {
        Boolean headerValue = headerRowCheckbox.getValue();

        // Ticking the header redraws the rows from the stored results, which empties the
        // checkboxes and unticks the header, so the header is ticked again before the rows are
        // set.
        if (headerValue) {
            updateRecords(getResults());
            headerRowCheckbox.setValue(true);
        }

        for (CheckBox<R> dataRowCB : dataRowsCheckBoxes) {
            // Disabled row checkboxes keep their value when the header is toggled.
            if (dataRowCB.isEnabled()) {
                dataRowCB.setValue(headerValue);
            }
        }

        notifySelectionChangeHandlers();
    }

    private void handleDataCheckBoxClick(final CheckBox<R> source, ClickEvent event) {
        // Unticking any row while the header is ticked unticks the header; ticking every row by
        // hand does not tick it.
        if (headerRowCheckbox.getValue() && !source.getValue()) {
            // currently select all is checked and a checkbox was clicked to
            // unselect
            headerRowCheckbox.setValue(false);
        }

        notifySelectionChangeHandlers();
    }

    private void notifySelectionChangeHandlers() {
        for (SelectionChangeHandler<K, R> handler : selectionChangeHandlers) {
            // A new event is built for each handler, and the selected records are read again each
            // time.
            handler.onSelectionChange(new SelectionChangeEvent(this, listSelectedRecords()));
        }
    }

    /*
     * ------------------------------------------------
     * HeaderPanel access
     * ------------------------------------------------
     */

    public HorizontalPanel getHeaderColumnPanel(Column<?, R> column) {
        return visibleColumnToHeaderColPanel.get(column);
    }

    public Label getHeaderColumnLabel(Column<?, R> column) {
        return visibleColumnToHeaderLabel.get(column);
    }

    /*
     * ------------------------------------------------
     * Accessors for checkboxes (if applicable)
     * ------------------------------------------------
     */

    public CheckBox<R> getHeaderRowCheckBox() {
        return headerRowCheckbox;
    }

    public List<CheckBox<R>> getDataRowsCheckBoxes() {
        return dataRowsCheckBoxes;
    }
}
