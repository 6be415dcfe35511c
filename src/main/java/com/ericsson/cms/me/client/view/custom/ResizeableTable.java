/*
 * A FlexTable of editable rows. valueTable keeps the data rows in display order, and the table
 * index of a row equals its list index plus one when a header row exists. Each row has its widgets
 * in the first columns and a "-" button right after them. A single "+" button sits at column
 * maxWidth+1 of the last row. Adding or removing a row updates both the table and valueTable, and
 * resetAddButtons then moves the "+" button back to the last row.
 */
package com.ericsson.cms.me.client.view.custom;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A table widget that has add and remove buttons on each row which cause other rows to be added
 * at the bottom and existing ones to be removed.  Each row is a list of widgets, one per
 * column; a {@link TableRow} can mark a row as not removable.
 *
 */
public class ResizeableTable extends FlexTableContainer {
        
    /**
     * Holds only the data rows, never the header row. The three-argument constructor replaces it
     * with the caller's list, so that list is then changed in place by add and remove clicks.
     */
    private List<List<Widget>> valueTable = new ArrayList<List<Widget>>();    
    private TemplateRowGenerator templateRowGen;
    private boolean hasHeaders = false;
    private int maxWidth = 0;    
    /**
     * While false, the remove branch skips the Window.confirm prompt and removes the row at once.
     */
    private static final boolean CONFIRM_REMOVE = false;
    private boolean editable = true;
    
    public ResizeableTable() {
        super();        
    }
    
    public ResizeableTable(TemplateRowGenerator templateRowGen) {
        super();
        this.templateRowGen = templateRowGen;
        addRow(templateRowGen.getTemplateRow());
        resetAddButtons();
    }    
    
    public ResizeableTable(TemplateRowGenerator templateRowGen,List<List<Widget>> existingValues,boolean editable) {
        super();
        this.templateRowGen = templateRowGen;        
        // Must run before any row is built, because each ResizeButton reads editable only in its
        // constructor; changing editable later does not hide or show buttons that already exist.
        setEditable(editable);
        valueTable = existingValues;      
        maxWidth = calcMaxWidth(valueTable);
        if(existingValues.size() > 0) {
            int i = 0;
            for(List<Widget> curList : existingValues) {
                // No header row exists yet at this point, so list index i is also the table row
                // index.
                setRow(i,curList);
                i++;
            }
        } else {
            addRow(templateRowGen.getTemplateRow());
        }
        resetAddButtons(); 
    }               
    
    /**
     * The first call inserts table row 0 and shifts every data row down by one; later calls only
     * overwrite the labels in row 0.
     */
    public void setHeaders(List<String> headers) {
        if (!hasHeaders) {
            this.insertRow(0);
            hasHeaders = true;
        }
        int i = 0;
        for (String header : headers) {
        	LabelWidget label = new LabelWidget(header);
            setWidget(0, i, label );
            label.getElement().addClassName("first-row-label");
            i++;
        }
    }
    
    /**
     * A TableRow with removable false gets no "-" button. Any other list always gets one at column
     * row.size(), so shorter rows have their "-" button further left.
     */
    private void setRow(int rowIndex,List<Widget> row) {
    	if (row != null) {
	        int i = 0;
	        for(Widget curWidget : row) {
	            setWidget(rowIndex,i,curWidget);            
	            i++;
	        }
	        if(row instanceof TableRow) {
	            TableRow tableRow = (TableRow) row;
	            if(tableRow.isRemovable())
	                setWidget(rowIndex, i, new ResizeButton(Operation.remove));
	        }
	        else {
	            setWidget(rowIndex, i, new ResizeButton(Operation.remove));
	        }
    	}
    }
    
    public List<List<Widget>> getValues() {
        return valueTable;
    }
   
    public void addRow(List<Widget> row) {
        valueTable.add(row);    
        // For example, with headers and two rows already stored, the new row is list index 2 and
        // table row 3.
        setRow(valueTable.size()-1+getHeaderOffset(), row);   
        maxWidth = calcMaxWidth(valueTable); 
        resetAddButtons();
    }    
    
    public void setEditable(boolean editable) {
    	this.editable = editable;
    }
    
    /**
     * Returns the largest row width. The "+" column is placed one past this width plus the "-"
     * column: with widgets in columns 0 and 1, "-" goes in column 2 and "+" in column 3.
     */
    private int calcMaxWidth(List<List<Widget>> valueTable) {
        int max = 0;
        for(List<Widget> curList : valueTable) {
            max = curList.size() > max ? curList.size() : max;
        }
        return max;
    }
    
