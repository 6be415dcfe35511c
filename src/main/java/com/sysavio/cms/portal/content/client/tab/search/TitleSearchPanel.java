/*
 * Switches one container between a criteria page and a results page. showSearchView builds a new
 * SearchCriteriaPanel and attaches the search handler. A search event makes that handler check the
 * user's role and build a TitleListPanel from the filter and the stored request state. It wraps
 * the list in a SearchResultsPanel and installs it in the results wrapper. A load callback then
 * shows the results and reports "Results" to the anchor listener. Cancelling the list returns to
 * the criteria page unchanged, and the request state is set from outside and cleared by reset.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.tab.list.ResultsLoadedHandler;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.tab.list.TitleListViewInput;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

/**
 * Search panel with the navigation between search criteria panel and search results list 
 * panel.
 */
public class TitleSearchPanel extends SimpleContainer {
    private final NeptuneSecurity security;
    private final TitleListViewInput titleListViewInput;
    /**
     * Request key, action and asset ids are passed unchanged into each new TitleListPanel; reset
     * sets all three back to null.
     */
    private Long requestKey;
    private String action;
    private String listOfAssetIds;
    /**
     * Stays null until a caller sets it, yet the load callbacks call it without a null check, so
     * it must be set before a search completes.
     */
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    private SimpleContainer searchPanel;
    private SimpleContainer criteriaPanelWrapper;    
    /**
     * Null until showSearchView first runs; it is replaced by a new instance on every call, and
     * the handler's error callbacks use whichever instance is current.
     */
    private SearchCriteriaPanel criteriaPanel;   
    private SimpleContainer searchResultPanelWrapper;
    private ContentConstants myConstants = (ContentConstants) GWT
            .create(ContentConstants.class);
    private UiCriteriaMode criteriaMode;
    
    /**
     * Constructor.
     * @param security
     * @param criteriaMode (UiCriteriaMode.SERIES or UiCriteriaMode.EPISODE)
     */
    public TitleSearchPanel(NeptuneSecurity security, UiCriteriaMode criteriaMode) {     
    	this.security = security;
        this.criteriaMode = criteriaMode;
        // All three ids start at zero, and TitleSearchView treats zero as "not set" when it builds
        // an anchor.
        this.titleListViewInput = new TitleListViewInput(0L, 0L, 0L);
        initialize();
    }
    
    /**
     * The criteria wrapper holds a placeholder label until showSearchView installs a real criteria
     * panel. A mode other than EPISODE or SERIES gets no header.
     */
    private void initialize() {    
    	searchPanel = new SimpleContainer();
    	searchResultPanelWrapper = new SimpleContainer();

        VerticalContainer containerPanel = new VerticalContainer();
        containerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        containerPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        containerPanel.setSpacing(5);
        if (criteriaMode == UiCriteriaMode.EPISODE) {
	    	HeaderPanel headerPanel = new HeaderPanel(myConstants.advancedSearchLabel());
	    	containerPanel.add(headerPanel);
        } else if (criteriaMode == UiCriteriaMode.SERIES) {
	    	HeaderPanel headerPanel = new HeaderPanel(myConstants.seriesAdvancedSearchLabel());
	    	containerPanel.add(headerPanel);
        }

    	criteriaPanelWrapper = new SimpleContainer();
    	criteriaPanelWrapper.setWidget(new LabelWidget());
        containerPanel.add(criteriaPanelWrapper);

        searchPanel.setWidget(containerPanel);
        searchResultPanelWrapper.setWidget(new LabelWidget(""));
        setWidget(searchPanel);
    }

    
    
    /**
     * reset the view to re-entrant/new state.
     */
    public void reset() {
        // Clears the list input and request state, then rebuilds a blank criteria panel, so
        // criteria the user entered are discarded.
        titleListViewInput.resetInfo();
        requestKey = null;
        action = null;
        listOfAssetIds = null;
        showSearchView();
    }

    /**
     * 
     * @return the criteriaPanel if it is currently accessible.
     */
    SearchCriteriaPanel getCriteriaPanel() {
    	return criteriaPanel;
    }
    
    /**
     * Show the search criteria panel.
     */
    public void showSearchView() {
        // Drops any previous list or title view and builds a new criteria panel, so earlier
        // criteria are lost; showPopulatedSearchPanel keeps them.
        searchResultPanelWrapper.clear();
        this.criteriaPanel = new SearchCriteriaPanel(security, criteriaMode);
        criteriaPanel.addTitleSearchHandler(getSearchHandler());
        criteriaPanelWrapper.setWidget(criteriaPanel);
        criteriaPanelWrapper.setStyleName("advanced-search-container");
        setWidget(searchPanel);
    }
    
    /**
     * Show the populated search criteria panel.
     */
    public void showPopulatedSearchPanel() {
        // Reinstalls the existing criteria page without rebuilding it, which is how the criteria
        // survive a cancel from the results list.
        setWidget(searchPanel);
    }

    /**
     * Show the search result list panel.
     */
    public void showSearchResultsView() {
        setWidget(searchResultPanelWrapper);
    }
    
