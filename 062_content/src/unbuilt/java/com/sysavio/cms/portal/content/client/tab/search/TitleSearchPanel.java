/*
 * Builds a GWT container that switches between a search view (a header above a criteria area
 * holding a SearchTabPanel) and a results view (a wrapper holding a SearchResultsPanel or any
 * widget a caller sets). A search event from the tab panel reaches the single handler, which
 * checks the AssetManagement_View role and then builds a TitleListPanel from the event's filter,
 * the shared TitleListViewInput and the request key, action and asset ids set beforehand. The
 * results view is shown only once the list reports its results loaded. Load failures become error
 * messages on whichever view is showing, or fall back to the results view. A static map keyed by
 * criteria mode holds quick-search text shared by every instance.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.tab.list.ResultsLoadedHandler;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.tab.list.TitleListViewInput;
import com.sysavio.cms.portal.ui.title.client.criteria.Component;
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

import java.util.EnumMap;
import java.util.Map;

public class TitleSearchPanel extends SimpleContainer {

    private static final I18nContentMessages MESSAGES = new I18nContentMessages();
    private final NeptuneSecurity security;

    /**
     * Created once with all four ids at zero and then changed in place, by reset and by callers
     * through the getter; the same object is handed to each new TitleListPanel.
     */
    private final TitleListViewInput titleListViewInput;
    /**
     * Together with action and listOfAssetIds, this is cleared by reset and passed into the next
     * TitleListPanel built by a search.
     */
    private Long requestKey;
    private String action;
    private String listOfAssetIds;

    private String tab;
    private Integer searchId;

    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    private TitleSearchHandler handler;

    /**
     * searchPanel and searchResultPanelWrapper are the two widgets this container alternates
     * between; isShowingSearchResultsView tells them apart by identity.
     */
    private SimpleContainer searchPanel;
    private SimpleContainer criteriaPanelWrapper;
    private SearchTabPanel searchTabPanel;
    private SimpleContainer searchResultPanelWrapper;
    private SearchResultsPanel searchResultsPanel;
    private HeaderPanel headerPanel;
    private I18nContentConstants myConstants = new I18nContentConstants("content");

    private UiCriteriaMode criteriaMode;

    /**
     * Static, so one entry per mode is shared by all panels; a lookup for a mode that was never
     * set, or was cleared, gives null.
     */
    private static Map<UiCriteriaMode, String> quickSearchContents = new EnumMap<UiCriteriaMode, String>(UiCriteriaMode.class);

    public TitleSearchPanel(NeptuneSecurity security, UiCriteriaMode criteriaMode) {
        super();
        this.security = security;
        this.criteriaMode = criteriaMode;
        // Zero ids mean absent: TitleSearchView leaves any zero id out of the anchor it builds.
        this.titleListViewInput = new TitleListViewInput(0L, 0L, 0L, 0L);
        initialize();
    }

    /**
     * The criteria area starts with an empty label, and searchTabPanel stays null until
     * showSearchView runs. The one handler made here is reused by every SearchTabPanel and
     * SearchResultsPanel.
     */
    private void initialize() {
        searchPanel = new SimpleContainer();
        searchResultPanelWrapper = new SimpleContainer();

        VerticalContainer containerPanel = new VerticalContainer();
        containerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        containerPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        containerPanel.setSpacing(5);
        containerPanel.setWidth("100%");

        headerPanel = new HeaderPanel(getLabelText());
        headerPanel.getLabel().setStyleName("content-search-header-style");
        headerPanel.getLabel().getElement().getStyle().setProperty("margin-bottom", "10px");
        containerPanel.add(headerPanel);

        criteriaPanelWrapper = new SimpleContainer();
        criteriaPanelWrapper.setWidget(new LabelWidget());
        containerPanel.add(criteriaPanelWrapper);

        searchPanel.setWidget(containerPanel);
        searchResultPanelWrapper.setWidget(new LabelWidget(""));

        handler = getSearchHandler();

        setWidget(searchPanel);
    }

    /**
     * Clears the list input ids and the request data, then rebuilds the search view so the next
     * search starts empty.
     */
    public void reset() {
        titleListViewInput.resetInfo();
        requestKey = null;
        action = null;
        listOfAssetIds = null;
        showSearchView();
    }

    /**
     * Builds a fresh SearchTabPanel on every call, so criteria entered earlier are discarded;
     * showPopulatedSearchPanel is the route back that keeps them.
     */
    public void showSearchView() {

        searchResultPanelWrapper.clear();

        searchTabPanel = new SearchTabPanel(security, criteriaMode.component(Component.CONTENT), this);

        searchTabPanel.addHeightOffsettingWidget(headerPanel);
        searchTabPanel.setOffsetHeight(20);

        searchTabPanel.addTitleSearchHandler(handler);
        searchTabPanel.getQuickSearchPanel().resetFocus();

        criteriaPanelWrapper.setWidget(searchTabPanel);

        setWidget(searchPanel);
    }

    /**
     * Swaps back to the existing search panel without rebuilding it, so its criteria and
     * quick-search text stay as they were.
     */
    public void showPopulatedSearchPanel() {
        setWidget(searchPanel);
    }

    public void showSearchResultsView() {
        setWidget(searchResultPanelWrapper);
    }

    boolean isShowingSearchResultsView() {
        // True only while the wrapper is the displayed widget; after showSearchView or
        // showPopulatedSearchPanel it is false even if the wrapper still holds results.
        if ((getWidget() != null) && (getWidget() == searchResultPanelWrapper)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only replaces what the wrapper holds; the display does not change until
     * showSearchResultsView is called.
     */
    void setSearchResultsView(Widget widget) {
        searchResultPanelWrapper.setWidget(widget);
    }

    Widget getSearchResultsView() {
        return searchResultPanelWrapper.getWidget();
    }

    private String getLabelText() {
        String label;

        // EPISODE and SERIES have their own labels; any other mode, null included, gets the site
        // content label.
        if (UiCriteriaMode.EPISODE.equals(criteriaMode)) {
            label = myConstants.advancedSearchLabel();
        } else if (UiCriteriaMode.SERIES.equals(criteriaMode)) {
            label = myConstants.seriesAdvancedSearchLabel();
        } else {
            label = myConstants.siteContentAdvancedSearchLabel();
        }
        return label;
    }

    private TitleSearchHandler getSearchHandler() {

        return new TitleSearchHandler() {

            public void search(TitleSearchEvent event) {
                setupSearchResultsPanel(event);
            }

        };
    }

    /**
     * A filter counts as a quick search when its root node is a UITitleFilterQuickSearch.
     */
    private void setupSearchResultsPanel(TitleSearchEvent event) {

        UITitleFilter filter = event.getTitleFilter();
        boolean isQuickSearch = false;
        if (filter.getRootNode() instanceof UITitleFilterQuickSearch) {
            isQuickSearch = true;
        }
        // Alerts and then throws, so without the role no results panel is built and the current
        // view stays as it is.
        if (!security.isUserInRole("AssetManagement_View")) {
            Window.alert(MESSAGES.errorUserNotAuthorizedSearchAssets());
            throw new RuntimeException(MESSAGES.errorUserNotAuthorizedSearchAssets());
        }

        UiSortInfo sInfo = event.getTitleFilter().getSortInfo();

        // construct the search results in its own panel.
        final TitleListPanel titleListPanel = new TitleListPanel(getAnchorChangeNotifier(), filter, getTitleListViewInput(),
                getRequestKey(), getAction(), getListOfAssetIds(), null, isQuickSearch, criteriaMode, getResultsLoadedHandler(),
                event.getDisplayColumns(), searchTabPanel.getSortColumn(sInfo), sInfo.getSortOrder(), searchResultPanelWrapper);

        // wrap the title list panel in the search results panel
        searchResultsPanel = new SearchResultsPanel(titleListPanel, criteriaMode, security, handler);
        // The wrapper now holds the new results, but the search view stays on screen until the
        // list reports resultsLoaded.
        searchResultPanelWrapper.setWidget(searchResultsPanel);

        // give the title list panel a reference to its enclosing results panel
        titleListPanel.setSearchResultsPanel(searchResultsPanel);

        // set up the title list panel event handlers
        titleListPanel.addViewCancelHandler(new ViewCancelHandler() {
            // On cancel the existing tab panel gets its quick-search text back and is redisplayed
            // unchanged, not rebuilt.
            @Override
            public void onCancel(ViewCancelEvent event) {
                searchTabPanel.restoreQuickSearchText();
                showPopulatedSearchPanel();
            }
        });
    }

    /**
     * resultsLoaded switches to the results view and reports the "Results" anchor, which requires
     * setAnchorChangeNotifier to have been called beforehand.
     */
    private ResultsLoadedHandler getResultsLoadedHandler() {

        return new ResultsLoadedHandler() {

            public void resultsFailedToLoad(Throwable caught) {
                handleResultsLoadFailure(caught);
            }

            @Override
            public void resultsLoaded() {
                showSearchResultsView();
                getAnchorChangeNotifier().anchorChanged("Results");
            }
        };
    }

    /**
     * NoPartnersException shows a fixed message. UiInvalidQwikSrchException shows its own message,
     * or the server-error text when that message is null or empty. Any other failure is routed
     * like a successful load: the results view is shown and "Results" reported.
     */
    private void handleResultsLoadFailure(Throwable caught) {
        if (caught instanceof NoPartnersException) {
            setErrorMsgs(myConstants.noParntersErrMsg());
        } else if (caught instanceof UiInvalidQwikSrchException) {
            String message = caught.getMessage();
            if (message == null || message.isEmpty()) {
                message = MESSAGES.errorServerError();
            }
            setErrorMsgs(message);
        } else {
            showSearchResultsView();
            getAnchorChangeNotifier().anchorChanged("Results");
        }
    }

    /**
     * The target follows the view on screen. The results container gets "" for a null or empty
     * message, while the quick-search container receives the value unchanged, so a null there
     * stays null.
     */
    private void setErrorMsgs(String errMsg) {
        if (isShowingSearchResultsView() && (searchResultsPanel != null)) {
            searchResultsPanel.getResizableContainer().setErrorMessage((errMsg == null || errMsg.isEmpty()) ? "" : errMsg);
        } else {
            searchTabPanel.getQuickSearchContainer().setErrorMessage(errMsg);
        }
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getListOfAssetIds() {
        return listOfAssetIds;
    }

    public void setListOfAssetIds(String listOfAssetIds) {
        this.listOfAssetIds = listOfAssetIds;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public Integer getSearchId() {
        return searchId;
    }

    public void setSearchId(Integer searchId) {
        this.searchId = searchId;
    }

    public TitleListViewInput getTitleListViewInput() {
        return titleListViewInput;
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return anchorChangeNotifier;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
    }

    /**
     * The mode-keyed quick-search text is held statically, so it survives panels being rebuilt by
     * showSearchView.
     */
    public static String getQuickSearchContent(UiCriteriaMode mode) {
        return quickSearchContents.get(mode);
    }

    public static void setQuickSearchContent(UiCriteriaMode mode, String value) {
        quickSearchContents.put(mode, value);
    }

    public static void clearQuickSearchContent(UiCriteriaMode mode) {
        quickSearchContents.remove(mode);
    }
}
