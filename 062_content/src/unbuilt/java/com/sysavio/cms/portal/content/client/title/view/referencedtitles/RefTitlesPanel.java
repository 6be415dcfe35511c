/*
 * Shows the referenced titles of one offer asset as a paged table with checkboxes, a count label,
 * a message area, and buttons for quick search, advanced search and batch removal. The constructor
 * only stores the asset and the parent view. initDataProvider must follow: it creates the
 * RefTitleTableDataProvider, loads its columns, and only then builds the widgets and initializes
 * the search popup. Batch removal queues ids in the provider and calls refresh, which reloads the
 * table; the provider fires ViewChangeEvents from this panel, so handlers registered through
 * addViewChangeHandler learn that the asset changed. A window resize handler is registered on load
 * and removed on unload, and it keeps the scroll area's height tied to the parent view.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.ericsson.cms.ui.common.client.widgets.ConfirmDialog;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.referencedtitles.quicksearch.SearchPopup;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Panel for Asset Title referenced title management
 * 
 * 
 */
public class RefTitlesPanel extends Composite implements HasViewChangeHandlers
{

	// --- Instance variables -------------------------------------------------------------------------------------//

	private RefTitleTableDataProvider dataProvider;
	/**
	 * Created together with the panel and given this panel. Its data provider is initialized only
	 * after the table columns have loaded.
	 */
	private SearchPopup searchPopup = new SearchPopup(this);
	private AssetPanel parentView;
	/**
	 * Null until initWidgets runs, and refresh does nothing while it is null.
	 */
	private Table<Long, TitleRecord> refTitleTable;
	private final BusyIndicator busyIndicator = new BusyIndicator();

	private final AssetTree.AssetInfo asset;
	private LabelWidget numRecordsLabel;
	private HorizontalContainer topPanel;
	private Integer totalRecordCount = null; // If this value is null, then do not show "(n)"
	private RefTitleValidationView messageView = new RefTitleValidationView();
	/**
	 * Set in onLoad and released in onUnload.
	 */
	private HandlerRegistration windowRegistration;
	private ScrollPanel scrollPanel;

	// --- Constants ----------------------------------------------------------------------------------------------//
	private static final String STYLE_NAME = "content-AssetContent";
	private static final String REF_ASSET_PANEL_STYLE = "ref-AssetPanel";
	private static final String REF_BUTTON_CONTAINER_STYLE = "ref-AssetPanel-button-container";
	private static final String REF_SEARCH_BUTTON_STYLE = "ref-AssetPanel-search-button";
	private static final String REF_TABLE_COUNT_STYLE = "ref-OrdertableTable-count";
	private static final String REF_TABLE_COUNT_LABEL_STYLE = "ref-OrdertableTable-count-label";

	private I18nContentConstants displayConstants = new I18nContentConstants("content");
	private I18nContentMessages contentMessages = new I18nContentMessages();

	// --- Constructor --------------------------------------------------------------------------------------------//

	/**
	 * Instantiates a new referenced title panel.
	 * 
	 */
	public RefTitlesPanel(final AssetTree.AssetInfo assetInfo, final AssetPanel parentView)
	{
		this.asset = assetInfo;
		this.parentView = parentView;
	}

	// --- Public interface----------------------------------------------------------------------------------------//
	private void initWidgets()
	{


		// The table must exist before the scroll panel below wraps it.
		initRefTilesTable();

		VerticalContainer mainContainer = new VerticalContainer();
		mainContainer.addStyleName(STYLE_NAME);
		mainContainer.setWidth("100%");
		// initWidget runs only here, after the data provider has loaded its columns, so the
		// composite has no widget before initDataProvider succeeds.
		this.initWidget(mainContainer);
		initTopPanel();
		mainContainer.add(topPanel);

		scrollPanel = new ScrollPanel(refTitleTable);
		scrollPanel.setWidth("96%");
		scrollPanel.addStyleName(REF_ASSET_PANEL_STYLE);
		// The height is set in a deferred command, after layout, from the parent view's height.
		updateSize();
		mainContainer.add(scrollPanel);
		mainContainer.add(createItemsButtonPanel());
		
	}

	private void initRefTilesTable()
	{
		refTitleTable = new Table<Long, TitleRecord>(dataProvider);
		refTitleTable.addRefreshListener(new Table.RefreshListener()
		{
			@Override
			public void updated()
			{
				// Returns the scroll view to the top after each table refresh.
				scrollPanel.scrollToBottom();
				scrollPanel.scrollToTop();
			}
		});

		// The same page feature goes to the data provider, which reads the page number and size
		// from it in getRecords, and to the table. reset puts it back to its start state.
		CookieStoreBasedPageFeatureImpl pageFeature = new CookieStoreBasedPageFeatureImpl("refTitleList", true);
		pageFeature.reset();
		dataProvider.setPageFeature(pageFeature);
		refTitleTable.addPageFeature(pageFeature);
		refTitleTable.initialize(null);
	}

