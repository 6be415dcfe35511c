/*
 * Builds a table widget whose data rows can be reordered by dragging a handle image in the first
 * column. When the current user holds the delete permission, a column of row checkboxes follows
 * the handles. Callers register columns with addColumn and then fill cells with addItem, and each
 * new row gets its handle and checkbox the first time it is written. Accessors translate between
 * data coordinates (row 0 under the header, column 0 the first registered column) and table
 * coordinates by skipping the header row and the leading columns. Row moves mark the table dirty
 * and restyle the shifted rows.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulesUiException;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowDragController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderableTable extends Composite {


    private static final String STYLE_NAME = "rules-OrderableTable";
    private static final String STYLE_HEADER_ROW = "rules-OrderableTable-headerRow";
    private static final String DRAG_HANDLE_IMAGE_URL = "cms_rules_ui/images/drag_drop_cue.gif";
    /**
     * Table row of the header; data rows start one below it, so data row n sits at table row n +
     * 1.
     */
    private static int HEADER_ROW = 0;
    
    /**
     * Table column of the drag handles, always 0 because it is the first column taken from
     * curColIndex.
     */
    private int DRAG_COLUMN;
    /**
     * Table column of the checkboxes, 1 when that column exists and otherwise left at 0, so
     * CHKBOX_COLUMN + 1 is the first data column in both layouts (2 with checkboxes, 1 without).
     */
    private int CHKBOX_COLUMN;

    private boolean hasChkBox; 
    /**
     * Set by any row move and cleared only by resetDirty.
     */
    private boolean isDirty;

    /**
     * Next free table column; the drag column, the checkbox column and each added data column take
     * one apiece, so it ends as leading columns plus data columns.
     */
    private int curColIndex;   

    private FlexTableContainer table;

    private TableRowDragController rowDragger; 
    private TableRowMoveController rowMoveController;
    /**
     * Key names of the data columns in order, parallel to displayNames; a key's list index plus
     * CHKBOX_COLUMN + 1 gives its table column.
     */
    private List<String> columns = new ArrayList<String>(8);
    private List<String> displayNames = new ArrayList<String>();
    /**
     * Key of the column whose cell text getSelectedIds parses as an integer id.
     */
    private String idColName;
    
    
    public OrderableTable(String idColName){
        
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        isDirty = false;
        this.idColName = idColName;
        hasChkBox = false;
        curColIndex = 0;
        table = new FlexTableContainer();
        table.addStyleName("nwt-TableColumnPanel");
        table.addStyleName(STYLE_NAME);
        // The drag controller must exist before addItem makes handles draggable, and the move
        // controller must exist before addMoveHandler registers on it.
        createDragDropHandler();
        hasChkBox = security.isUserInRole(Permissions.DELETE);
        table.getRowFormatter().setStyleName(0, "table-header-row");
        table.getRowFormatter().addStyleName(0, STYLE_HEADER_ROW);
        // The drag column is added first so it takes column 0, and the checkbox column, if any,
        // then takes column 1.
        addDragColumn();
        addCheckboxColumn(hasChkBox);
                
        initWidget(table);
        
    }
    
    /**
     * Call by the sub-classes to add a column to the header
     * @param displayName - name of the column which will be displayed in the header
     * @param name - key name to be used in the API
     */
    public void addColumn(String displayName, String name){
        // The data column takes the next table column; with checkboxes the first added column
        // lands at table column 2, which matches addItem's index + CHKBOX_COLUMN + 1.
        int index = curColIndex++;
        String txt_style = "table-header-nonSortable-text";
        LabelWidget label = new LabelWidget(displayName);
        label.addStyleName(txt_style);
        table.setWidget(HEADER_ROW, index, label);
        columns.add(name);
        displayNames.add(displayName);
    }
    
    /**
     * Add a widget to the table to a given column. For drag/drop to work 
     * implemented widget should be a combination of one or more widgets 
     * that methods under com.google.gwt.user.client.ui.* are optimized to work with. 
     * this would mainly be used by the sub-classes
     * 
     * @param row - row position to add the widget (row starts at index 0 after the header)
     * @param col - column name
     * @param value - value to be added to the table
     * @param cellStyle - style to apply to the cell
     * @throws RulesUiException 
     */
    public void addItem(int row, String col, Widget value, String cellStyle) throws RulesUiException {
        int index = columns.indexOf(col);
        int dataRow = row + HEADER_ROW + 1;
        // Parity is taken on the table row, so data row 0 (table row 1) gets the odd style, the
        // same rule restyleTableRows applies after a move.
        String styleName = (dataRow % 2 == 0) ? "table-data-even-row" : "table-data-odd-row";
        // An unknown column name fails before anything is written to the table.
        if(index == -1){
            throw new RulesUiException("adding to unknown column: " + col);
        }
        HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();
        // Leading cells are created only when the row does not exist yet, so filling several
        // columns of one row adds a single handle and checkbox.
        if(table.getRowCount() <= dataRow){
            ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
            rowDragger.makeDraggable(handle);
            table.setWidget(dataRow, DRAG_COLUMN, handle);
            cellFormatter.addStyleName(dataRow, DRAG_COLUMN ,"nwt-TableColumnPanel-dataCell");
            cellFormatter.addStyleName(dataRow, DRAG_COLUMN ,"nwt-TableColumnPanel-dataCell-icon");
            table.getRowFormatter().setStyleName(dataRow, styleName);
            if(hasChkBox){
                table.setWidget(dataRow, CHKBOX_COLUMN, createCheckbox());
                cellFormatter.addStyleName(dataRow, CHKBOX_COLUMN, "nwt-TableColumnPanel-dataCell");
                cellFormatter.addStyleName(dataRow, CHKBOX_COLUMN ,"nwt-TableColumnPanel-dataCell-checkbox");
            }
        }
        
        // data columns start right after the checkbox column (or the drag column when there is no checkbox)
        int colIndex = index + CHKBOX_COLUMN + 1;
        table.setWidget(dataRow, colIndex, value);
        cellFormatter.addStyleName(dataRow, colIndex , "nwt-TableColumnPanel-dataCell");
        if(cellStyle != null){
            cellFormatter.addStyleName(dataRow, colIndex , cellStyle);
        }
        // This check runs after the cell is written, so the value stays in the table even when the
        // exception is thrown because the id column was never registered.
        if(columns.indexOf(idColName) == -1){
            throw new RulesUiException("ID Column not set");
        }
    }
    
    public List<TableRow> getTableRows(){
        List<TableRow> rows = new ArrayList<TableRow>();
        for(int i = 0; i < getRowCount(); i++){
            rows.add(getTableRow(i));
        }
        return rows;
    }
    
    public TableRow getTableRow(int rowIndex){
        // isChecked takes a table row, so the data index is shifted past the header here, while
        // getText does its own shift.
        TableRow row = new TableRow(columns, isChecked(rowIndex + HEADER_ROW + 1));
        for(int j=0; j < getColumnCount(); j++){
            String cellValue = getText(rowIndex, j);
            row.setValue(columns.get(j), cellValue);
        }
        return row;
    }
    
    
    public void resetDirty(){
        isDirty = false;
    }
    
    public boolean isDirty(){
        return isDirty;
    }
    
    public int getColumnCount(){
        // Example: with checkboxes and three added columns curColIndex is 5, and 5 - 1 - 1 gives
        // 3.
        return curColIndex - CHKBOX_COLUMN - 1;
    }
    
    public int getRowCount(){
        // The header row is excluded, so a table with only its header reports 0.
        return table.getRowCount() - (HEADER_ROW + 1);
    }
    
    public List<Integer> getSelectedIds(){
        List<Integer> ids = new ArrayList<Integer>();
        int idColIndex = getIdColumn();
        // Walks table rows directly from just under the header; the id cell text must parse as an
        // integer, or Integer.parseInt throws NumberFormatException.
        for(int row = HEADER_ROW + 1; row < table.getRowCount(); row++){
            String id = table.getText(row, idColIndex);
            CheckBox checkBox = (CheckBox) table.getWidget(row, CHKBOX_COLUMN);
            if(checkBox.getValue()) ids.add(Integer.parseInt(id));
        }
        return ids;
    }
    
    public boolean isChecked(int row){
        Widget w = table.getWidget(row, CHKBOX_COLUMN);
        // Returns false when the cell holds no CheckBox, such as the drag handle at column 0 when
        // there is no checkbox column, or when the box's value is null.
        return (w instanceof CheckBox && Boolean.TRUE.equals(((CheckBox) w).getValue()));
    }
    
    public Iterator<TableRow> rowIterator(){
        return new RowIterator(this);
    }
    
    public void clear(){
        
        // Number of leading columns (1 or 2), so header label i is put back at table column i +
        // offset.
        int offset = curColIndex - columns.size();
        String hdr_style = "table-header-row";
        String txt_style = "table-header-nonSortable-text";
        
        int rowCnt = table.getRowCount();
        
        // Removing row 0 rowCnt times drops every row, header included; column registrations and
        // the dirty flag are kept, and the header is rebuilt from displayNames below.
        for(int row = 0; row < rowCnt; row++) {
            table.removeRow(0);
        }
        
        if(hasChkBox){
            // A fresh select-all checkbox replaces the one removed with the old header.
            table.setWidget(HEADER_ROW, CHKBOX_COLUMN, createTopCheckBox());
        }
        table.setWidget(HEADER_ROW, DRAG_COLUMN, new LabelWidget(""));

        for(int i = 0; i < columns.size(); i++){
            String display = displayNames.get(i);
            LabelWidget label = new LabelWidget(display);
            label.addStyleName(txt_style);
            table.setWidget(HEADER_ROW, i + offset, label);
        }

        table.getRowFormatter().setStyleName(0, hdr_style);
        table.getRowFormatter().addStyleName(0, STYLE_HEADER_ROW);
    }
    
    /*************************************************************************************
     *  Private methods
     *************************************************************************************/
    private void addCheckboxColumn(boolean hasCheckBox){
        if(hasCheckBox){
            CheckBoxWidget chkBox = createTopCheckBox();
            // CHKBOX_COLUMN is assigned only here, and it gets column 1 because the drag column
            // already took 0.
            CHKBOX_COLUMN = curColIndex++;
            table.setWidget(HEADER_ROW, CHKBOX_COLUMN, chkBox);
        }
    }

    private void addDragColumn(){        
        /*** Add header cell of the drag handle column ***/
        DRAG_COLUMN = curColIndex++;
        LabelWidget dragHeaderLabel = new LabelWidget("");
        dragHeaderLabel.addStyleName("table-header-nonSortable-text");
        table.setWidget(HEADER_ROW, DRAG_COLUMN, dragHeaderLabel);
    }
    
    private int getIdColumn(){
        // Same mapping from key index to table column that addItem uses, applied to the id key.
        return columns.indexOf(idColName) + CHKBOX_COLUMN + 1;
    }
    
    private void createDragDropHandler(){
        AbsolutePanel boundaryPanel = RootPanel.get();
        Style boundaryStyle = boundaryPanel.getElement().getStyle();
        // The whole root panel is the drag boundary and is given relative positioning before the
        // drag controller is built on it.
        boundaryStyle.setProperty("position", "relative");
        rowDragger = new TableRowDragController(boundaryPanel, table);
        rowMoveController = new TableRowMoveController(table);
        rowDragger.registerDropController(rowMoveController);
        TableRowMoveHandler handler = new TableRowMoveHandler() {
            
            @Override
            public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
                // Cancels any drop at table row 0 or above, so the header row can never be
                // displaced.
                if(event.getTargetRowIndex() <= 0){
                    event.cancel();
                }
            }
            
            @Override
            public void onRowMove(TableRowMoveEvent event) {
                isDirty = true;
                int oldIndex = event.getOldRowIndex();
                int newIndex = event.getRowIndex();
                // Every row between the old and new positions shifts by one and flips parity, so
                // all of them are restyled; for example, moving table row 2 to row 5 restyles rows
                // 2 through 5.
                int start = (oldIndex < newIndex)? oldIndex : newIndex;
                int end   = (oldIndex >= newIndex)? oldIndex : newIndex;
                restyleTableRows(start, end);
            }
        };
        // Registered through the same public method callers use, so their handlers run alongside
        // this one.
        addMoveHandler(handler);
        
    }

    private void restyleTableRows(int start, int end){
        // The range is inclusive at both ends and given in table rows, not data rows.
        for(int index = start; index <= end; index ++){
            // style must be refreshed always because the index will change depending
            // on the header row 
            String styleName = (index % 2 == 0)? "table-data-even-row" : "table-data-odd-row"; 
            table.getRowFormatter().setStyleName(index, styleName);
        }
    }
    
    /**
     * Lets callers listen to row moves; it relies on rowMoveController, which the constructor
     * creates before anything else.
     */
    public void addMoveHandler(TableRowMoveHandler handler) {

        rowMoveController.addTableRowMoveHandler(handler);

    }
    
    private CheckBoxWidget createCheckbox(){
        CheckBoxWidget cBox = new CheckBoxWidget();
        
        cBox.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                int i = HEADER_ROW;
                int j = CHKBOX_COLUMN;
                CheckBoxWidget topChk = (CheckBoxWidget) OrderableTable.this.table.getWidget(i, j);
                // Any click on a row checkbox, checking or unchecking, clears the header
                // select-all box, which is looked up at click time so it still works after clear
                // replaces it.
                topChk.setValue(false);     
            }
        });
        
        return cBox;
    }
    
    private CheckBoxWidget createTopCheckBox(){
          CheckBoxWidget cbox = new CheckBoxWidget();
          cbox.addClickHandler(new ClickHandler() {
              @Override
              public void onClick(ClickEvent event) {
                  // Copies the header box's new value to the checkbox of every row from table row
                  // 1 down.
                  for(int i = 1; i < table.getRowCount(); i++){
                      int j = CHKBOX_COLUMN;
                      CheckBoxWidget src = (CheckBoxWidget) event.getSource();
                      CheckBoxWidget cur = (CheckBoxWidget) table.getWidget(i, j);
                      cur.setValue(src.getValue());
                  }
              }
          });        
          return cbox;
    }
    
    private String getText(int row, int col){
        // Converts data coordinates to table coordinates: data (0, 0) is table (1, 2) with
        // checkboxes and (1, 1) without.
        return table.getText(row + HEADER_ROW + 1, col + CHKBOX_COLUMN + 1);
    }
    
    /*************************************************************************************
     *  Private table row iterator class
     *************************************************************************************/
    private class RowIterator implements Iterator<TableRow>{
        
        /**
         * Data row index of the next row to return.
         */
        int cursor = 0;
        OrderableTable tbl;
        public RowIterator(OrderableTable orderableTable) {
            tbl = orderableTable;
        }

        @Override
        public boolean hasNext() {
            // Compares against the live row count, so rows added or removed during iteration
            // change where it stops.
            return cursor < tbl.getRowCount();
        }

        @Override
        public TableRow next() {
            return tbl.getTableRow(cursor++);
        }

        /**
         * Calling remove leaves the table unchanged.
         */
        @Override
        public void remove() {
            // not used 
        }
        
    }
    
}