    private int getHeaderOffset() {
        return hasHeaders ? 1 : 0;        
    }
    
    private void resetAddButtons() {
        int headerOffset = getHeaderOffset();
        for(int i=headerOffset; i < getRowCount(); i++) {        
            // A row with at least maxWidth+2 cells has something at column maxWidth+1, normally an
            // earlier "+" button. Removing it ensures only the last row keeps one.
            if(getCellCount(i) >= maxWidth + 2) {
                removeCell(i, maxWidth+1);
            }
        }        
        // Creates a fresh "+" button on whichever row is now last, the header row counting if it
        // is the only one.
        setWidget(getRowCount()-1, maxWidth + 1, new ResizeButton(Operation.add));
    }
    
    class ResizeButton extends Button {        
        private static final String REMOVE_LABEL = "-";
        private static final String ADD_LABEL = "+";
        Operation operation;
        int rowNum;
        
        /**
         * get the add, remove buttons for each of the rows.
         * @param oper Operation to be performed, add or remove
         */
        protected ResizeButton(Operation oper) {
            operation = oper;
            final String label;
            switch(operation) {
                case add:                  
                    label = ADD_LABEL;
                    setStyleName("ebBtn plus_button_icon");
                    break;
                case remove:                   
                    label = REMOVE_LABEL;
                    setStyleName("ebBtn minus_button_icon");
                    break;
                default:
                    label = REMOVE_LABEL;
                    break;
            }
            setHTML(label);
            addClickHandler(new ResizeButtonClickHandler());
            // Visibility is fixed from the outer table's editable flag at the moment the button is
            // created.
            setVisible(editable);
        }             
        
        protected int getRowNum() {
            return rowNum;
        }
        
        protected Operation getOperation() {
            return operation;
        }        
    }
    
    enum Operation {
        add,
        remove
    }
    
    class ResizeButtonClickHandler implements ClickHandler {

        public void onClick(ClickEvent event) {
            ResizeButton source = (ResizeButton) event.getSource();
            switch(source.getOperation()) {
                case add:
                    try {                        
                        // Any exception from the generator or from addRow is caught and reported
                        // in an alert, leaving the table as it was before the failing step.
                        addRow(templateRowGen.getTemplateRow());
                        source.setVisible(false);                        
                    } catch(Exception e) {                        
                        Window.alert("Unable to add row (" + e.getMessage() + ")");
                    }
                    break;
                case remove:
                    // With only one data row left nothing is removed, so the table never becomes
                    // empty through this button.
                    if(valueTable.size() > 1) {
                        //Get the row index of the cell that was removed, 
                        //removal is done from the FlexTable but internal collection
                        //(valueTable) is adjusted by the header offset
                        boolean confirm = CONFIRM_REMOVE ? Window.confirm("Are you sure you wish to remove this row?") : true;                       
                        if(confirm) {  
                            // The clicked cell gives the table row. The table row is removed
                            // first, and then the list entry at that index minus the header
                            // offset; for example, table row 2 with headers removes list index 1.
                            HTMLTable.Cell clickedCell = getCellForEvent(event);
                            removeRow(clickedCell.getRowIndex());
                            valueTable.remove(clickedCell.getRowIndex() - getHeaderOffset());
                        }
                        // Puts the "+" button back on the last row, which matters when the removed
                        // row was the one holding it.
                        resetAddButtons();
                    }
                    break;
                default:
                    Window.alert("Unknown operation: " + source.getOperation());
                    break;
            }
        }        
    }
    
    /**
     * Called once for the initial row and once for each "+" click. It should return new widget
     * instances each time, because GWT moves a widget that is attached again out of its previous
     * cell.
     */
    public interface TemplateRowGenerator {
        public List<Widget> getTemplateRow();
    }
    
    /**
     * Lets a caller mark a single row as non-removable. Because it is an inner class, it needs an
     * enclosing ResizeableTable instance to be created.
     */
    public class TableRow<T> extends ArrayList<T> {
        private boolean removable = true;
        
        public TableRow(boolean removable) {
            setRemovable(removable);            
        }
        
        public void setRemovable(boolean removable) {
            this.removable = removable;
        }
        
        public boolean isRemovable() {
            return removable;
        }
    }
}