	private void initTopPanel()
	{
		numRecordsLabel = new LabelWidget("");
		numRecordsLabel.setStyleName(REF_TABLE_COUNT_STYLE);
		
		// A fixed caption, followed by the "(n)" count label that updateRecordCountLabel fills in.
		Label numRecordsLabelFront = new Label(displayConstants.referencedTitlesCount());
		numRecordsLabelFront.setStyleName(REF_TABLE_COUNT_LABEL_STYLE);

		HorizontalContainer recordCountContainer = new HorizontalContainer();
		recordCountContainer.add(numRecordsLabelFront);
		recordCountContainer.add(numRecordsLabel);

		topPanel = new HorizontalContainer();
		topPanel.add(recordCountContainer);
		topPanel.add(messageView);
		topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
	}

	public void showMessage(UITitleValidationMessage message)
	{
		messageView.showMessage(message);
	}

	/**
	 * Update the total number of records that match the search criteria.
	 * 
	 * @param recordCount
	 *            Record count.
	 */
	void setTotalRecordCount(Integer recordCount)
	{
		// A null or negative count blanks the label. A count of 9 shows "(9)".
		if (recordCount == null || recordCount < 0)
		{
			resetTotalRecordCount();
		}
		else
		{
			this.totalRecordCount = recordCount;
			updateRecordCountLabel();
		}
	}

	/**
	 * Get The total number of records that match the search criteria.
	 * 
	 * @return total record count
	 */
	Integer getTotalRecordCount()
	{
		return totalRecordCount;
	}

	/**
	 * Update the count label value to the total number of records that match the search criteria.
	 */
	void updateRecordCountLabel()
	{
		// A null count means the count is unknown, so the label is left empty rather than showing
		// "(null)".
		if (totalRecordCount == null)
		{
			numRecordsLabel.setText("");
		}
		else
		{
			numRecordsLabel.setText("(" + totalRecordCount + ")");
		}
	}

	/**
	 * Reset the total number of records that match the search criteria. This is normally after a criteria change,
	 * but before the number of records matching a new criteria is received.
	 */
	private void resetTotalRecordCount()
	{
		totalRecordCount = null;
		updateRecordCountLabel();
	}
	/**
	 * The buttons appear in this order: quick search, advanced search, batch disassociate.
	 */
	private Widget createItemsButtonPanel()
	{
		SimplePanel buttonPanel = new SimplePanel();
		HorizontalContainer buttonContainer = new HorizontalContainer();
		buttonContainer.addStyleName(REF_BUTTON_CONTAINER_STYLE);
		buttonContainer.add(createQuickSearchButton());
		buttonContainer.add(createAdvancedSearchButton());
		buttonContainer.add(createBatchDisassociateButton());
		buttonPanel.add(buttonContainer);
		
		return buttonPanel;
	}
	
