/*
 * Shows the titles referenced by one asset as a table, with quick and advanced search buttons for
 * adding more. initDataProvider has to run first: it creates the data provider, waits for its
 * columns, then builds the widgets and starts the search popup's setup, and refresh does nothing
 * until then. The data provider drives this panel's shared busy indicator and fires
 * ViewChangeEvents on it, which reach the listeners registered through addViewChangeHandler.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class RefTitlesPanel extends Composite implements HasViewChangeHandlers {

   
    /**
     * Null until initDataProvider runs.
     */
    RefTitleTableDataProvider dataProvider;
    
    private VerticalContainer mainContainer;
    
    SearchPopup searchPopup = new SearchPopup(this);

    /**
     * Swapped for a new instance by refresh while the table has not finished initializing.
     */
    private RefTitlesTable refTitleTable;
    
	private final BusyIndicator busyIndicator = new BusyIndicator();

    private final AssetTree.AssetInfo asset;

    private static final String STYLE_NAME = "content-AssetContent"; //$NON-NLS-1$
	
	private ContentConstants displayConstants;
	
	/**
	 * Builds no widgets; initDataProvider builds them once the columns are loaded.
	 */
	public RefTitlesPanel(AssetTree.AssetInfo assetInfo){    
        this.asset = assetInfo;
        this.displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
    }


    private void initWidgets(){  
        
        refTitleTable = new RefTitlesTable(this, dataProvider);
        
        mainContainer = new VerticalContainer();
        mainContainer.addStyleName(STYLE_NAME);
        mainContainer.setWidth("100%"); //$NON-NLS-1$

        // Makes mainContainer the root of this composite; Composite allows initWidget only once,
        // so initWidgets must not run twice on one panel.
        initWidget(mainContainer);
        mainContainer.add(refTitleTable);
        mainContainer.add(createItemsButtonPanel());
    }
    
    private Widget createItemsButtonPanel() {
        SimplePanel buttonPanel = new SimplePanel();
        HorizontalContainer buttonContainer = new HorizontalContainer();
        buttonContainer.addStyleName("cms_button_container");
        buttonContainer.add(createQuickSearchButton());
        buttonContainer.add(createAdvancedSearchButton());

        buttonPanel.add(buttonContainer);
        return buttonPanel;
    }

    private Widget createAdvancedSearchButton() {
        ButtonWidget advanceSearchButton = new ButtonWidget(displayConstants.advanceSearch(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Moves to the content search view through a history token that carries this
                // asset's title id.
                History.newItem("Content.Search?offerTitleId=" + asset.getInput().getTitleId());
            }
        });
        advanceSearchButton.removeStyleName("gwt-Button"); //$NON-NLS-1$
        advanceSearchButton.addStyleName("ebBtn"); //$NON-NLS-1$
        advanceSearchButton.addStyleName("addgreen_button_icon"); //$NON-NLS-1$
        // Searching is enabled only for an asset that has a title id and is not a site title; the
        // quick search button uses the same rule.
        if (asset.getInput().getTitleId()!=null && !asset.getInput().isSiteTitle()) {
            advanceSearchButton.setEnabled(true);
        } else {
            advanceSearchButton.setEnabled(false);
        }
        return advanceSearchButton;
    }

    private Widget createQuickSearchButton() {
        ButtonWidget quickSearchButton = new ButtonWidget(displayConstants.quickSearch(), new ClickHandler() {
            public void onClick(ClickEvent event) {  
                // Resets the popup's search text, filters and selection so each opening starts
                // fresh.
                searchPopup.clearSearchBox();
                searchPopup.clearFilters();
                searchPopup.clearSelectionId();
                searchPopup.refresh();
               searchPopup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
                    @Override
                    public void setPosition(int offsetWidth, int offsetHeight) {
                        // Centers the popup in the browser window; with a client width of 1200 and
                        // a popup width of 400, left is (1200 - 400) / 2 = 400.
                        int left = (Window.getClientWidth() - offsetWidth) / 2;
                        int top = (Window.getClientHeight() - offsetHeight) / 2;
                        searchPopup.setPopupPosition(left, top);
                    }                    
                });
            }
        });
        quickSearchButton.removeStyleName("gwt-Button");//$NON-NLS-1$
        quickSearchButton.addStyleName("ebBtn"); //$NON-NLS-1$
        quickSearchButton.addStyleName("addgreen_button_icon");//$NON-NLS-1$

        if (asset.getInput().getTitleId()!=null && !asset.getInput().isSiteTitle()) {
            quickSearchButton.setEnabled(true);
        } else {
            quickSearchButton.setEnabled(false);
        }
        return quickSearchButton;  
    }   
    
    /**
     * On failure shows the error in an alert and passes it to the caller. On success builds the
     * widgets, then hands the caller's callback on to the search popup's own initialization
     * instead of completing it here.
     */
    public void initDataProvider(final AsyncCallback<Void> callback){
        
        dataProvider = new RefTitleTableDataProvider(this);
        dataProvider.init(new NeptuneAsyncCallback<Void>() {
            
            @Override
            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                initWidgets();
                searchPopup.initDataProvider(callback);
            }
        });
    }
    
	public void showBusyIndicator() {
	    // center both shows the indicator and places it in the middle of the window.
	    busyIndicator.center();
	}

	public void hideBusyIndicator() {
	    busyIndicator.hide();
	}
	
    /**
     * A table that never finished initializing is replaced by a new one at the same position in
     * the container; an initialized table just reloads its data.
     */
    public void refresh(){
        if (refTitleTable==null){
            return;
        }
        refTitleTable.setVisible(true);
        if (!refTitleTable.isInitialized()){
            int index = mainContainer.getWidgetIndex(refTitleTable);
            mainContainer.remove(refTitleTable);
            refTitleTable = new RefTitlesTable(this, dataProvider);
            mainContainer.insert(refTitleTable, index);
        } else {     
            
            refTitleTable.refresh();
        }

    }


    public AssetTree.AssetInfo getRootAssetInfo() {
        return asset;
    }

    @Override
    public HandlerRegistration addViewChangeHandler(final ViewChangeHandler handler) {
        // Registers the handler on this widget, so events passed to fireEvent here, including
        // those from the data provider, reach it.
        return addHandler(handler, ViewChangeEvent.getType());
    }
    
    /**
     * Passes each ViewChangeEvent it receives on to this panel's own ViewChangeHandlers.
     */
    private class EventHandler implements ViewChangeHandler {

        @Override
        public void onViewChange(ViewChangeEvent event) {            
            fireEvent(event);
        }
        
    }
}
