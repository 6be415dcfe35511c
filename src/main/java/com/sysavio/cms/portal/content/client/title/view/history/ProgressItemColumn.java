/*
 * Provides the cells for the text columns of the title history table. Each call to getView builds
 * a new word-wrapped label for the record, using the text a subclass supplies through
 * getColumnText. It attaches a click handler that tells every registered listener which column and
 * record were clicked. The listener list belongs to the column instance, so all rows of one column
 * share it.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract column base class for history progress item records. 
 *
 */
abstract class ProgressItemColumn extends ColumnBase<String, ProgressItemRecord> {
    
    /**
     * Null listeners are never added, but duplicates are, so a listener added twice is told twice
     * about each click.
     */
    private List<ProgressItemColumnEventListener> listeners =
            new ArrayList<ProgressItemColumnEventListener>();
    
    private String columnWidth;

    public ProgressItemColumn(String name, String displayName) {
        super(name, displayName);
    }
    
    /**
     * Adds an event listener for this column. 
     * @param listener non null event listener.
     */
    public void addEventListener(ProgressItemColumnEventListener listener){
        if(listener != null){
            listeners.add(listener);
        }
    }
    
    /**
     * Removes an event listener for this column. 
     * @param listener non null event listener.
     */
    public void removeEventListener(ProgressItemColumnEventListener listener){
        // List.remove drops only the first equal entry, so a listener added twice stays registered
        // after one removal.
        listeners.remove(listener);
    }    

    /**
     * A new view and a new click handler are made for every record, so each handler holds the
     * record of its own row.
     */
    public View<String> getView(ProgressItemRecord record) {
        String text = getColumnText(record);
        
        //one view for all column types
        LabelStringView view = new LabelStringView(text);
        LabelWidget widget = view.getWidget();        
        widget.setWordWrap(true);

        //setup view click event listeners
        widget.addClickHandler(new RecordViewClickListener(view, this, record));
        return view;
    }

    protected abstract String getColumnText(ProgressItemRecord record);

    public String getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(String columnWidth) {
        this.columnWidth = columnWidth;
    }
    
    //fires a view clicked event
    private void fireViewClicked(LabelView<?> source, ProgressItemRecord record) {
        // Listeners are told in the order they were added, and each gets this column and the
        // clicked row's record.
        for (ProgressItemColumnEventListener listener : listeners) {
            listener.onViewClicked(this, record);
        }
    }    
    
    private class RecordViewClickListener implements ClickHandler {
        private LabelView<?> view;
        private ProgressItemRecord record;
        
        public RecordViewClickListener(LabelView<?> view, ProgressItemColumn column, ProgressItemRecord record) {
            this.view = view;
            this.record = record;
        }

        public void onClick(ClickEvent event) {
            fireViewClicked(view, record);
        }
    }    
}
