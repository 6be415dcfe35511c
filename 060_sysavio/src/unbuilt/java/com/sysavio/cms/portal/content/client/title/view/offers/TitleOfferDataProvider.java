/*
 * Supplies the columns and rows for a table of titles linked to one title through offers, and
 * builds each row's link and remove controls. init must run first: it fetches column definitions
 * from the offers service and fills the column list with a title ID column, one column per
 * returned definition, and then a remove column. getRecords fetches the current title and stores
 * it, then fetches the offer titles using that title's site flag, and reports each outcome to both
 * the table callback and the owning panel. Remove buttons read the stored title, so they are built
 * only after a title fetch has succeeded. Removing a link asks for confirmation, calls the
 * service, and on success schedules the shared timer, which makes the panel refresh.
 */
package com.sysavio.cms.portal.content.client.title.view.offers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleOfferDataProvider implements DataProvider<Long, TitleRecord> {
	private TitleOfferPanel parent;
	/**
	 * Filled by initializeColumns after init succeeds, and replaced outright by setDisplayColumns.
	 */
	private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
	public static final String TITLE_ID_COLUMN_NAME = "titleId";
	public static final String DELETE_COLUMN_NAME = "deleteButton";
    public static final String CELL_DELETE_COLUMN_STYLE = "content-cell-body-delete";
    public static final String DELETE_BUTTON_ENABLE_STYLE = "delete-button-enable";
    public static final String DELETE_BUTTON_DISABLE_STYLE = "delete-button-disable";
    
	/**
	 * GWT.create resolves these interfaces through deferred binding into async service proxies and
	 * localized text implementations.
	 */
	private IOffersTitleServiceAsync offersTitleService = (IOffersTitleServiceAsync) GWT.create(IOffersTitleService.class);
	private ITitleViewServiceAsync viewService = (ITitleViewServiceAsync) GWT.create(ITitleViewService.class);
	private ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
	private ContentMessages displayMessages = (ContentMessages) GWT.create(ContentMessages.class);
	/**
	 * Set on each successful title fetch in getRecords and read by buildDereferenceButton, so it
	 * is null until the first fetch succeeds.
	 */
	private UITitle uiTitle;	
	/**
	 * Supplied by the panel, and scheduled after a successful removal so that the panel refreshes.
	 */
	private Timer timer;
	
	public TitleOfferDataProvider(TitleOfferPanel parent, Timer timer) {
		this.parent = parent;
		this.timer = timer;
	}
	
	/**
	 * Shows the busy indicator for the column request and hides it on both outcomes before
	 * reporting to callback; columns are added only on success.
	 */
	public void init(final AsyncCallback<Void> callback) {
		parent.getTab().showBusyIndicator();
		offersTitleService.getRefTitleSearchColumns(new NeptuneAsyncCallback<List<UiColumn>>() {
			public void onNeptuneFailure(Throwable caught) {
				parent.getTab().hideBusyIndicator();
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(List<UiColumn> result) {
				parent.getTab().hideBusyIndicator();
				initializeColumns(result);
				callback.onSuccess(null);
			}
		});
	}
	
	/**
	 * The order is fixed: ID column first, then server columns in the order returned, then the
	 * remove column last; for example, two definitions give four columns.
	 */
	private void initializeColumns(List<UiColumn> searchResultsColumns) {
		columns.add(prepareTitleIdColumn());
		for (UiColumn uiColumn : searchResultsColumns) {
			SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, null);
			// Each server column's cell style comes from the column's own definition.
			column.setCellStyle(column.getColumnCellStyle());
			columns.add(column);
		}
		columns.add(prepareDereferenceColumn());
	}
	
	/**
	 * Reports success at once, because the columns are already loaded by init.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
    }
	
    @Override
    public List<Column<?, TitleRecord>> getColumns() {
        return columns;
    }
    
    @Override
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        Long titleId = getTitleId();
        parent.getTab().showBusyIndicator();
        viewService.getTitle(titleId, new NeptuneAsyncCallback<UITitle>(){

			@Override
			public void onNeptuneFailure(Throwable caught) {
				parent.getTab().hideBusyIndicator();
				// A failed title fetch fails the table callback and also alerts the raw message,
				// without going through the panel's error handling.
				callback.onFailure(caught);
				Window.alert(caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(UITitle result) {
				// Stored before the second call so that remove buttons built for these records see
				// this title's site flag.
				setUiTitle(result);
				boolean isSiteTitle = result.getOverview().isSiteTitle();
				// The ID sent is the one from the fetched title, together with its site flag.
				offersTitleService.getOfferTitles(isSiteTitle, result.getId(), new NeptuneAsyncCallback<UISearchResult>() {
		            @Override
		            public void onNeptuneFailure(Throwable caught) {
		            	parent.getTab().hideBusyIndicator();
		            	callback.onFailure(caught);
		                // Offer fetch failures go to the panel, which chooses between a severe
		                // error and an error panel.
		                parent.handleGetRecordsFailure(caught);
		            }

		            @Override
		            public void onNeptuneSuccess(UISearchResult searchResult) {
		            	parent.getTab().hideBusyIndicator();
		                List<TitleRecord> records = new ArrayList<TitleRecord>();
		                // A null title list is reported to the table and the panel as no records.
		                // The busy indicator has already been hidden.
		                if (searchResult.getTitles() == null) {
		                	callback.onSuccess(records);
		                	parent.handleGetRecordsSuccess(searchResult, records.size());
		    				return;
		    			}
		    			// Each search record becomes one TitleRecord, in the order the service
		    			// returned them.
		    			for (UISearchResultRec t : searchResult.getTitles()) {
		    				records.add(new TitleRecord(t));
		    			}
		                // The table gets the records before the panel decides whether to show the
		                // table or the no-offers label.
		                callback.onSuccess(records);
		                parent.handleGetRecordsSuccess(searchResult, records.size());
		            }
		        });
			}
        	
        });
	}
    
    public UITitle getUiTitle() {
		return uiTitle;
	}

	public void setUiTitle(UITitle uiTitle) {
		this.uiTitle = uiTitle;
	}

	/**
	 * Read from the tab's view input on each call, so both the fetch and the removal use the title
	 * currently shown.
	 */
	protected Long getTitleId() {
        return parent.getTab().getViewInput().getTitleId();
    }

    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        throw new UnsupportedOperationException();
    }

    public boolean isRecordCountEnabled() {
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }
    
	/**
	 * The header text is fixed and not localized; each cell shows a hyperlink built from the row's
	 * title ID.
	 */
	private Column<String, TitleRecord> prepareTitleIdColumn(){
        ColumnBase<String, TitleRecord> column = null;
        String displayName = "Title ID";
        column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(TitleRecord record) {
                return new TitleHyperLinkView(record.getTitle().getId());
            }
        };	
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }
	
	/**
	 * Builds a new hyperlink on every getWidget call, with the ID as the link text.
	 */
	private class TitleHyperLinkView implements View<String> {

        long titleId;
        
		public TitleHyperLinkView(long titleId) {
			this.titleId = titleId;
		}
        
		@Override
		public Widget getWidget() {
			Map<String, String> anchorTokens = new HashMap<String, String>();
	        anchorTokens.put("Id", String.valueOf(titleId));
	        // The history token is captured when the widget is built, not when the link is
	        // clicked.
	        anchorTokens.put("returnAnchor", History.getToken());
	        // The token is "Content.Search." followed by the tokenizer's encoding of the Id and
	        // returnAnchor pairs; for title 42 the link reads "42".
	        String token = "Content.Search." + (new AnchorTokenizer()).buildAnchor(anchorTokens);
	        @SuppressWarnings("deprecation")
	        Hyperlink hyperlink = new Hyperlink(String.valueOf(titleId), token);
	        return hyperlink;
		}
		
		public String getStyleName() {
			return "table-data-link";
		}

		/**
		 * Holds no resources, so there is nothing to release.
		 */
		public void release() {
		}
	}
    
	/**
	 * This column has a null name and a localized header; each cell is a remove button for the
	 * row's key.
	 */
	private Column<Widget, TitleRecord> prepareDereferenceColumn() {
        ColumnBase<Widget, TitleRecord> column = null;
        String displayName = parent.getTab().getViewMessages().dereferenceButtonText();
        column = new ColumnBase<Widget, TitleRecord>(null, displayName) {

            @Override
            public View<Widget> getView(TitleRecord record) {
                // The row key is passed on as the offer title ID to remove.
                return new DereferenceButtonView(record.getKey());
            }
        };
        column.setCellStyle(CELL_DELETE_COLUMN_STYLE);
        return column;
    }
	
    /**
     * Replaces the whole list, including the ID and remove columns added by initializeColumns.
     */
    public void setDisplayColumns(List<Column<?, TitleRecord>> columns) {
        this.columns = columns;
    }
    
    private class DereferenceButtonView implements View<Widget>{
        Long titleId;
        
        public DereferenceButtonView(Long titleId){
            this.titleId = titleId;
        }
        
        @Override
        public Widget getWidget() {
            return buildDereferenceButton(titleId);
        }
        
        public String getStyleName() {
            return "content-AssetContent-deleteButton";
        }

        public void release() {
        }
    }
	
    /**
     * The button is enabled unless the stored title is a site title, in which case it gets the
     * disabled image and style; uiTitle must already be set.
     */
    private Widget buildDereferenceButton(final Long offerTitleId) {
		boolean enabled = true;
		String styleName = DELETE_BUTTON_ENABLE_STYLE;
		ImageWidget deleteImage = new ImageWidget("cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
		if (getUiTitle().getOverview().isSiteTitle()) {
            deleteImage = new ImageWidget("cms_contentmgmt_ui/resources/images/title_metadata_delete_disable.gif");
            styleName = DELETE_BUTTON_DISABLE_STYLE;
            enabled = false;
        }
        deleteImage.addStyleName(styleName);
        @SuppressWarnings("deprecation")
		PushButtonWidget button = new PushButtonWidget(deleteImage);
        button.addStyleName("content-AssetContent-deleteButton");
        button.setEnabled(enabled);
        // A click only opens the confirmation popup; the service is called only if the user
        // confirms.
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	handleDereferenceOfferTitle(offerTitleId);
            }
        });
        return button;
    }
    
    /**
     * Yes hides the popup and calls removeTitleFromOffer with the shown title's ID and the offer
     * title ID; No only hides the popup.
     */
    private void handleDereferenceOfferTitle(final Long offerTitleId) {
		final PopupContainer confirmation = new PopupContainer(false, true);
		VerticalContainer popContainer = new VerticalContainer();
		popContainer.add(new LabelWidget(displayMessages.confirmationMessage(displayConstants.dereferencedAllConfirmation())));
	    HorizontalContainer buttonContainer = new HorizontalContainer();
	    buttonContainer.addStyleName("cms_button_container");
	    ButtonWidget yesButton = new ButtonWidget(displayConstants.confirmationYes());
		yesButton.removeStyleName("gwt-Button");
	    yesButton.addStyleName("ebBtn");
	    yesButton.addStyleName("ebBtn_color_green");
	    yesButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				confirmation.hide();
            	parent.getTab().showBusyIndicator();
            	offersTitleService.removeTitleFromOffer(getTitleId(), offerTitleId, new NeptuneAsyncCallback<Void>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                    	// On failure the indicator is hidden here, and the error is shown in the
                    	// tab's error panel.
                    	parent.getTab().hideBusyIndicator();
                    	parent.getTab().showErrorPanel(caught.getLocalizedMessage());
                    }

                    @Override
                    public void onNeptuneSuccess(Void result) {
                    	// The busy indicator stays up until the refresh that runs one second later
                    	// completes; scheduling a GWT Timer that is already pending cancels the
                    	// earlier run first.
                    	timer.schedule(1000);
                    }
                });
			}
		});
	    buttonContainer.add(yesButton);
	    ButtonWidget noButton = new ButtonWidget(displayConstants.confirmationNo());
	    noButton.removeStyleName("gwt-Button");
	    noButton.addStyleName("ebBtn");
		noButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				confirmation.hide();
			}
		});
		buttonContainer.add(noButton); 
		popContainer.add(buttonContainer);
		popContainer.setCellHorizontalAlignment(buttonContainer, HasHorizontalAlignment.ALIGN_CENTER);
		confirmation.add(popContainer);
		// The popup is centered before it is shown.
		confirmation.center();
		confirmation.show();
	}
}
