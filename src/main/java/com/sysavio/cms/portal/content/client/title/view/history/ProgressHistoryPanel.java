package com.sysavio.cms.portal.content.client.title.view.history;

import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;

/**
 * A panel for displaying a title's revisions as rows in a history table.
 *  
 */
class ProgressHistoryPanel extends HistoryPanel {
		
	private ProgressItemDataProvider dataProvider;
	private Table<Long, ProgressItemRecord> table;
	
	private static final String STYLE_LOADING_LABEL = "content-ProgressHistoryPanel-loadingMessage";
	private static final String STYLE_PROGRESS_TABLE = "content-ProgressHistoryPanel-progressTable";
	
	public ProgressHistoryPanel(TitleHistoryTab parent) {
		super(parent);
	}

	@Override
	protected void initialize() {
		addStyleDependentName("progress"); //$NON-NLS-1$
		
		// Create the data provider:
		dataProvider = new ProgressItemDataProvider(this);
	
		// Built once here but shown only after a fetch returns at least one record.
		table = new Table<Long, ProgressItemRecord>(dataProvider);
		table.addStyleName(STYLE_PROGRESS_TABLE);
		
		// Build a blank label:
		LabelWidget blankLabel = new LabelWidget("");
		setWidget(blankLabel);
	}

	
	/**
	 * Shows the loading message until the history records are loaded.
	 */
	private void showLoadingMessage() {
		String message = getTab().getViewMessages().historyLoading();
		LabelWidget label = new LabelWidget(message);
		label.addStyleName(STYLE_LOADING_LABEL);
		setWidget(label);		
	}
	
	/**
	 * Tells the table to reload its data.
	 */
	@Override
	public void refresh() {
		// Show the Loading message until the records have asynchronously been 
		// loaded and added to the grid (or the fetch fails):
		showLoadingMessage();

		// The table is initialized lazily on the first refresh. If that fails, the loading message
		// stays on screen.
		if (!table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneSuccess(Void result) {
					table.refresh();		// This will cause us to check the count
				}
				public void onNeptuneFailure(Throwable caught) {
					// Failure is ignored here.
				}
			});
		} else {
			table.refresh();		// This will cause us to check the count
		}		
	}
	
	/**
	 * Invoked by the data provider.
	 * @param title
	 * @param recordCount
	 */
	void handleGetRecordsSuccess(UITitle title, int recordCount) {

		// Replace the Loading Label by the table (if there are records to display).  
		// Otherwise show the no-history message:
		if (recordCount == 0) {
			String message = getTab().getViewMessages().historyNotPresent();
			LabelWidget label = new LabelWidget(message);
			setWidget(label);
		} else {
			setWidget(table);
		}
		
		getTab().updateTitleHeader(title.getOverview());
		getTab().hideBusyIndicator();
		getTab().markUpdated();
	}
	
	/**
	 * Invoked by the data provider.
	 * @param caught
	 */
	void handleGetRecordsFailure(Throwable caught) {
		
		// A deleted title is reported as a severe error with the exception's own message; other
		// failures are wrapped in the fetch failure text.
		if (caught instanceof ReadDeletedTitleException) {		
			getTab().showSevereError(caught.getMessage());
		} else {
			String message = getTab().getViewMessages().historyFetchFailure(caught.getMessage());
			getTab().showErrorPanel(message);
		}
		
		// The busy indicator is hidden on both paths, but only success marks the tab updated.
		getTab().hideBusyIndicator();
	}

}
