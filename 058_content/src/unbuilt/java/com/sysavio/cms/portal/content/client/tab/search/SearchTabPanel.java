/*
 * Builds the content search tab. A quick-search strip sits on top, and below it a tabbed area
 * holds saved, basic, advanced and column-selection searches, laid out vertically. Most sub-panels
 * send their messages through the quick-search container. The constructor also starts a chain of
 * asynchronous loads: asset tree, search columns, content classes, field specification, then the
 * basic panel reset. Each step starts only after the previous one succeeds. A failure at any step
 * writes an error to the shared message area and ends the chain. The Saved tab swaps between a
 * list of saved searches and an editor for one search, and its Create and Delete buttons show only
 * with the list.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class SearchTabPanel extends Composite {

    private static final String STYLE_SEARCH_TAB_PANEL = "search-tab-panel";
    /**
     * Added to the composite last, so the quick-search container always renders above the tabbed
     * container.
     */
    private VerticalContainer mainContainer; // vertical split of two containers:  quick search Panel at the top, resizable container at
    // the bottom

    private ResizableContainer quickSearchContainer; //holds quick searches
    private ResizableContainer resizableContainer; // holds - saved, basic, advanced, columns

    /**
     * The message area is passed to the quick-search container and the basic panel. Every load
     * failure in this class also writes its error here.
     */
    private MessageArea messageArea;

    /**
     * Quick, basic, advanced, saved and saved-list panels are each wired to the handler passed to
     * addTitleSearchHandler.
     */
    private QuickSearchPanel quickSearchPanel;
    private NewBasicSearchPanel basicSearchPanel;
    private AdvancedSearchPanel advancedSearchPanel;
    private SavedSearchPanel savedSearchPanel;
    private SavedSearchListPanel savedSearchListPanel;

    /**
     * This slot on the Saved tab shows either savedSearchListPanel or savedSearchPanel.
     * showListView and showSearchView swap between them.
     */
    private SimpleContainer savedSearchListWrapper;

    /**
     * Shared by the quick, saved-list and basic panels and shown as the column tab. The advanced
     * panel and the saved-search editor each get their own column panel.
     */
    private SearchColumnPanel searchColumnPanel;
    private SearchColumnPanel advancedSearchColumnPanel;
    private SearchColumnPanel savedSearchColumnPanel;

    private I18nContentConstants contentConstants = new I18nContentConstants("content");

    /**
     * GWT.create builds the RPC proxy for content-class lookups used in loadContentClasses.
     */
    private final IContentClassProviderAsync contentClassProvider = (IContentClassProviderAsync) GWT
            .create(IContentClassProvider.class);

    /**
     * Both buttons sit on the Saved tab. They are visible in the list view and hidden in the
     * single-search view.
     */
    final ButtonWidget createSavedSearchButton = new ButtonWidget( contentConstants.createButton() );
    final ButtonWidget deleteSavedSearchButton = new ButtonWidget( contentConstants.delButton() );

    private BusyIndicator busyIndicator;

    public SearchTabPanel( NeptuneSecurity neptuneSecurity,
                           UiCriteriaMode criteriaMode ) {
        busyIndicator = new BusyIndicator();
        messageArea = new MessageArea();
        // Clears the message area before any panel can write to it.
        messageArea.reset();

        // Build a Search Column Panel for each tab in the resizable container
        searchColumnPanel = new SearchColumnPanel( criteriaMode, true, true );
        // Built with both flags false, unlike searchColumnPanel, which is built with both flags
        // true.
        advancedSearchColumnPanel = new SearchColumnPanel( criteriaMode, false, false );
        savedSearchColumnPanel = new SearchColumnPanel( criteriaMode, false, false );

        // Title search context anchor, or the series one in series mode
        String anchorPrefix = "Content.Search";
        // A SERIES criteria mode switches every container anchor to the series search context. Any
        // other mode keeps the title search anchor.
        if ( UiCriteriaMode.SERIES.equals( criteriaMode )) {
            anchorPrefix = "Content.SeriesSearch";
        }

        quickSearchPanel = new QuickSearchPanel( searchColumnPanel, neptuneSecurity, criteriaMode );
        String quickSearchTitle = contentConstants.quickSearchesLabel();
        
        
        ///////////////////// Quick Search ///////////////////////////////////////
        quickSearchContainer = new ResizableContainer(quickSearchPanel, quickSearchTitle, anchorPrefix, messageArea);
        

        // Hides the tab bar because the quick-search container holds only this one panel.
        quickSearchContainer.getTabContainer().getTabBar().setVisible( false );

        // Quick-search messages go to the top container, which was given the shared message area.
        quickSearchPanel.registerMessageListener( quickSearchContainer );
        quickSearchPanel.resetFocus ();

        ///////////////////// Saved Search ///////////////////////////////////////
        savedSearchListPanel = new SavedSearchListPanel( searchColumnPanel, neptuneSecurity, criteriaMode );

        String savedSearchTabTitle = contentConstants.savedTabTitle();

        // Gives both saved-search panels a back reference to this panel.
        savedSearchListPanel.setSearchTabPanel( this );
        savedSearchPanel = new SavedSearchPanel( savedSearchColumnPanel, neptuneSecurity, criteriaMode );
        savedSearchPanel.setSearchTabPanel( this );

        // create a container to hold either the list or the saved search panel
        savedSearchListWrapper = new MessageEmitterSimpleContainer();
        // The list is shown first, so the Saved tab opens in list view.
        savedSearchListWrapper.setWidget( savedSearchListPanel );
        
        ///////////////////// Tab Container ///////////////////////////////////////
        resizableContainer = new ResizableContainer( savedSearchListWrapper, savedSearchTabTitle, anchorPrefix);

        ( ( IMessageEmitter ) savedSearchListWrapper ).registerMessageListener( quickSearchContainer );
        // Saved, advanced and column panels all register the quick-search container as their
        // message listener. Their messages therefore appear above the tabs, not in the tabbed
        // area.
        savedSearchColumnPanel.registerMessageListener( quickSearchContainer );
        savedSearchPanel.registerMessageListener( quickSearchContainer );

        // ****************************************************
        // Basic Search Tab
        // ****************************************************
        basicSearchPanel = new NewBasicSearchPanel( searchColumnPanel, criteriaMode, messageArea );
        // The basic panel takes the message area directly instead of registering a listener.
        resizableContainer.addTab( basicSearchPanel, contentConstants.basicSearchHeader() );



        // ****************************************************
        // Advanced Search Tab
        // ****************************************************
        advancedSearchPanel = new AdvancedSearchPanel( advancedSearchColumnPanel, neptuneSecurity, criteriaMode );

        // Tabs get indexes in order of creation: the saved wrapper passed to the constructor, then
        // basic, advanced and columns. The switch in the selection handler depends on this order.
        resizableContainer.addTab( advancedSearchPanel, contentConstants.advancedSearchHeader() );
        advancedSearchPanel.setSearchTabPanel( this );
        advancedSearchColumnPanel.registerMessageListener( quickSearchContainer );
        advancedSearchPanel.registerMessageListener( quickSearchContainer );


        // ****************************************************
        // Column Selection Tab
        // ****************************************************
        resizableContainer.addTab( searchColumnPanel, contentConstants.preferencesTabTitle() );
        searchColumnPanel.registerMessageListener( quickSearchContainer );

        // Runs only after every tab has been added.
        resizableContainer.reset();


        final TabContainer tabContainer = resizableContainer.getTabContainer();

        // Ensure we are notified when a tab is selected from the UI - need to load column information and perform any processing
        // required for each column panel in the resizable container
        tabContainer.addSelectionHandler( new SelectionHandler<Integer>() {

            // Every tab change first resets the quick-search listener and focus, then does extra
            // work for some tab indexes.
            public void onSelection( SelectionEvent<Integer> event ) {

            	
                // unregister any quick search messages on tab selection other than prior to selected advanced search
                quickSearchPanel.resetMessageListener();
                quickSearchPanel.resetFocus ();
                
                // Index 1 (basic) falls to the default branch and does nothing more.
                int selectedTabIndex = event.getSelectedItem().intValue();
                switch ( selectedTabIndex ) {
                    case 0 : { //saved search
                        savedSearchListWrapper.getWidget();
                        break;
                    }


                    // Case 2 has no break, so it falls through into case 3. Picking the advanced
                    // tab resets its listener and then also reloads the shared columns.
                    case 2 : // advanced search
                        advancedSearchPanel.resetMessageListener();

                    // Reloads searchColumnPanel through a remote call on each selection of tab 2
                    // or 3. Only a failure is reported.
                    case 3 : // column
                        // This should be based on remote call semantics to avoid reloading column data every time a tab is selected
                        searchColumnPanel.init( new NeptuneAsyncCallback<Void>() { //when tab selected re-init searchColumnPanel

                            public void onNeptuneSuccess( Void result ) {
                            }

                            public void onNeptuneFailure( Throwable caught ) {
                                messageArea.setErrorMessage( contentConstants.errorLoadingColumns() );
                            }
                        } );
                        break;

                    default :
                        break;
                }
            }
        } );

        // Buttons are keyed by the Saved tab title, which ties them to that tab.
        resizableContainer.addButton( savedSearchTabTitle, createSavedSearchButton);
        // Drops the default GWT button style so only the ebBtn classes apply.
        createSavedSearchButton.removeStyleName("gwt-Button");
        createSavedSearchButton.addStyleName("ebBtn");
        createSavedSearchButton.addStyleName("ebBtn_color_green");
    	createSavedSearchButton.addStyleName("create_button_icon");
        createSavedSearchButton.addClickHandler( new ClickHandler() {

            public void onClick( ClickEvent event ) {
                // An id of -1 opens an empty editor. Because -1 is not above 0, showSearchView
                // also hides the Copy button.
                goToSavedSearch(-1);
            }
        } );


        resizableContainer.addButton( savedSearchTabTitle, deleteSavedSearchButton);
        deleteSavedSearchButton.removeStyleName("gwt-Button");
        deleteSavedSearchButton.addStyleName("ebBtn");
        deleteSavedSearchButton.addStyleName("delete_button_icon");
        deleteSavedSearchButton.addClickHandler( new ClickHandler() {

            public void onClick( ClickEvent event ) {
                // Deletion is done by the list panel, which works on its current selection.
                savedSearchListPanel.deleteSelected();
            }
        } );

        mainContainer = new VerticalContainer();
        mainContainer.addStyleName(STYLE_SEARCH_TAB_PANEL);
        mainContainer.add(quickSearchContainer);
        mainContainer.add(resizableContainer);
        // initWidget must run before the composite is used. The async load chain is started only
        // after this call.
        initWidget(mainContainer);

        // Starts the load chain. Until it finishes, the panels work without loaded columns,
        // content classes or spec.
        initializeAssetTreeObj();
    }

    public ResizableContainer getResizableContainer() {
        return resizableContainer;
    }

    public void addHeightOffsettingWidget( Widget w ) {
        resizableContainer.addHeightOffsettingWidget( w );
    }

    public void setOffsetHeight( int offsetHeight ) {
        resizableContainer.setOffsetHeight( offsetHeight );
    }

    /**
     * The handler is added to each sub-panel that is not null and also to this composite for
     * TitleSearchEvent. Only the composite's registration is returned, so removing it leaves the
     * sub-panel registrations in place.
     */
    public HandlerRegistration addTitleSearchHandler( TitleSearchHandler handler ) {
        if ( savedSearchPanel != null ) {
            savedSearchPanel.addTitleSearchHandler( handler );
        }
        if ( quickSearchPanel != null ) {
            quickSearchPanel.addTitleSearchHandler( handler );
        }

        if ( basicSearchPanel != null ) {
            basicSearchPanel.addTitleSearchHandler( handler );
        }
        if ( advancedSearchPanel != null ) {
            advancedSearchPanel.addTitleSearchHandler( handler );
        }
        if ( savedSearchListPanel != null ) {
            savedSearchListPanel.addTitleSearchHandler( handler );
        }

        return addHandler( handler, TitleSearchEvent.TYPE );
    }

    private void initializeAssetTreeObj() {
      // Step one of the chain. On success, loadSearchColumns runs; on failure, the spec error is
      // shown and nothing else loads.
      AssetTreeObject.initialize( new NeptuneAsyncCallback<Void>() {
        @Override
        public void onNeptuneFailure(Throwable aCaught) {
          messageArea.setErrorMessage( contentConstants.errorLoadingSpec() );
        }

        @Override
        public void onNeptuneSuccess(Void aResult) {
          loadSearchColumns();
        }
      });
    }

    private void loadSearchColumns() {
        // Step two fills the shared column panel. Content classes load only after it succeeds.
        searchColumnPanel.init( new NeptuneAsyncCallback<Void>() {

            public void onNeptuneSuccess( Void result ) {
                loadContentClasses();
            }

            public void onNeptuneFailure( Throwable caught ) {
                messageArea.setErrorMessage( contentConstants.errorLoadingColumns() );
            }
        } );
    }

    private void loadContentClasses() {
        contentClassProvider.getContentClassInfo( new NeptuneAsyncCallback<ContentClassInfo>() {

            // loadSpecification sends its request before the two setters run. The setters then
            // store the content classes and field options in the static field-tree holders.
            public void onNeptuneSuccess( ContentClassInfo result ) {
                loadSpecification();
                PMMFieldProvider.setContentClasses( result.getContentClasses() );
                AssetFieldTreeObject.setFieldOptions( result.getContentClassOptions() );
            }

            public void onNeptuneFailure( Throwable caught ) {
                messageArea.setErrorMessage( contentConstants.errorLoadingContentClasses() );
            }
        } );
    }



    private void loadSpecification() {
        IMdmFieldProviderAsync specManagerService = GWT.create( IMdmFieldProvider.class );
        // Sends the date of the last cached spec. The cached spec is replaced only when the result
        // reports that an update is needed.
        specManagerService.getFields( TreeCreator.getSpecLastUpdateDate(), new NeptuneAsyncCallback<FieldProviderResults>() {

            public void onNeptuneSuccess( FieldProviderResults result ) {
                if ( result.requiresUpdate() ) {
                    TreeCreator.setSpec( result );
                }
                // Runs whether or not the spec changed, so the basic panel is reset even on an
                // up-to-date cache.
                buildUi();
            }

            public void onNeptuneFailure( Throwable caught ) {
                messageArea.setErrorMessage(contentConstants.errorLoadingSpec());
                // Hides the busy indicator only on this failure path.
                busyIndicator.hide();
            }
        } );
    }

    private void buildUi() {
        basicSearchPanel.reset();
    }

    public QuickSearchPanel getQuickSearchPanel() {
        return quickSearchPanel;
    }
    
    /**
     * Resolves a partial sort description to a full column through the shared column panel.
     */
    public UiColumn getSortColumn( UiSortInfo partialSortInfo ) {
        return searchColumnPanel.getUiColumnForSavedSortColumn( partialSortInfo );
    }

    public AdvancedSearchPanel getAdvancedSearchPanel() {
        return advancedSearchPanel;
    }

    /**
     * Tabs are looked up by their visible title, so callers must pass the localized title string.
     */
    public void selectTab( String tabTitle ) {
        resizableContainer.selectTab( tabTitle );
    }

    public void goToSavedSearch( final int titleSearchId ) {
        // Loads the saved-search column panel first. The editor is shown only after the columns
        // load, and a failure leaves the current view as it is.
        savedSearchColumnPanel.init( new NeptuneAsyncCallback<Void>() {

            public void onNeptuneSuccess( Void result ) {
                showSearchView( titleSearchId );
            }

            public void onNeptuneFailure( Throwable caught ) {
                messageArea.setErrorMessage( contentConstants.errorLoadingColumns() );
            }
        } );
    }

    public void showListView() {
        selectTab( contentConstants.savedTabTitle() );
        savedSearchListWrapper.setWidget( savedSearchListPanel );

        // Refreshes the table each time the list comes back into view, so changes made in the
        // editor show up.
        savedSearchListPanel.refreshTable();

        createSavedSearchButton.setVisible( true );
        deleteSavedSearchButton.setVisible( true );
    }

    public void showSearchView( int titleSearchId ) {
        selectTab( contentConstants.savedTabTitle() );
        // Loads the criteria before the editor is placed in the wrapper.
        savedSearchPanel.loadCriteria( titleSearchId );
        savedSearchListWrapper.setWidget( savedSearchPanel );
        createSavedSearchButton.setVisible( false );
        deleteSavedSearchButton.setVisible( false );
        // The Copy button shows only for stored searches with a positive id, for example 7. A new
        // search with id -1 hides it.
        savedSearchPanel.getCopySearchButton().setVisible( titleSearchId > 0 );
    }

}
