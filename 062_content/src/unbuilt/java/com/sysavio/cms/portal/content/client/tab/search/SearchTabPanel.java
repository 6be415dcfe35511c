/*
 * Builds a search tab made of two stacked containers. The upper one holds a quick-search panel;
 * the lower one has tabs for saved searches, basic search (left out in SITE mode), advanced search
 * and column preferences. The constructor routes every sub-panel's messages to the quick-search
 * container and adds a tab-selection handler. It then starts a chain of async loads: asset tree,
 * then search columns, then content classes, then the field specification (plus site names in SITE
 * mode). The chain ends by resetting the basic panel. The saved-search tab switches one wrapper
 * between a list view and an editor view, and shows or hides the create and delete buttons to
 * match.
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
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteCachable;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.SiteFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchTabPanel extends Composite {

    private static final String STYLE_SEARCH_TAB_PANEL = "search-tab-panel";
    /**
     * Upper container; every sub-panel in the constructor registers it as its message listener, so
     * their messages show up here.
     */
    private ResizableContainer quickSearchContainer;
    /**
     * Lower tabbed container. Its tab order is saved list, basic (if present), advanced, then
     * preferences, which the selection handler's index switch relies on.
     */
    private ResizableContainer resizableContainer;
    private MessageArea messageArea;
    private QuickSearchPanel quickSearchPanel;
    private NewBasicSearchPanel basicSearchPanel;
    private AdvancedSearchPanel advancedSearchPanel;
    private SavedSearchPanel savedSearchPanel;
    private SavedSearchListPanel savedSearchListPanel;
    private SimpleContainer savedSearchListWrapper;
    /**
     * Column panel shared by the quick, saved-list and basic panels, and also shown as the
     * preferences tab. Advanced and saved-search editing each get their own instance.
     */
    private SearchColumnPanel searchColumnPanel;
    private SearchColumnPanel savedSearchColumnPanel;
    private I18nContentConstants contentConstants = new I18nContentConstants("content");
    private final IContentClassProviderAsync contentClassProvider = GWT.create(IContentClassProvider.class);
    private final ITitleSitesServiceAsync titleSitesService = GWT.create(ITitleSitesService.class);
    
    private final ButtonWidget createSavedSearchButton = new ButtonWidget(contentConstants.createButton());
    private final ButtonWidget deleteSavedSearchButton = new ButtonWidget(contentConstants.delButton());
    
    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * Stored at the end of the constructor and read later by loadSpecification to decide whether
     * site names are loaded.
     */
    private UiCriteriaMode uiCriteriaMode;

    SearchTabPanel(NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode, TitleSearchPanel titleSearchPanel) {
    	
		TitleSearchPanel.clearQuickSearchContent(criteriaMode);
		
        messageArea = new MessageArea();
        messageArea.reset();
        // Only this shared instance is built with both flags true; the two others below use false,
        // false.
        searchColumnPanel = new SearchColumnPanel(criteriaMode, true, true);
        SearchColumnPanel advancedSearchColumnPanel = new SearchColumnPanel(criteriaMode, false, false);
        savedSearchColumnPanel = new SearchColumnPanel(criteriaMode, false, false);
        
        // The prefix depends on the mode and is passed to both containers, so quick search and the
        // tabs share it.
        String anchorPrefix = "Content.Search";
        if(UiCriteriaMode.SERIES.equals(criteriaMode)){
        	anchorPrefix = "Content.SeriesSearch";
        }else if(UiCriteriaMode.SITE.equals(criteriaMode)){
        	anchorPrefix = "Sites.ContentSearch";
        }

        //quick search group
        quickSearchPanel = new QuickSearchPanel(searchColumnPanel, neptuneSecurity, criteriaMode);
        quickSearchPanel.setSearchTabPanel(this);
        String quickSearchTitle = contentConstants.quickSearchesLabel();
        quickSearchContainer = new ResizableContainer(quickSearchPanel, quickSearchTitle, anchorPrefix, messageArea); 
        // This container holds a single panel, so its tab bar is hidden.
        quickSearchContainer.getTabContainer().getTabBar().setVisible(false);
        quickSearchPanel.registerMessageListener(quickSearchContainer);
        quickSearchPanel.resetFocus();

        //SAVED SEARCH
        savedSearchListPanel = new SavedSearchListPanel(searchColumnPanel, neptuneSecurity, criteriaMode, this, titleSearchPanel);
        String savedSearchTabTitle = contentConstants.savedTabTitle();
        
        savedSearchPanel = new SavedSearchPanel(savedSearchColumnPanel, neptuneSecurity, criteriaMode);
        savedSearchPanel.setSearchTabPanel(this);
        
        // The wrapper becomes the saved tab's content, so showListView and showSearchView can swap
        // the list and the editor in place. The IMessageEmitter cast below works only because of
        // this concrete type.
        savedSearchListWrapper = new MessageEmitterSimpleContainer();
        savedSearchListWrapper.setWidget(savedSearchListPanel);
        
        // Passing the wrapper here makes the saved tab index 0 in the selection handler.
        resizableContainer = new ResizableContainer(savedSearchListWrapper, savedSearchTabTitle, anchorPrefix);
        
        ((IMessageEmitter)savedSearchListWrapper).registerMessageListener(quickSearchContainer);
        
        savedSearchColumnPanel.registerMessageListener(quickSearchContainer);
        savedSearchPanel.registerMessageListener(quickSearchContainer);
        
        //basic search
        if (!UiCriteriaMode.SITE.equals(criteriaMode)) {
        	// In SITE mode basicSearchPanel stays null, which is why addTitleSearchHandler,
        	// buildUi and the tab handler all check it.
        	basicSearchPanel = new NewBasicSearchPanel(searchColumnPanel, criteriaMode, messageArea);
        	resizableContainer.addTab(basicSearchPanel, contentConstants.basicSearchHeader());
        }

        //advanced search
        advancedSearchPanel = new AdvancedSearchPanel(advancedSearchColumnPanel, neptuneSecurity, criteriaMode);
        resizableContainer.addTab(advancedSearchPanel, contentConstants.advancedSearchHeader());
        advancedSearchPanel.setSearchTabPanel(this);
        
        advancedSearchColumnPanel.registerMessageListener(quickSearchContainer);
        advancedSearchPanel.registerMessageListener(quickSearchContainer);
        
        //preferences
        resizableContainer.addTab(searchColumnPanel, contentConstants.preferencesTabTitle());
        searchColumnPanel.registerMessageListener(quickSearchContainer);

        // reset to saved search list view
        resizableContainer.reset();
        resizableContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
            	quickSearchPanel.resetMessageListener();
            	quickSearchPanel.resetFocus();
            	int selectedTabIndex = (Integer) event.getSelectedItem();
            	// Without the basic tab, later indices are shifted up to match the cases below.
            	if (basicSearchPanel == null && selectedTabIndex > 0) {
            		// Example in SITE mode: the tabs are saved 0, advanced 1, preferences 2.
            		// Selecting preferences gives 2, which becomes 3 here and reaches the column
            		// reload below.
            		selectedTabIndex++;
            	}
            	boolean hideSavedSearchLoadingIndicator = true;
            	
            	switch (selectedTabIndex) {
            		case 0:
            			// Only the saved tab keeps the saved-list busy indicator. Every other
            			// index, including the default, hides it after the switch.
            			hideSavedSearchLoadingIndicator = false;
            			break;
            		case 2:
            			advancedSearchPanel.resetMessageListener();
            			break;
            		case 3:
                		// Column settings are reloaded each time the preferences tab is selected.
                		// A failure only shows an error, and success needs no further step.
                		searchColumnPanel.init(new NeptuneAsyncCallback<Void>() {

                			public void onNeptuneFailure(Throwable caught) {
                        	
                				messageArea.setErrorMessage(contentConstants.errorLoadingColumns());
                				
                			}

                			public void onNeptuneSuccess(Void result) {
                        	
                			}
                		});
                		break;
            		default:
            			break;
            	}
            	
            	if (hideSavedSearchLoadingIndicator) {
                	hideSavedSearchLodingIndicator();
                }
            }
        });
        
        // Both buttons are registered under the saved tab title, so they belong to that tab.
        resizableContainer.addButton(savedSearchTabTitle, createSavedSearchButton);
        createSavedSearchButton.removeStyleName("gwt-Button");
        createSavedSearchButton.addStyleName("ebBtn");
        createSavedSearchButton.addStyleName("ebBtn_color_green");
        createSavedSearchButton.addStyleName("create_button_icon");
        createSavedSearchButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // An id of -1 opens the editor for a new search; showSearchView then hides the
                // copy button because -1 is not greater than 0.
                goToSavedSearch(-1);
            }
        });
        
        resizableContainer.addButton(savedSearchTabTitle, deleteSavedSearchButton);
        deleteSavedSearchButton.removeStyleName("gwt-Button");
        deleteSavedSearchButton.addStyleName("ebBtn");
        deleteSavedSearchButton.addStyleName("delete_button_icon");
        deleteSavedSearchButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				savedSearchListPanel.deleteSelected();
				
			}
        });

        VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.addStyleName(STYLE_SEARCH_TAB_PANEL);
        mainContainer.add(quickSearchContainer); 	// Quick Search
        mainContainer.add(resizableContainer);    	// Saved, Basic, Advanced, Preferences
        initWidget(mainContainer);
        // Set before initializeAssetTreeObj starts the load chain, whose last step reads this
        // field.
        uiCriteriaMode = criteriaMode;

        initializeAssetTreeObj();
    }
    
    /**
     * Delegates to the saved-list panel. Called on every tab switch away from index 0 and before
     * opening the saved-search editor.
     */
    public void  hideSavedSearchLodingIndicator() {
    	savedSearchListPanel.hideBusyIndicator();
    }
    
    public ResizableContainer getQuickSearchContainer() {
        return quickSearchContainer;
    }

    public void addHeightOffsettingWidget(Widget w) {
        resizableContainer.addHeightOffsettingWidget(w);
    }

    public void setOffsetHeight(int offsetHeight) {
        resizableContainer.setOffsetHeight(offsetHeight);
    }

    /**
     * The same handler is added to each sub-panel that exists and to this composite. The returned
     * registration comes only from this composite's own addHandler, so removing it leaves the
     * handler attached to the sub-panels.
     */
    public HandlerRegistration addTitleSearchHandler(TitleSearchHandler handler) {
    	if (savedSearchPanel != null) {
    		savedSearchPanel.addTitleSearchHandler(handler);
    	}
    	if (quickSearchPanel != null) {
    		quickSearchPanel.addTitleSearchHandler(handler);
    	}
    	if (basicSearchPanel != null) {
    		basicSearchPanel.addTitleSearchHandler(handler);
    	}
    	if (advancedSearchPanel != null) {
    		advancedSearchPanel.addTitleSearchHandler(handler);
    	}
    	if (savedSearchListPanel != null) {
    		savedSearchListPanel.addTitleSearchHandler(handler);
    	}
    	return addHandler(handler, TitleSearchEvent.TYPE);
    }

    /**
     * First step of a strictly ordered chain: each step starts only when the previous one
     * succeeds. A failure shows an error and stops the chain, so later data is never loaded.
     */
    private void initializeAssetTreeObj() {
        AssetTreeObject.initialize(new NeptuneAsyncCallback<Void>() {

			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.errorLoadingSpec());
			}

			public void onNeptuneSuccess(Void result) {
				loadSearchColumns();
			}
		});
	}
    
    /**
     * Second step: the shared column panel is initialised before the content classes are
     * requested.
     */
    private void loadSearchColumns() {
		searchColumnPanel.init(new NeptuneAsyncCallback<Void>() {

			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.errorLoadingColumns());
			}

			public void onNeptuneSuccess(Void result) {
				loadContentClasses();
			}
		});
	}

	private void loadContentClasses() {
		contentClassProvider.getContentClassInfo(new NeptuneAsyncCallback<ContentClassInfo>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.errorLoadingContentClasses());
			}
			
			@Override
			public void onNeptuneSuccess(ContentClassInfo result) {
				// loadSpecification only sends a request, so the two static setters below run
				// before its callback calls buildUi.
				loadSpecification();
				PMMFieldProvider.setContentClasses(result.getContentClasses());
				AssetFieldTreeObject.setFieldOptions(result.getContentClassOptions());
			}
		});
	}

	/**
	 * Requests every site grouped by type and stores name options in SiteFieldProvider. It runs
	 * only when loadSpecification is in SITE mode, and in parallel with the field request.
	 */
	private void loadSiteName() {
		titleSitesService.getAllSiteTypeMap(new NeptuneAsyncCallback<Map<UISiteType,List<UISiteCachable>>>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.loadSiteError() + caught.toString());
			}
			
			@Override
			public void onNeptuneSuccess(Map<UISiteType, List<UISiteCachable>> sites) {
				for (Map.Entry<UISiteType, List<UISiteCachable>> entry : sites.entrySet()) {
					// A fresh list is built for each type entry, so each setter receives only that
					// type's sites.
					List<UIValueOption> siteNameOptions = new ArrayList<UIValueOption>();
					for (UISiteCachable site : entry.getValue()) {
						// Each option uses the site name as its label and the site id, as a
						// string, as its value.
						siteNameOptions.add(new UIValueOption(site.getName(), site.getId().toString()));
					}
					// Only DISTRIBUTION and TRACKING are stored; lists built for any other type
					// are dropped.
					if (entry.getKey() == UISiteType.DISTRIBUTION) {
						SiteFieldProvider.setDistributionSiteNames(siteNameOptions);
					} else if (entry.getKey() == UISiteType.TRACKING) {
						SiteFieldProvider.setTrackingSiteNames(siteNameOptions);
					}
				}
			}
		});
	}

	private void loadSpecification() {
		if (UiCriteriaMode.SITE.equals(uiCriteriaMode)) {
			loadSiteName();
		}
		IMdmFieldProviderAsync specManagerService = GWT.create(IMdmFieldProvider.class);
        // Sends the date of the spec already held. TreeCreator is updated only when the result
        // says the server's spec is newer.
        specManagerService.getFields(TreeCreator.getSpecLastUpdateDate(), new NeptuneAsyncCallback<FieldProviderResults>() {

        	@Override
        	public void onNeptuneFailure(Throwable caught) {
        		messageArea.setErrorMessage(contentConstants.errorLoadingSpec());
        		busyIndicator.hide();
        	}

        	@Override
        	public void onNeptuneSuccess(FieldProviderResults result) {
        		if (result.requiresUpdate()) {
        			TreeCreator.setSpec(result);
        		}
        		// Runs whether or not the spec changed, so the basic panel is reset once the chain
        		// completes.
        		buildUi();
        	}
        });
	}

	/**
	 * In SITE mode there is no basic panel, so this does nothing.
	 */
	private void buildUi() {
		if (basicSearchPanel != null) {
			basicSearchPanel.reset();
		}
	}

	public QuickSearchPanel getQuickSearchPanel() {
		return quickSearchPanel;
	}

	/**
	 * Looks up the column in the shared column panel, not in the advanced or saved-search
	 * instances.
	 */
	public UiColumn getSortColumn(UiSortInfo partialSortInfo) {
		return searchColumnPanel.getUiColumnForSavedSortColumn(partialSortInfo);
	}

	public AdvancedSearchPanel getAdvancedSearchPanel() {
		return advancedSearchPanel;
	}

	public void selectTab(String tabTitle) {
		resizableContainer.selectTab(tabTitle);
	}
	
	/**
	 * Hides the list's loading indicator and initialises the saved-search column panel before the
	 * editor is shown. If that fails, an error is shown and the view stays as it was.
	 */
	public void goToSavedSearch(int titleSearchId) {
		hideSavedSearchLodingIndicator();
		
		savedSearchColumnPanel.init(new NeptuneAsyncCallback<Void>() {

			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.errorLoadingColumns());
			}

			public void onNeptuneSuccess(Void result) {
				showSearchView(titleSearchId);
			}
		});
	}

	/**
	 * Selects the saved tab and puts the list back in the wrapper. The table is reloaded only when
	 * asked, for example after a search was stored or removed.
	 */
	public void showListView(boolean refreshSavedSearch)
	{
		selectTab(contentConstants.savedTabTitle());
		savedSearchListWrapper.setWidget(savedSearchListPanel);
		if (refreshSavedSearch) {
			savedSearchListPanel.refreshTable();
		}
		createSavedSearchButton.setVisible(true);   	// show create button
		deleteSavedSearchButton.setVisible(true);   	// show delete button
	}

	public void showSearchView(int titleSearchId)
	{
		selectTab(contentConstants.savedTabTitle());
		// The criteria are loaded before the editor is placed in the wrapper, so the swapped-in
		// panel already holds the requested search.
		savedSearchPanel.loadCriteria(titleSearchId);
		savedSearchListWrapper.setWidget(savedSearchPanel);
		createSavedSearchButton.setVisible(false);  	// hide create button
		deleteSavedSearchButton.setVisible(false);  	// hide delete button
		// The copy button shows only for ids above 0; the -1 passed by the create button hides it.
		savedSearchPanel.getCopySearchButton().setVisible(titleSearchId > 0);
	}

	/**
	 * Lets other panels hide the delete button while the list stays shown; showListView makes it
	 * visible again.
	 */
	public void hideDeleteSavedSearchButton() {
		deleteSavedSearchButton.setVisible(false);

	}
	
	/**
	 * Counterpart of hideDeleteSavedSearchButton; it changes only visibility, not the selected
	 * tab.
	 */
	public void showDeleteSavedSearchButton() {
		deleteSavedSearchButton.setVisible(true);

	}

    /**
     * Delegates to the quick-search panel so outside callers can restore its text without holding
     * that panel.
     */
    public void restoreQuickSearchText() {
        quickSearchPanel.restoreQuickSearchText();
    }
}
