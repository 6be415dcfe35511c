package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowDragController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

/**
 * A table of named columns whose rows the user may put in another order by dragging a handle,
 * and check with a check box. The first rows (as many as the table is told) keep their place.
 * Row indexes of getWidget count the header row; those of addItem, getTableRow and getRowCount
 * count the data rows only.
 */
public class OrderableTable extends Composite {

    protected static final String DRAG_HANDLE_IMAGE_URL = GWT.getModuleBaseURL() + "images/drag_drop_cue.gif";

    protected static final int HEADER_ROW = 0;

    protected final FlexTable table = new FlexTable();

    private final String idColumnName;

    private final boolean reorderable;

    private final boolean hasCheckBox;

    private final int fixedRowCount;

    private final List<String> columns = new ArrayList<String>();

    private final List<String> displayNames = new ArrayList<String>();

    private final List<TableRowMoveHandler> moveHandlers = new ArrayList<TableRowMoveHandler>();

    private TableRowDragController dragController;

    private CheckBox headerCheckBox;

    private boolean dirty = false;

    /**
     * @param idColumnName the column whose cells hold the ids of the rows
     * @param reorderable whether rows may be dragged
     * @param hasCheckBox whether rows have a check box
     * @param fixedRowCount how many first rows keep their place
     */
    public OrderableTable(String idColumnName, boolean reorderable, boolean hasCheckBox, int fixedRowCount) {
        this.idColumnName = idColumnName;
        this.reorderable = reorderable;
        this.hasCheckBox = hasCheckBox;
        this.fixedRowCount = fixedRowCount;
        table.setStylePrimaryName("nwt-OrderableTable");
        if (reorderable) {
            dragController = new TableRowDragController(RootPanel.get(), table);
            TableRowMoveController moveController = new TableRowMoveController(table);
            moveController.addTableRowMoveHandler(new TableRowMoveHandler() {
                public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
                    if (event.getTargetRowIndex() <= HEADER_ROW + OrderableTable.this.fixedRowCount
                            || event.getRowIndex() <= HEADER_ROW + OrderableTable.this.fixedRowCount) {
                        event.cancel();
                        return;
                    }
                    for (TableRowMoveHandler handler : new ArrayList<TableRowMoveHandler>(moveHandlers)) {
                        handler.onBeforeRowMove(event);
                        if (event.isCanceled()) {
                            return;
                        }
                    }
                }

                public void onRowMove(TableRowMoveEvent event) {
                    dirty = true;
                    restyleRows();
                    for (TableRowMoveHandler handler : new ArrayList<TableRowMoveHandler>(moveHandlers)) {
                        handler.onRowMove(event);
                    }
                }
            });
            dragController.registerDropController(moveController);
        }
        drawHeader();
        initWidget(table);
    }

    public boolean isReorderable() {
        return reorderable;
    }

    /**
     * @return the number of columns before the named ones (drag handle, check box)
     */
    protected int getOffset() {
        return (reorderable ? 1 : 0) + (hasCheckBox ? 1 : 0);
    }

    private int dragColumn() {
        return 0;
    }

    private int checkBoxColumn() {
        return reorderable ? 1 : 0;
    }

    private void drawHeader() {
        if (reorderable) {
            table.setWidget(HEADER_ROW, dragColumn(), new Label(""));
        }
        if (hasCheckBox) {
            headerCheckBox = new CheckBox();
            headerCheckBox.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    for (int row = HEADER_ROW + 1; row < table.getRowCount(); row++) {
                        CheckBox box = getCheckBox(row);
                        if (box != null && box.isEnabled()) {
                            box.setValue(headerCheckBox.getValue());
                        }
                    }
                }
            });
            table.setWidget(HEADER_ROW, checkBoxColumn(), headerCheckBox);
        }
        for (int i = 0; i < columns.size(); i++) {
            drawHeaderCell(i);
        }
        table.getRowFormatter().setStyleName(HEADER_ROW, "table-header-row");
    }

    private void drawHeaderCell(int index) {
        Label label = new Label(displayNames.get(index));
        label.addStyleName("table-header-nonSortable-text");
        table.setWidget(HEADER_ROW, getOffset() + index, label);
    }

    public void addColumn(String displayName, String name) {
        columns.add(name);
        displayNames.add(displayName);
        drawHeaderCell(columns.size() - 1);
        table.getRowFormatter().setStyleName(HEADER_ROW, "table-header-row");
    }

    /**
     * Puts a widget in the cell of the data row and column; the row may be dragged and its check
     * box is unchecked and enabled.
     */
    public void addItem(int row, String column, Widget widget, String cellStyle) {
        addItem(row, column, widget, cellStyle, true, false, true);
    }

    /**
     * Puts a widget in the cell of the data row and column.
     *
     * @param dragAllowed whether the row gets a drag handle
     * @param checked whether its check box is checked
     * @param checkBoxEnabled whether its check box may be changed
     */
    public void addItem(int row, String column, Widget widget, String cellStyle, boolean dragAllowed, boolean checked,
            boolean checkBoxEnabled) {
        int index = columns.indexOf(column);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown column: " + column);
        }
        int tableRow = row + HEADER_ROW + 1;
        boolean newRow = tableRow >= table.getRowCount() || table.getCellCount(tableRow) == 0;
        table.setWidget(tableRow, getOffset() + index, widget);
        if (cellStyle != null) {
            table.getCellFormatter().setStyleName(tableRow, getOffset() + index, cellStyle);
        }
        if (newRow) {
            if (reorderable && dragAllowed) {
                ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
                handle.addStyleName("nwt-OrderableTable-dragHandle");
                dragController.makeDraggable(handle);
                table.setWidget(tableRow, dragColumn(), handle);
            } else if (reorderable) {
                table.setWidget(tableRow, dragColumn(), new Label(""));
            }
            if (hasCheckBox) {
                CheckBox box = new CheckBox();
                box.setValue(checked);
                box.setEnabled(checkBoxEnabled);
                box.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        headerCheckBox.setValue(false);
                    }
                });
                table.setWidget(tableRow, checkBoxColumn(), box);
            }
            restyleRows();
        }
    }

    private void restyleRows() {
        for (int row = HEADER_ROW + 1; row < table.getRowCount(); row++) {
            table.getRowFormatter().setStyleName(row, (row % 2 == 0) ? "table-data-even-row" : "table-data-odd-row");
        }
    }

    private CheckBox getCheckBox(int tableRow) {
        if (!hasCheckBox || table.getCellCount(tableRow) <= checkBoxColumn()) {
            return null;
        }
        Widget widget = table.getWidget(tableRow, checkBoxColumn());
        return (widget instanceof CheckBox) ? (CheckBox) widget : null;
    }

    /**
     * @param tableRow the row, counting the header row
     * @return the widget of the row's cell in the column, null if none
     */
    public Widget getWidget(int tableRow, String column) {
        int index = columns.indexOf(column);
        if (index < 0 || tableRow >= table.getRowCount() || table.getCellCount(tableRow) <= getOffset() + index) {
            return null;
        }
        return table.getWidget(tableRow, getOffset() + index);
    }

    /**
     * @return the number of data rows
     */
    public int getRowCount() {
        return table.getRowCount() - (HEADER_ROW + 1);
    }

    /**
     * @param row the data row
     */
    public TableRow getTableRow(int row) {
        int tableRow = row + HEADER_ROW + 1;
        CheckBox box = getCheckBox(tableRow);
        TableRow tableRowValues = new TableRow(box != null && Boolean.TRUE.equals(box.getValue()));
        for (int i = 0; i < columns.size(); i++) {
            if (table.getCellCount(tableRow) > getOffset() + i) {
                tableRowValues.setValue(columns.get(i), table.getText(tableRow, getOffset() + i));
            }
        }
        return tableRowValues;
    }

    public Iterator<TableRow> rowIterator() {
        List<TableRow> rows = new ArrayList<TableRow>();
        for (int row = 0; row < getRowCount(); row++) {
            rows.add(getTableRow(row));
        }
        return rows.iterator();
    }

    /**
     * @return the ids (the texts of the id column) of the checked rows
     */
    public List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int row = 0; row < getRowCount(); row++) {
            TableRow tableRow = getTableRow(row);
            String id = tableRow.getValue(idColumnName);
            if (tableRow.isChecked() && id != null && id.trim().length() > 0) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    protected void setDirty() {
        dirty = true;
    }

    public void addMoveHandler(TableRowMoveHandler handler) {
        if (handler != null && !moveHandlers.contains(handler)) {
            moveHandlers.add(handler);
        }
    }

    /**
     * Removes the data rows.
     */
    public void clear() {
        while (table.getRowCount() > HEADER_ROW + 1) {
            table.removeRow(table.getRowCount() - 1);
        }
        if (headerCheckBox != null) {
            headerCheckBox.setValue(false);
        }
    }

    /**
     * Moves a data row to another place, as a drag does, and marks the table changed.
     */
    protected void moveRow(int fromRow, int toRow) {
        int from = fromRow + HEADER_ROW + 1;
        int to = toRow + HEADER_ROW + 1;
        if (from == to) {
            return;
        }
        int insertAt = (to > from) ? to + 1 : to;
        table.insertRow(insertAt);
        if (insertAt < from) {
            from++;
        }
        for (int col = 0; col < table.getCellCount(from); col++) {
            Widget widget = table.getWidget(from, col);
            if (widget != null) {
                table.setWidget(insertAt, col, widget);
            } else {
                table.setHTML(insertAt, col, table.getHTML(from, col));
            }
            table.getCellFormatter().setStyleName(insertAt, col, table.getCellFormatter().getStyleName(from, col));
        }
        table.removeRow(from);
        dirty = true;
        restyleRows();
    }
}
