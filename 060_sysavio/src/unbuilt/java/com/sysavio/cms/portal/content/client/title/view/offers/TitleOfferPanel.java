/*
 * Hosts the offers table for a title tab and swaps its visible content between a loading label, a
 * no-offers label and the table. initDataProvider must run first: it creates the data provider
 * and, once the columns load, builds the table inside a scroll container. refresh then initializes
 * the table on first use and reloads it. The data provider reports fetch outcomes back through
 * handleGetRecordsSuccess and handleGetRecordsFailure, and shares this panel's timer so that a
 * removal triggers refresh. While the panel is attached, window resizes and table refreshes
 * recompute the scroll container's height.
 */
package com.sysavio.cms.portal.content.client.title.view.offers;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class TitleOfferPanel extends SimpleContainer {
    /**
     * Package-visible and null until initDataProvider runs.
     */
    TitleOfferDataProvider dataProvider;

    private TitleOfferTab parent;
    private Table<Long, TitleRecord> offerTitleTable;

    private ScrollContainer scrollContainer;
    private VerticalContainer mainContainer;
    
    private static final String STYLE_LOADING_LABEL = "content-TitleOfferPanel-loadingMessage";
    private static final String STYLE_OFFER_TABLE = "content-TitleOfferPanel-progressTable";
    private static final String STYLE_OFFER = "offer";
    private static final String STYLE_OFFER_PANEL = "content-TitleOfferPanel";
    private HandlerRegistration windowRegistration = null;
    /**
     * Widgets whose heights are subtracted from the scroll area; onLoad adds the tab's message
     * widget.
     */
    private List<Widget> offsettingWidgets = new ArrayList<Widget>();
	private Timer timer;

    public TitleOfferPanel(TitleOfferTab parent) {
        this.parent = parent;
        // Given to the data provider, and runs refresh when it fires.
        timer = new Timer() {
			@Override
			public void run() {
				refresh();
			}
		};
    }

    /**
     * Runs only after the provider's columns have loaded, because the table reads them from the
     * provider. A blank label stays in place until records arrive.
     */
    protected void initialize() {
    	offerTitleTable = new Table<Long, TitleRecord>(dataProvider);
    	
        offerTitleTable.addRefreshListener(new Table.RefreshListener() {
			@Override
			public void updated() {
				resizeScrollContainer();
			}
        });
        
        offerTitleTable.addStyleName(STYLE_OFFER_TABLE);
        
        scrollContainer = new ScrollContainer();
        
        mainContainer = new VerticalContainer();
        mainContainer.setStylePrimaryName(STYLE_OFFER_PANEL);
        mainContainer.addStyleDependentName(STYLE_OFFER);
        scrollContainer.add(offerTitleTable);
        mainContainer.add(scrollContainer);
        LabelWidget blankLabel = new LabelWidget("");
        setWidget(blankLabel);
    }
    
    private void showLoadingMessage() {
        String message = getTab().getViewMessages().offerLoading();
        LabelWidget label = new LabelWidget(message);
        label.addStyleName(STYLE_LOADING_LABEL);
        setWidget(label);
    }

    public void refresh() {
        // The loading label shows until a success or failure handler replaces it.
        showLoadingMessage();
        if (!offerTitleTable.isInitialized()) {
        	// The first refresh initializes the table. On failure, the error is reported as for
        	// a failed fetch.
        	offerTitleTable.initialize(new NeptuneAsyncCallback<Void>() {
                public void onNeptuneFailure(Throwable caught) {
                    handleGetRecordsFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                	offerTitleTable.refresh();
                }
            });
        } else {
        	offerTitleTable.refresh();
        }
    }
    
    public void initDataProvider() {
    	dataProvider = new TitleOfferDataProvider(this, timer);
    	dataProvider.init(new NeptuneAsyncCallback<Void>() {
    		public void onNeptuneFailure(Throwable caught) {
    			// If the columns fail to load, the error is alerted and the table is never built.
    			Window.alert(caught.getLocalizedMessage());
    		}
    		
    		public void onNeptuneSuccess(Void result) {
    			initialize();
    		}
    	});
    }
    
    public void addOffsettingWidget(Widget widget) {
        offsettingWidgets.add(widget);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        Widget messageWidget = getTab().getTitleView().getMessageViewWidget();
        // The contains check stops repeated attaches from adding the message widget twice.
        if (!offsettingWidgets.contains(messageWidget)) {
            offsettingWidgets.add(messageWidget);
        }
        // The registration is kept so that onUnload can remove the handler when the panel is
        // detached.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                resizeScrollContainer();
            }
        });
        resizeScrollContainer();
    }

    @Override
    protected void onUnload() {
        windowRegistration.removeHandler();
        windowRegistration = null;
        super.onUnload();
    }

    private void resizeScrollContainer() {
        if (scrollContainer == null) {
            // the panel has not been created yet so resizing
            // isn't necessary.
            return;
        }
        // Deferred so that widget heights are measured after the browser has laid them out.
        Scheduler.ScheduledCommand cmd = new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // For example, a client height of 900 with offsetting widgets of 40 and 60 gives
                // 900 - 280 - 40 - 60 = 520px.
                int height = Window.getClientHeight() - 280;
                for (Widget w : offsettingWidgets) {
                    height -= w.getOffsetHeight();
                }
                scrollContainer.setHeight(height + "px");
            }
        };
        Scheduler.get().scheduleDeferred(cmd);
    }

    void handleGetRecordsSuccess(UISearchResult result, int recordCount) {
    	// No records shows the no-offers label; otherwise the table container is shown.
    	if (recordCount == 0) {
            String message = getTab().getViewMessages().offerNotPresent();
            LabelWidget label = new LabelWidget(message);
            setWidget(label);
        } else {
		    setWidget(mainContainer);
		}
    	// Uses the title that the provider stored earlier in the same fetch, so it is set by the
    	// time this runs.
    	getTab().updateTitleHeader(dataProvider.getUiTitle().getOverview());
        getTab().hideBusyIndicator();
		getTab().markUpdated();
    }

    void handleGetRecordsFailure(Throwable caught) {
    	// A deleted title is shown as a severe error; any other failure is wrapped in the offer
    	// fetch failure message and shown in the error panel.
    	if (caught instanceof ReadDeletedTitleException) {
            //failure because the title has been deleted
    		getTab().showSevereError(caught.getMessage());
        } else {
        	TitleOfferTab tab = getTab();
        	String message = tab.getViewMessages().offerFetchFailure(caught.getMessage());
            tab.showErrorPanel(message);
        }
        getTab().hideBusyIndicator();
    }

    protected TitleOfferTab getTab() {
        return parent;
    }
}