	private Widget createBatchDisassociateButton()
	{
		ButtonWidget batchDisassociateButton = new ButtonWidget(displayConstants.batchDisassociateButtonName(), new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// Selection relies on the checkbox column that the data provider enables.
				final List<TitleRecord> selectedRecords = refTitleTable.getSelectedRecords();
				
				if(!selectedRecords.isEmpty())
				{
					createBatchDisassociateButtonAction(selectedRecords);
				}
				else
				{
					// With nothing selected, an error message is shown and no dialog opens.
					showMessage(new UITitleValidationMessage(contentMessages.notifySelectReferencedTitleFirst(), UITitleValidationMessageType.Error));
				}
			}
		});
		batchDisassociateButton.removeStyleName("gwt-Button");
		batchDisassociateButton.addStyleName("ebBtn");
		batchDisassociateButton.addStyleName("disassociate_button_icon");
		return batchDisassociateButton;
	}
	
	/**
	 * Ids are queued only when the user confirms. Refresh then makes the provider apply them. The
	 * success message is shown after refresh because refresh clears any current message first.
	 */
	private void createBatchDisassociateButtonAction(final List<TitleRecord> selectedRecords)
	{
		Command yes = new Command() {
			 
			public void execute() 
			{
				for(TitleRecord titleRecord: selectedRecords)
				{
					dataProvider.addDeleteTitle(titleRecord.getKey());
				}
				
				refresh();
				showMessage(new UITitleValidationMessage(contentMessages.notifySucceedRemoveReferenced(), UITitleValidationMessageType.Succeed));
			}
		};
		
		ConfirmDialog confirmDialog = new ConfirmDialog(displayConstants.confirmDialogTitle(), contentMessages.confirmDisassociateRefTitles(), displayConstants.confirmationYes(), displayConstants.confirmationNo(), yes);
        confirmDialog.center();
        confirmDialog.show();
	}

	private Widget createAdvancedSearchButton()
	{
		ButtonWidget advanceSearchButton = new ButtonWidget(displayConstants.advanceSearch(), new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// Navigates by history token to the content search, passing this offer's title id.
				History.newItem("Content.Search?offerTitleId=" + asset.getInput().getTitleId());
			}
		});
		advanceSearchButton.removeStyleName("gwt-Button");
		advanceSearchButton.addStyleName("ebBtn");
		advanceSearchButton.addStyleName("search_button_icon");
		advanceSearchButton.addStyleName(REF_SEARCH_BUTTON_STYLE);
		// Enabled only when the offer has a title id and is not a site title. The quick search
		// button applies the same rule.
		if (asset.getInput().getTitleId() != null && !asset.getInput().isSiteTitle())
		{
			advanceSearchButton.setEnabled(true);
		}
		else
		{
			advanceSearchButton.setEnabled(false);
		}
		return advanceSearchButton;
	}

	private Widget createQuickSearchButton()
	{
		ButtonWidget quickSearchButton = new ButtonWidget(displayConstants.quickSearchesLabel(), new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// The popup is reset each time it opens, so earlier search state is not shown
				// again.
				searchPopup.reset();
				searchPopup.center();
				searchPopup.show();
			}
		});
		quickSearchButton.removeStyleName("gwt-Button");
		quickSearchButton.addStyleName("ebBtn");
		quickSearchButton.addStyleName("ebBtn_color_darkBlue");
		quickSearchButton.addStyleName("search_button_icon");
		quickSearchButton.addStyleName(REF_SEARCH_BUTTON_STYLE);
		if (asset.getInput().getTitleId() != null && !asset.getInput().isSiteTitle())
		{
			quickSearchButton.setEnabled(true);
		}
		else
		{
			quickSearchButton.setEnabled(false);
		}
		return quickSearchButton;
	}

	/**
	 * Initialize the data provider.
	 * 
	 * @param callback
	 *            Callback when initialization completes.
	 */
	public void initDataProvider(final AsyncCallback<Void> callback)
	{
		// The provider must exist before initWidgets, because the table is built on it.
		this.dataProvider = new RefTitleTableDataProvider(this);
		dataProvider.init(new NeptuneAsyncCallback<Void>()
		{
			@Override
			public void onNeptuneFailure(final Throwable caught)
			{
				// On failure the error is shown in an alert and no widgets are built.
				Window.alert(caught.getLocalizedMessage());
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(Void result)
			{
				initWidgets();
				// The caller's callback is handed on, so it completes only when the search popup's
				// provider has been initialized.
				searchPopup.initDataProvider(callback);

			}
		});
	}

	/**
	 * Show wait cursor while an operation is pending.
	 */
	public void showBusyIndicator()
	{
		// center shows the indicator as well as positioning it.
		busyIndicator.center();
	}

	/**
	 * Stop wait cursor when pending operation complete.
	 */
	public void hideBusyIndicator()
	{
		busyIndicator.hide();
	}

	/**
	 * Refresh the content of the title list.
	 */
	public void refresh()
	{
		// Any earlier message is cleared before the reload.
		if(messageView.getMessage()!= null)
		{
			messageView.showMessage(null);
		}
		
		// A missing title id only adds an information message. The table is still refreshed if it
		// exists.
		if (asset.getInput().getTitleId() == null)
		{
			UITitleValidationMessage message = new UITitleValidationMessage(contentMessages.notifySaveOfferFirst(),
					UITitleValidationMessageType.Information);
			showMessage(message);
		}

		if (refTitleTable == null)
		{
			return;
		}
		refTitleTable.setVisible(true);
		// If the table is not initialized, it is rebuilt with a fresh page feature and swapped
		// into the scroll panel. Otherwise it is reloaded in place, which calls the provider's
		// getRecords.
		if (!refTitleTable.isInitialized())
		{
			initRefTilesTable();
			scrollPanel.setWidget(refTitleTable);
		}
		else
		{
			refTitleTable.refresh();
		}
	}

	/**
	 * @return the asset the title panel is associated with
	 */
	AssetTree.AssetInfo getRootAssetInfo()
	{
		return this.asset;
	}

	/**
	 * Registers a ViewChange event handler.
	 */
	@Override
	public HandlerRegistration addViewChangeHandler(final ViewChangeHandler handler)
	{
		return this.addHandler(handler, ViewChangeEvent.getType());
	}

	// --- Inner classes ------------------------------------------------------------------------------------------//

	/**
	 * ViewChangeEvent handler.
	 */
	private class EventHandler implements ViewChangeHandler
	{
		@Override
		public void onViewChange(ViewChangeEvent event)
		{
			RefTitlesPanel.this.fireEvent(event);
		}
	}

	/**
	 * Registers the window resize event handler.
	 */
	@Override
	protected void onLoad()
	{
		super.onLoad();

		windowRegistration = Window.addResizeHandler(new ResizeHandler()
		{
			@Override
			public void onResize(ResizeEvent event)
			{
				updateSize();
			}
		});
	}

	/**
	 * Unregister resize event handler.
	 */
	@Override
	protected void onUnload()
	{
		// Relies on onLoad having run first, because the registration is only set there.
		windowRegistration.removeHandler();
		windowRegistration = null;
		super.onUnload();
	}

	public void updateSize()
	{
		// Deferred so that sizes are read after layout. The popup is re-centered if it is showing,
		// and the scroll area gets the parent's height minus 111 pixels, so a 600 pixel parent
		// gives 489px.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
		{
			@Override
			public void execute()
			{
				if (searchPopup.isShowing())
				{
					searchPopup.center();
				}
				int height = parentView.getHeight() - 111;
				scrollPanel.setHeight(height + "px");
			}
		});
	}
}