    /**
     * @return true if the results view is the current view.
     */
    boolean isShowingSearchResultsView() {
    	// True only when the results wrapper itself is the displayed child, not merely when it
    	// holds content.
    	return (getWidget() != null)&&(getWidget() == searchResultPanelWrapper);
    }
    
    /**
     * Set the search results view widget (usually a {@link TitleListPanel} or {@code TitleView}.
     * @param widget
     */
    void setSearchResultsView(Widget widget) {
    	// TitleSearchView puts a TitleView here when restoring a title anchor, replacing any
    	// search list.
    	searchResultPanelWrapper.setWidget(widget);    	
    }
    
    /**
     * @return the Widget being used to display the search results.  Will return null if nothing
     * has yet been assigned.
     */
    Widget getSearchResultsView() {
    	return searchResultPanelWrapper.getWidget();
    }

    /**
     * Each call creates a new handler; the handler reads the panel's fields at search time, so
     * changes to the request state made after showSearchView still apply.
     */
    private TitleSearchHandler getSearchHandler() {
        TitleSearchHandler searchHandler = new TitleSearchHandler() {
            public void search(TitleSearchEvent event) {
            	UITitleFilter filter = event.getTitleFilter();
                // A quick search is detected by the filter's root node type and passed to the list
                // panel as a flag.
                boolean isQuickSearch = false;
                if (filter.getRootNode() instanceof UITitleFilterQuickSearch) {
                    isQuickSearch = true;
                }
                // Without the role the user sees an alert and the exception aborts the handler, so
                // no list is built and the view does not change.
                if ( !security.isUserInRole("AssetManagement_View")) {
                    Window.alert("User is not authorized to search for assets.");
                    throw new RuntimeException(
                            "User is not authorized to search for assets.");
                }
                // No-partner and invalid-quick-search failures keep the user on the criteria page
                // with an error message. Any other failure still switches to the results view.
                ResultsLoadedHandler handler = new ResultsLoadedHandler() {
					public void resultsFailedToLoad(Throwable caught) {
						if (caught instanceof NoPartnersException) {
							criteriaPanel.getMessageContainer().addErrorMessage(myConstants.noParntersErrMsg(), true);
						} else if (caught instanceof UiInvalidQwikSrchException) {
							criteriaPanel.getMessageContainer().addErrorMessage(myConstants.invalidQuickSearch(), true);
						} else {
							showSearchResultsView();
	                        getAnchorChangeNotifier().anchorChanged("Results");
						}
					}
					public void resultsLoaded() {
						showSearchResultsView();
                        getAnchorChangeNotifier().anchorChanged("Results");
					}
                };
                // The criteria panel translates the filter's sort info into a column, while the
                // sort order is taken from it directly.
                UiSortInfo sInfo =  event.getTitleFilter().getSortInfo();                
                TitleListPanel titleListPanel = new TitleListPanel(getAnchorChangeNotifier(), 
                		filter, getTitleListViewInput(), getRequestKey(), getAction(),
                		getListOfAssetIds(), null, isQuickSearch, criteriaMode, handler, event.getDisplayColumns(), 
                		criteriaPanel.getSortColumn(sInfo), sInfo.getSortOrder(), searchResultPanelWrapper);
                // The list, wrapped in the results panel that holds its actions, is installed at
                // once but stays hidden until a load callback calls showSearchResultsView.
                SearchResultsPanel searchResultsPanel = new SearchResultsPanel(titleListPanel,
                        criteriaMode == UiCriteriaMode.SERIES);
                titleListPanel.setSearchResultsPanel(searchResultsPanel);
                searchResultPanelWrapper.setWidget(searchResultsPanel);
                // Cancelling the list goes back to the populated criteria page rather than a fresh
                // one.
                titleListPanel.addViewCancelHandler(new ViewCancelHandler() {
					public void onCancel(ViewCancelEvent event) {
						showPopulatedSearchPanel();
					}
                });
            }
        };

        return searchHandler;
    }

    /**
     * 
     * @return the requestKey
     */
    public Long getRequestKey() {
        return requestKey;
    }

    /**
     * @param requestKey
     *            the requestKey to set
     */
    public void setRequestKey(Long requestKey) {
        // Set by TitleSearchView when it restores state from an anchor; null means no request
        // context.
        this.requestKey = requestKey;
    }

    /**
     * 
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 
     * @return the listOfAssetIds
     */
    public String getListOfAssetIds() {
        return listOfAssetIds;
    }

    /**
     * @param listOfAssetIds
     *            the listOfAssetIds to set
     */
    public void setListOfAssetIds(String listOfAssetIds) {
        this.listOfAssetIds = listOfAssetIds;
    }

    public TitleListViewInput getTitleListViewInput() {
        return titleListViewInput;
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    /**
     * 
     * @return the anchorchange notifier
     */
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        // May be null if no notifier was ever set.
        return anchorChangeNotifier;
    }

    /**
     * @param anchorChangeNotifier
     *            the anchorChange notifier
     */
    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
    }


}
