package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelView;

/**
 * A base class for columns that are bound directly to Strings
 * 
 */
abstract class TrackingSiteItemColumn extends ColumnBase<String, TrackingSiteItemRecord> {

	/**
	 * Constructor
	 * 
	 * @param id the id value for the column
	 * @param label the column header label
	 */
	public TrackingSiteItemColumn(String id, String label) {
		super(id, label);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase#getView(com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record)
	 */
	@Override
	public View<String> getView(TrackingSiteItemRecord record) {
		final String text = getColumnText(record);
		final LabelStringView view = new LabelStringView(text);
		final LabelWidget widget = view.getWidget();
		
		// add in a click handler that forwards clicks on the label
		widget.addClickHandler(new RecordViewClickListener(view, this, record));
		return view;
	}

	/**
	 * A click listener for the label stored in the record view. A click on the label is
	 * forwarded to fireViewClicked.
	 * 
	 */
	private class RecordViewClickListener implements ClickHandler {
		private LabelView<?> view;
		private TrackingSiteItemRecord record;
		
		/**
		 * Constructor
		 * 
		 * @param view the view this listener monitors for click events
		 * @param column the column the view appears in
		 * @param record the record represented by the view
		 */
		public RecordViewClickListener(LabelView<?> view, TrackingSiteItemColumn column, TrackingSiteItemRecord record) {
			this.view = view;
			this.record = record;
		}

		/* 
		 * (non-Javadoc)
		 * @see com.google.gwt.event.dom.client.ClickHandler#onClick(com.google.gwt.event.dom.client.ClickEvent)
		 */
		@Override
		public void onClick(ClickEvent event) {
			TrackingSiteItemColumn.this.fireViewClicked(view, record);
		}
	}
	
	

	/**
	 * Called when a view was clicked; currently does nothing.
	 * 
	 * @param view the view that was clicked
	 * @param record the record the view is associated with
	 */
	private void fireViewClicked(LabelView<?> view, TrackingSiteItemRecord record) {
	}

	/**
	 * Get the text for the column
	 * 
	 * @param record the record to get the text for
	 * @return the textual value to associate with the record
	 */
	protected abstract String getColumnText(TrackingSiteItemRecord record);
}
