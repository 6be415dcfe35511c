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
 * This class implements a column that displays an event with the history of a title.
 */
abstract class ProgressItemColumn extends ColumnBase<String, ProgressItemRecord>
{
    /**
     * This flag only changes the cell style. Cells get a click handler whether or not they are
     * shown as links.
     */
    private boolean link = false;
    private List<ProgressItemColumnEventListener> listeners;

    /**
     * Creates a new column with the specified name and display name.
     * 
     * @param name the name to be used to identify the column
     * @param displayName the display name of the column, which is shown in the table header
     */
    public ProgressItemColumn(String name, String displayName)
    {
        this(name, displayName, false);
    }

    /**
     * Creates a new column with the specified name and display name.
     * 
     * @param name the name to be used to identify the column
     * @param displayName the display name of the column, which is shown in the table header
     * @param showAsLink a boolean flag that indicates if the data in this column should be shown as
     *            a link
     */
    public ProgressItemColumn(String name, String displayName, boolean showAsLink)
    {
        // Call the constructor of the base class
        super(name, displayName);

        // Initialize the member variables
        this.listeners = new ArrayList<ProgressItemColumnEventListener>();
        this.link = showAsLink;
    }

    /**
     * Add the specified listener to the list of listeners for this event.
     * 
     * @param listener the listener to add for this event
     */
    public void addEventListener(ProgressItemColumnEventListener listener)
    {
        // Null listeners are ignored so firing never calls a null. Duplicates are kept, and a
        // listener added twice is notified twice.
        if (listener != null)
        {
            this.listeners.add(listener);
        }
    }

    /**
     * Remove the specified listener from the list of listeners for this event.
     * 
     * @param listener the listener to remove for this event
     */
    public void removeEventListener(ProgressItemColumnEventListener listener)
    {
        // Only the first occurrence of a duplicated listener is removed.
        this.listeners.remove(listener);
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase#getView(java.lang.Object)
     */
    @Override
    public View<String> getView(ProgressItemRecord record)
    {
        // Create a view for the given record
        String text = this.getColumnText(record);

        // The style name is overridden per instance so link columns use the link style. Other
        // columns keep the view's default style.
        LabelStringView view = new LabelStringView(text)
        {
            @Override
            public String getStyleName()
            {
                // Set the style name to be table-data-link for the cell widget
                return ProgressItemColumn.this.link ? "table-data-link" : super.getStyleName();
            }
        };

        // Add the event handlers required for the view
        LabelWidget widget = view.getWidget();
        // The handler carries the record, so a click reports the exact row whose cell was clicked.
        widget.addClickHandler(new RecordViewClickListener((LabelView) view, this, record));

        // Return the view to the column
        return view;
    }

    /**
     * This method returns the text to display in the row for the given record.
     * 
     * @param record the record to get text for
     * @return the text to display in the row for the given record
     */
    protected abstract String getColumnText(ProgressItemRecord record);

    /**
     * Fire a view clicked event for the specified data model.
     * 
     * @param source the view component that fired the event
     * @param record the record that fired the event
     */
    private void fireViewClicked(LabelView<?> source, ProgressItemRecord record)
    {
        // Listeners run in the order they were added. Adding or removing a listener from inside
        // onViewClicked makes the list iterator throw ConcurrentModificationException.
        for (ProgressItemColumnEventListener listener : this.listeners)
        {
            listener.onViewClicked(this, record);
        }
    }

    /**
     * This listener class listens for click events on label views.
     */
    private class RecordViewClickListener implements ClickHandler
    {
        private LabelView<?> view;
        private ProgressItemRecord record;

        /**
         * Creates a new listener for click events.
         * 
         * @param view the view associated with this listener
         * @param column the column associated with this listener
         * @param record the record associated with this listener
         */
        public RecordViewClickListener(LabelView<?> view, ProgressItemColumn column, ProgressItemRecord record)
        {
            super();
            this.view = view;
            this.record = record;
        }

        // Handle the click event on the view/link
        public void onClick(ClickEvent event)
        {
            // Dispatches through the enclosing column, which owns the listener list.
            ProgressItemColumn.this.fireViewClicked(this.view, this.record);
        }
    }
}
