/*
 * Builds the title search screen: a quick search box, a saved-search dropdown, collapsible basic
 * and advanced criteria panels, and a column-selection panel, and turns user actions into
 * TitleSearchEvents for registered handlers. The constructor shows a busy indicator and starts a
 * chain of async loads: AssetTreeObject.initialize, then loadSearchColumns, then
 * loadContentClasses, then loadSpecification, then buildUi, then refreshSearchList, then
 * loadCriteria. A failure at any step shows an error and stops the chain. The sub-panels, the
 * dropdown and currentEditSearch are shared state, and the button handlers read them after buildUi
 * has created them. A title search id of -1 marks the Show All entry, the separator line and an
 * unsaved search.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaServiceAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManagerAsync;
import com.sysavio.cms.portal.ui.title.client.service.specification.UISpecificationClientManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Collection;
import java.util.List;

/**
 * Title Search Criteria Container.  Contains Search By Criteria panel, Saved Search display and 
 * Action Buttons-- Search, Save Search.
 */
public class SearchCriteriaPanel extends VerticalContainer {
    private static final String SEARCH_TOP_SPACING_STYLE = "search-top-spacing";
    private static final String SPACING_STYLE = "search-criteria-spacing";
    private static final String ADVANCED_SEARCH_BACKGROUND = "advanced-search-background";


    /**
     * GWT.create supplies the localized constants and messages and the RPC proxy used for every
     * saved-search load, save and delete in this panel.
     */
    private ContentConstants myConstants = GWT.create(ContentConstants.class);
    private ContentMessages messages = GWT.create(ContentMessages.class);
    private UiTitleCriteriaServiceAsync criteriaService = GWT.create(UiTitleCriteriaService.class);

    /**
     * Supplies the current username, which marks ownership of saved searches and decides which
     * persistence buttons are shown.
     */
    private NeptuneSecurity neptuneSecurity;

    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * Created only during buildUi, in buildAdvancedSearchContainer. validate treats null as
     * meaning the UI has not finished loading.
     */
    private CriteriaListingPanel criteriaListingPanel;
    private VerticalContainer wrapperPanel;

    // save search controls
    private CheckBoxWidget shareSearch;
    private TextBoxWidget searchName;

    // list of available saved searches
    private ListBoxWidget<UITitleSearchBase> savedSearches;

    // reusable message container
    private MessageContainer messageContainer = new MessageContainer();

    // to avoid sending a whole title search object to/from the widgets and having to re-retrieve it.
    // keep the one that was in edit
    private UITitleSearchBase currentEditSearch;

    // app-wide search button to show all titles or go to a saved search
    private ButtonWidget ssGoButton;
    /**
     * Visible only while a real saved search (id other than -1) is selected in the dropdown; see
     * manageActionButtons.
     */
    private ButtonWidget editButton;

    // app-wide save/del/copy search buttons
    private ButtonWidget saveSearchButton;
    private ButtonWidget copySearchButton;
    private ButtonWidget deleteSearchButton;

    // quick search box
    private TextBox quickSearchBox;

    // search criteria panels
    private RoundedDisclosureContainer advancedDp;
    private RoundedDisclosureContainer basicDp;
    private BasicSearchPanel basicSearchPanel;
    /**
     * Created in buildSearchButtonPanel during buildUi. buildFilter, loadCriteria and the delete
     * handler read or reset it, so they depend on buildUi having run.
     */
    private IncludeCountPanel includeCountPanel;

    // search column panels
    private RoundedDisclosureContainer searchColumnsDp;
    /**
     * Created in loadSearchColumns, early in the load chain, and shared with BasicSearchPanel.
     * Column, sort-order and selection-validation queries in this class delegate to it.
     */
    private SearchColumnPanel searchColumnPanel;

    private final IContentClassProviderAsync contentClassProvider = GWT.create(IContentClassProvider.class);
    /**
     * Passed unchanged to the sub-panels, to the saved-search list query and to every filter built
     * here.
     */
    private UiCriteriaMode criteriaMode;

    /**
     * Constructor
     */
    public SearchCriteriaPanel(NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode) {
        // initialize puts up the busy indicator and a placeholder holding only the message
        // container. initializeAssetTreeObj then starts the async chain, so the full UI appears
        // only after every step succeeds.
        super();

        this.neptuneSecurity = neptuneSecurity;
        this.criteriaMode = criteriaMode;
        
        initialize();
        initializeAssetTreeObj();
    }

    /**
     * Loads data model for Encompass/PMM objects - must be loaded before any UI elements are built
     */
    private void loadContentClasses() {
		// Third step of the load chain, run after the search columns load. A failure reports an
		// error, hides the indicator and ends the chain, so no criteria UI is built.
		contentClassProvider.getContentClassInfo(new NeptuneAsyncCallback<ContentClassInfo>() {

			public void onNeptuneFailure(Throwable caught) {
				messageContainer.addErrorMessage(myConstants.errorLoadingContentClasses(), true);
				busyIndicator.hide();
			}

			public void onNeptuneSuccess(ContentClassInfo result) {
				// Do this now, as getContentClassOptions requires that contentClasses has been set.
				loadSpecification();
				// The RPC callback started by loadSpecification cannot run until this handler
				// returns, so these static setters still take effect before buildUi.
				PMMFieldProvider.setContentClasses(result.getContentClasses());
				AssetFieldTreeObject.setFieldOptions(result.getContentClassOptions());
			}
		});
    }

    /**
     * When loading was started, but no response from the server yet, the screen freezes.
     * If the user destroys the screen (Alt + F4, before the server responds, it remains forever frozen,
     * as the busy indicator blocks everything + is a hidden widget).
     * Hence, seems to be a good idea to destroy this indicator, when the screen unloads.
     */
    @Override
    protected void onUnload() {
        super.onUnload();

        busyIndicator.hide();
    }

    private void initialize() {
        // The indicator stays up across the whole load chain. Each failure callback hides it, and
        // so does the first loadCriteria once the saved searches arrive.
        busyIndicator.center();

        wrapperPanel = new VerticalContainer();
        wrapperPanel.setStyleName(ADVANCED_SEARCH_BACKGROUND);
        // Until buildUi runs, the message container is the only child, so errors from the load
        // steps have a place to appear.
        wrapperPanel.add(messageContainer);
        add(wrapperPanel);
    }

    /**
     * Adds TitleSearchHandler to receive Title Search Event
     *
     * @param handler
     * @return
     */
    public HandlerRegistration addTitleSearchHandler(TitleSearchHandler handler) {
        // Events reach the handler from the advanced Search button, the quick search, and the
        // saved-search Go button, and from the basic search panel, whose events buildUi fires
        // again here.
        return this.addHandler(handler, TitleSearchEvent.TYPE);
    }

    private Widget buildSearchButtonPanel() {
        HorizontalContainer container = new HorizontalContainer();

        // The include-count choice sits next to the Search button. buildFilter reads it for every
        // advanced search.
        includeCountPanel = new IncludeCountPanel();
        container.add(includeCountPanel);
        container.setStyleName(SEARCH_TOP_SPACING_STYLE);

        ButtonWidget searchButton = new ButtonWidget(myConstants.searchButtonName());
        searchButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Before buildUi completes, validate returns false, so clicking does nothing.
                if (!validate()) {
                    return;
                }

                // The filter comes from the advanced criteria, or is the show-all filter when no
                // criteria are entered. The result columns come from the column panel.
                TitleSearchEvent searchEvent = new TitleSearchEvent(buildFilter(), searchColumnPanel.getSelectedColumns());
                fireEvent(searchEvent);
            }
        });
        searchButton.addStyleDependentName("action-button");
        container.add(searchButton);

        return container;
    }

	private void initializeAssetTreeObj() {
		// First step of the load chain. On success it moves on to the search columns; on failure
		// it shows the spec error and stops.
		AssetTreeObject.initialize(new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				messageContainer.addErrorMessage(myConstants.errorLoadingSpec(), true);
				busyIndicator.hide();
			}

			@Override
			public void onSuccess(Void result) {
				loadSearchColumns();
			}
		});
	}

    private void loadSearchColumns() {
        // Second step of the load chain. The column panel is created before its init completes, so
        // buildUi can later hand the same instance to BasicSearchPanel and to its own disclosure
        // container.
        searchColumnPanel = new SearchColumnPanel(criteriaMode);
        searchColumnPanel.init(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageContainer.addErrorMessage(myConstants.errorLoadingColumns(), true);
                busyIndicator.hide();
            }

            public void onNeptuneSuccess(Void result) {
                loadContentClasses();
            }
        });
    }

    /**
     * Retrieves specification from the back-end.  This call is async so only after the spec is loaded
     * do we continue to build the UI elements.
     */
    private void loadSpecification() {
        // Fourth and last load step. It sends the specification date TreeCreator currently holds
        // along with the request.
        IMdmFieldProviderAsync specManagerService = GWT.create(IMdmFieldProvider.class);

        specManagerService.getFields(TreeCreator.getSpecLastUpdateDate(), new NeptuneAsyncCallback<FieldProviderResults>() {

            public void onNeptuneFailure(Throwable caught) {
                messageContainer.addErrorMessage(myConstants.errorLoadingSpec(), true);
                busyIndicator.hide();
            }

            public void onNeptuneSuccess(FieldProviderResults result) {
                // The shared fields are replaced only when the server reports them stale.
                if (result.requiresUpdate()) {
                    TreeCreator.setSpec(result);
                }
                // buildUi runs in both cases. When no update is required, it uses the fields
                // TreeCreator already holds.
                buildUi();
            }
        });
    }

    /**
     * Builds the UI
     */
    private void buildUi() {
        // Clearing also removes the message container that initialize added, so it is added back
        // first to stay at the top.
        wrapperPanel.clear();
        wrapperPanel.add(messageContainer);
        wrapperPanel.add(getSearchHeaderCellPanel());
        wrapperPanel.add(new HTMLWidget("<HR style=\"height: 1px; background-color: black; color: black;\" />"));

        basicDp = new RoundedDisclosureContainer(myConstants.basicSearchHeader());
        // The basic panel shares this panel's column selection and message container, so its
        // messages and columns match the advanced search.
        basicSearchPanel = new BasicSearchPanel(searchColumnPanel, criteriaMode, messageContainer);
        basicDp.add(basicSearchPanel);
        basicDp.setAnimationEnabled(true);
        // Fires basic-panel searches again from this panel, so handlers registered through
        // addTitleSearchHandler receive them as well.
        basicSearchPanel.addTitleSearchHandler(new TitleSearchHandler() {
            public void search(TitleSearchEvent event) {
                fireEvent(event);
            }
        });
        basicDp.setWidth("100%");
        basicDp.setOpen(false);

        advancedDp = new RoundedDisclosureContainer(myConstants.advancedSearchHeader());
        advancedDp.add(buildAdvancedSearchContainer());
        advancedDp.setAnimationEnabled(true);
        advancedDp.setWidth("100%");
        advancedDp.setOpen(false);

        // The dropdown filled here was created just above, inside getSearchHeaderCellPanel. The
        // call is async, so the containers below are built before its callback selects Show All
        // and calls loadCriteria(-1), which hides the busy indicator.
        refreshSearchList(-1);

        searchColumnsDp = new RoundedDisclosureContainer(myConstants.searchColumnPanelName());
        searchColumnsDp.setWidth("100%");
        // The column panel starts expanded while both criteria panels start collapsed.
        searchColumnsDp.setOpen(true);
        searchColumnsDp.add(searchColumnPanel);

        VerticalContainer searchContainer = new VerticalContainer();
        searchContainer.add(basicDp);
        searchContainer.add(advancedDp);
        searchContainer.setWidth("100%");
        searchContainer.setSpacing(3);

        HorizontalContainer criteriaAndColumnPanel = new HorizontalContainer();
        criteriaAndColumnPanel.add(searchContainer);
        criteriaAndColumnPanel.setSpacing(3);
        criteriaAndColumnPanel.add(searchColumnsDp);
        // Criteria take 70% of the row and column selection takes the remaining 30%.
        criteriaAndColumnPanel.setCellWidth(searchContainer, "70%");
        criteriaAndColumnPanel.setCellWidth(searchColumnsDp, "30%");
        criteriaAndColumnPanel.setWidth("100%");

        wrapperPanel.add(criteriaAndColumnPanel);

        //Force FieldSelector to create tree as the tree might need to be created before hand depending.
        FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_LHS, criteriaMode);
    }

    public boolean validate() {
        // Returns true only when the column selections and the advanced criteria are both valid.
        // The quick-search Go button, the saved-search Go button (for Show All), Search, Save and
        // Copy all depend on it.
        if (criteriaListingPanel == null) {
            // not yet loaded, do nothing
            return false;
        }
        try {
            // Column selections are checked first. A SelectionValidationException is shown on the
            // column panel and makes the result false, and the criteria are then not validated at
            // all.
            searchColumnPanel.validateSelections();
            return criteriaListingPanel.validate();
        } catch (SelectionValidationException e) {
            searchColumnPanel.showErrorMessage(e.getMessage());
        }
        return false;
    }

    /**
     * Builds the container holding the Search By Criteria panel and the Save Search panel
     *
     * @return
     */
    private CellPanel buildAdvancedSearchContainer() {
        // Stacks the criteria listing, then the search button row, then the save-search row, all
        // left-aligned.
        VerticalContainer mainPanel = new VerticalContainer();

        HorizontalContainer saveSearchPanel = new HorizontalContainer();
        // Built before criteriaListingPanel exists but added after it, so the Search button
        // appears below the criteria.
        Widget searchButtonPanel = buildSearchButtonPanel();

        criteriaListingPanel = new CriteriaListingPanel(criteriaMode, null, new SearchOperator());

        // Save and Load Buttons
        mainPanel.add(criteriaListingPanel);
        mainPanel.add(searchButtonPanel);
        mainPanel.add(saveSearchPanel);

        mainPanel.setCellHorizontalAlignment(searchButtonPanel, HorizontalContainer.ALIGN_LEFT);
        mainPanel.setCellHorizontalAlignment(saveSearchPanel, HorizontalContainer.ALIGN_LEFT);

        // Save Search panel
        LabelWidget searchNameLabel = new LabelWidget(myConstants.searchName());
        saveSearchPanel.add(searchNameLabel);
        saveSearchPanel.setCellVerticalAlignment(searchNameLabel, ALIGN_MIDDLE);

        searchName = new TextBoxWidget();
        // Limits saved-search names to 32 characters in the text box.
        searchName.setMaxLength(32);
        searchName.addStyleName(SPACING_STYLE);
        saveSearchPanel.add(searchName);

        shareSearch = new CheckBoxWidget(myConstants.shareChkBox());
        shareSearch.addStyleName(SPACING_STYLE);
        saveSearchPanel.add(shareSearch);
        saveSearchPanel.setCellVerticalAlignment(shareSearch, ALIGN_MIDDLE);

        saveSearchButton = buildSaveSearchButton();
        saveSearchPanel.add(saveSearchButton);

        copySearchButton = buildCopySearchButton();
        saveSearchPanel.add(copySearchButton);

        deleteSearchButton = buildDeleteSearchButton();
        saveSearchPanel.add(deleteSearchButton);

        return mainPanel;
    }

    private void manageActionButtons() {
        // Example: the Show All entry (id -1, show-all name) shows Go and hides Edit. A saved
        // search with id 5 shows both. The hyphen separator (id -1, other name) hides both.
        UITitleSearchBase selectedItem = savedSearches.getSelectedItem();

        boolean visible = selectedItem.getTitleSearchId() != -1;
        boolean showAll = selectedItem.getName().equals(myConstants.showAllSearch());
        ssGoButton.setVisible(visible || showAll);
        editButton.setVisible(visible);
    }

    private void managePersistanceButton(int titleSearchId, String searchOwner) {
        // Example: a new search (-1) owned by the current user shows Save only. An existing search
        // owned by someone else shows Copy only. An existing search owned by the current user
        // shows all three buttons.
        boolean ruleBelongsToMe = neptuneSecurity.getUsername().equals(searchOwner);
        boolean isNewRule = titleSearchId == -1;

        saveSearchButton.setVisible(ruleBelongsToMe);
        copySearchButton.setVisible(!isNewRule);
        deleteSearchButton.setVisible(!isNewRule && ruleBelongsToMe);
    }

    private UITitleFilter buildFilter() {
        // With no conditions entered, the search falls back to the show-all filter. That filter
        // forces include-count on regardless of the checkbox.
        if (criteriaListingPanel.isEmpty()) {
            return getAllTitlesFilter();
        }

        UITitleFilter filter = new UITitleFilter();
        filter.setCriteriaMode(criteriaMode);
        // The root node returned by the listing panel holds the whole condition tree entered by
        // the user.
        UITitleFilterListNode rootNode = criteriaListingPanel.getCriteria();

        filter.setRootNode(rootNode);

        // The sort column and order come from the column panel, not from the criteria.
        setFilterSortInfo(filter);

        filter.setIncludeCount(includeCountPanel.countIncluded());
        return filter;
    }

    /**
     * Sets filters sort information.
     *
     * @param filter
     */
    private void setFilterSortInfo(UITitleFilter filter) {
        // An ASSET sort column also carries its section name. Any other field type is sent as
        // PMM_TITLE with only the column name and no section.
        if (getSelectedSortColumn().getFieldType().equals(UIFieldType.ASSET)) {
            filter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
            filter.getSortInfo().setSortColumnSection(getSelectedSortColumn().getSectionName());
        } else {
            filter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
        }
        filter.getSortInfo().setSortColumnName(getSelectedSortColumn().getName());
        filter.getSortInfo().setSortOrder(getSelectedSortOrder());
    }

    private void loadCriteria(int titleSearchId) {
        // Name and share flag are reset before either branch, so a new search starts blank and a
        // loaded one is filled only on success.
        shareSearch.setValue(false);
        searchName.setText("");

        if (titleSearchId == -1) {
            // For -1 the criteria listing is not cleared, so conditions already entered stay in
            // place, now tied to an unsaved search owned by the current user.
            currentEditSearch = new UITitleSearchBase(-1, "", neptuneSecurity.getUsername());
            managePersistanceButton(-1, neptuneSecurity.getUsername());
            if( busyIndicator.isShowing() ){
            	busyIndicator.hide();
            }
            return;
        }

        // Old conditions are removed before the request is sent, so a failed load leaves the
        // listing empty.
        criteriaListingPanel.clearCriteria();

        if (!busyIndicator.isShowing()) {
            busyIndicator.center();
        }

        criteriaService.getTitleSearch(titleSearchId, new NeptuneAsyncCallback<UITitleSearch>() {

            public void onNeptuneFailure(Throwable caught) {
                // A search deleted elsewhere triggers a list reload, which selects Show All and
                // ends in loadCriteria(-1). That call hides the indicator this branch leaves
                // showing.
                if (caught instanceof SearchNotFoundException) {
                    messageContainer.addErrorMessage(myConstants.searchNotFound(), true);
                    refreshSearchList(-1);
                } else {
                    messageContainer.addErrorMessage(myConstants.errorLoadCrit(), true);
                    busyIndicator.hide();
                }
            }

            public void onNeptuneSuccess(UITitleSearch result) {
                searchName.setText(result.getName());
                shareSearch.setValue(result.isShare());

                // Each part of the editor is restored from the saved search: include-count, the
                // condition tree, and then the result and sort columns.
                includeCountPanel.setIncludeCount(result.getTitleFilter().isCountIncluded());

                criteriaListingPanel.setFilter(result.getTitleFilter().getRootNode());

                // buildUiColumn copies only the column name and section. The sort order is passed
                // separately.
                UiColumn sortCol = buildUiColumn(result.getTitleFilter().getSortInfo());
                searchColumnPanel.setSelections(result.getDisplayColumns(), sortCol, result.getTitleFilter().getSortInfo().getSortOrder());

                busyIndicator.hide();
                managePersistanceButton(result.getTitleSearchId(), result.getUserName());
                // Stored only after a successful load, so Save later overwrites this search's id,
                // and Delete acts on it.
                currentEditSearch = result;
            }
        });
    }

    private UiColumn buildUiColumn(UiSortInfo sortInfo) {
        UiColumn uic = new UiColumn();
        uic.setName(sortInfo.getSortColumnName());
        uic.setSectionName(sortInfo.getSortColumnSection());
        return uic;
    }

    /**
     * Rebuilds the dropdown as Show All, then the current user's searches, then a hyphen
     * separator, then other users' searches. It then selects savedSearchId if present and loads
     * that entry's criteria.
     */
    private void refreshSearchList(final int savedSearchId) {
        if (!busyIndicator.isShowing()) {
            busyIndicator.center();
        }

        criteriaService.getTitleSearches(0, 0, neptuneSecurity.getUsername(), criteriaMode,
                new NeptuneAsyncCallback<List<UITitleSearchBase>>() {
                    public void onNeptuneFailure(Throwable caught) {
                        messageContainer.addErrorMessage(myConstants.errLoadingSavedSearches(), true);
                        busyIndicator.hide();
                    }

                    public void onNeptuneSuccess(List<UITitleSearchBase> searches) {
                        // Both entries have id -1. Show All is always index 0, and the separator
                        // is added only when another user's search appears.
                        UITitleSearchBase empty = new UITitleSearchBase(-1, myConstants.showAllSearch(), neptuneSecurity.getUsername());
                        UITitleSearchBase dashes = new UITitleSearchBase(-1, "--------------", neptuneSecurity.getUsername());
                        savedSearches.clear();
                        savedSearches.addItem(empty.getName(), empty);
                        // Invariant: mySearchesPos is the index right after the current user's
                        // last entry. The separator, when present, sits at that index.
                        int mySearchesPos = 1;
                        int dashesLength = 10;

                        final String currUser = neptuneSecurity.getUsername();
                        for (int i = 0; i < searches.size(); i++) {
                            UITitleSearchBase ts = searches.get(i);

                            // build appropriate length dash (hyphen) line to use as a group separator
                            if (ts.getName().length() > dashesLength) {
                                dashesLength = ts.getName().length();
                                dashes.setName(buildDashes(dashesLength));
                            }

                            if (ts.getUserName().equals(currUser)) {
                                // Example for user amy with [A(amy,5), B(bob,7), C(amy,9)]: A is
                                // inserted at 1; B adds the separator and then B[7]; C is inserted
                                // at 2. The result is Show All, A[5], C[9], separator, B[7], with
                                // pos ending at 3.
                                savedSearches.insertItem(ts.getName() + "[" + ts.getTitleSearchId() + "]", ts, mySearchesPos++);
                            } else {
                                // pos equals the item count only when no separator exists yet, so
                                // it is added once, before the first other-user search.
                                if (mySearchesPos == savedSearches.getItemCount()) {
                                    // need to add this line since no more searches for this user
                                    savedSearches.addItem(dashes.getName(), dashes);
                                }
                                savedSearches.addItem(ts.getName() + "[" + ts.getTitleSearchId() + "]", ts);
                            }
                        }
                        // The separator text was fixed when it was added, and later names may have
                        // lengthened dashes. Rewriting index pos gives it the final length. When
                        // every search belongs to the user, pos equals the count and nothing is
                        // changed.
                        if (mySearchesPos < savedSearches.getItemCount()) {
                            // searches for the current user may be last in the list, so we need
                            // to change the text of the first -----------
                            savedSearches.setItemText(mySearchesPos, dashes.getName());
                        }

                        // re-select saved search
                        for (int i = 0; i < savedSearches.getItemCount(); i++) {
                            UITitleSearchBase ss = savedSearches.getItem(i);
                            // For -1, Show All at index 0 matches first, so a separator with id -1
                            // is never selected. An id missing from the list leaves the selection
                            // unchanged and manageActionButtons is not called.
                            if (ss.getTitleSearchId() == savedSearchId) {
                                savedSearches.setSelectedIndex(i);
                                manageActionButtons();
                                break;
                            }
                        }

                        // load the criteria of the currently selected search
                        loadCriteria(savedSearches.getSelectedItem().getTitleSearchId());
                    }
                });
    }

    private String buildDashes(int length) {
        // Returns length hyphens; a length of zero gives an empty string.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < length; i++) {
            str.append("-");
        }
        return str.toString();
    }

    private ButtonWidget buildSaveSearchButton() {
        ButtonWidget save = new ButtonWidget(myConstants.saveButton());
        save.addStyleDependentName("action-button");

        save.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Save needs both valid criteria and a non-empty name; either failure returns
                // before any request is sent.
                if (!validate()) {
                    return;
                }

                UITitleFilter filter = buildFilter();
                String searchNameStr = searchName.getValue();

                if (searchNameStr.isEmpty()) {
                    messageContainer.addErrorMessage(myConstants.searchNameReq(), true);
                    return;
                }

                // With no search loaded yet, -1 is sent, so the save creates a new search.
                // Otherwise the loaded search id is reused, so the save writes over that search.
                int id = currentEditSearch == null ? -1 : currentEditSearch.getTitleSearchId();
                UITitleSearch search = new UITitleSearch(id, neptuneSecurity.getUsername(),
                        searchNameStr, filter, shareSearch.getValue(), getSelectedSearchResultsColumns());
                busyIndicator.center();

                // The server replies with the id of the stored search. A name clash gets its own
                // message, distinct from other save errors.
                criteriaService.saveTitleSearch(search, new NeptuneAsyncCallback<Integer>() {

                    public void onNeptuneFailure(Throwable caught) {
                        if (caught instanceof TitleSearchNameUniqueException) {
                            messageContainer.addErrorMessage(myConstants.errSearchNameUnique(), true);
                        } else {
                            messageContainer.addErrorMessage(myConstants.errWhileSaving(), true);
                        }
                        busyIndicator.hide();
                    }

                    public void onNeptuneSuccess(Integer titleSearchId) {
                        messageContainer.addMessage(myConstants.succSearchSave(), true);
                        searchColumnPanel.clearMessages();
                        // The list reload selects the saved id and reloads its criteria, which
                        // also updates the persistence buttons to reflect ownership.
                        refreshSearchList(titleSearchId);
                    }
                });
            }
        });

        return save;
    }

    private ButtonWidget buildDeleteSearchButton() {
        ButtonWidget delete = new ButtonWidget(myConstants.delButton());
        delete.addStyleDependentName("action-button");

        delete.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Deletes the search loaded into the editor, whose ownership decided whether
                // this button is shown.
                UITitleSearchBase ts = currentEditSearch;
                final int titleSearchId = ts.getTitleSearchId();

                String msg = messages.confirmTitleSearchDel(ts.getName());
                // Nothing is sent unless the user accepts the browser's confirm dialog.
                if (Window.confirm(msg)) {
                    busyIndicator.center();
                    criteriaService.deleteTitleSearch(titleSearchId, new NeptuneAsyncCallback<Void>() {

                        public void onNeptuneFailure(Throwable caught) {
                            messageContainer.addErrorMessage(myConstants.errWhileDeling(), true);
                            busyIndicator.hide();
                        }

                        public void onNeptuneSuccess(Void result) {
                            messageContainer.addMessage(myConstants.succSearchDel(), true);
                            // The reload is async, so the resets below run first. It then selects
                            // Show All and calls loadCriteria(-1), which makes an unsaved search
                            // current.
                            refreshSearchList(-1);
                            criteriaListingPanel.resetCriteria();
                            searchColumnPanel.clearMessages();
                            searchColumnPanel.clearSelections();
                            // Column selections go back to the user's preferences or the defaults,
                            // and include-count is turned off.
                            searchColumnPanel.setSelectionsFromPrefsOrDefault();

                            includeCountPanel.setIncludeCount(false);
                        }
                    });
                }
            }
        });

        return delete;
    }

    private ButtonWidget buildCopySearchButton() {
        ButtonWidget copy = new ButtonWidget(myConstants.copyButton());
        copy.addStyleDependentName("action-button");

        copy.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (!validate()) {
                    return;
                }

                UITitleFilter filter = buildFilter();
                String searchNameStr = searchName.getValue();

                if (searchNameStr.isEmpty()) {
                    messageContainer.addErrorMessage(myConstants.searchNameReq(), true);
                    return;
                }

                // Built without an id, unlike the Save request, using the current name and share
                // flag. A name already in use fails with the name-uniqueness message.
                UITitleSearch search = new UITitleSearch(neptuneSecurity.getUsername(),
                        searchNameStr, filter, shareSearch.getValue(), getSelectedSearchResultsColumns());
                busyIndicator.center();

                criteriaService.saveTitleSearch(search, new NeptuneAsyncCallback<Integer>() {

                    public void onNeptuneFailure(Throwable caught) {
                        if (caught instanceof TitleSearchNameUniqueException) {
                            messageContainer.addErrorMessage(myConstants.errSearchNameUnique(), true);
                        } else {
                            messageContainer.addErrorMessage(myConstants.errWhileSaving(), true);
                        }
                        busyIndicator.hide();
                    }

                    public void onNeptuneSuccess(Integer titleSearchId) {
                        messageContainer.addMessage(myConstants.succSearchCopy(), true);
                        // Selecting the returned id switches the editor to the stored copy once
                        // the list reloads.
                        refreshSearchList(titleSearchId);
                    }
                });
            }
        });

        return copy;
    }

    /**
     * Runs a saved search without loading it into the editor. The stored filter and columns are
     * used, not the current screen state, and only the sort and column lookup go through the
     * column panel.
     */
    private void getFilterAndFireSearch(UITitleSearchBase search) {
        busyIndicator.center();

        criteriaService.getTitleSearch(search.getTitleSearchId(), new NeptuneAsyncCallback<UITitleSearch>() {

            public void onNeptuneFailure(Throwable caught) {
                if (caught instanceof SearchNotFoundException) {
                    messageContainer.addErrorMessage(myConstants.searchNotFound(), true);
                    refreshSearchList(-1);
                } else {
                    messageContainer.addErrorMessage(myConstants.errRetrievingSearch(), true);
                    busyIndicator.hide();
                }
            }

            public void onNeptuneSuccess(UITitleSearch result) {
                busyIndicator.hide();

                UITitleFilter filter = result.getTitleFilter();
                filter.setIncludeCount(result.getTitleFilter().isCountIncluded());
                // The saved display columns are mapped to the panel's UiColumn objects for the
                // query.
                List<UiColumn> queryColumns = searchColumnPanel.getUiColumnsForSavedDisplayColumns(result.getDisplayColumns());
                TitleSearchEvent searchEvent = new TitleSearchEvent(filter, queryColumns);
                fireEvent(searchEvent);
            }
        });
    }

    /**
     * If saved search Show All is selected
     *
     * @return
     */
    private UITitleFilter getAllTitlesFilter() {
        // A null root node means no conditions. Include-count is always on for this filter, and
        // the sort comes from the column panel.
        UITitleFilter filter = new UITitleFilter();
        setFilterSortInfo(filter);
        filter.setCriteriaMode(criteriaMode);
        filter.setRootNode(null);
        filter.setIncludeCount(true);
        return filter;
    }

    /**
     * The quick search box runs a full text search on specific objects contained in the specification-- currently
     * an asset and/or PMM title.  The panel was changed to support both the quick search and the saved search/edit
     * buttons.
     *
     * @return
     */
    private CellPanel getSearchHeaderCellPanel() {
        // Two grid rows: the quick search label, box and Go button, then the saved-search label,
        // dropdown, Go button and Edit button.
        HorizontalContainer panel = new HorizontalContainer();
        FlexTable ft = new FlexTable();
        ft.setCellSpacing(3);
        ft.setCellPadding(3);
        ft.setBorderWidth(0);

        panel.addStyleName("advanced-search-background");

        ft.setWidget(0, 0, new LabelWidget(myConstants.quickSearchesLabel()));
        ft.setWidget(0, 1, buildQuickSearchBox());
        ft.setWidget(0, 2, buildQSGoButton());

        ft.setWidget(1, 0, buildSSLabel());
        ft.setWidget(1, 1, buildSSDropDown());
        ft.setWidget(1, 2, buildSSGoButton());
        ft.setWidget(1, 3, buildEditButton());

        panel.add(ft);

        panel.setCellHorizontalAlignment(ft, HorizontalContainer.ALIGN_LEFT);

        return panel;
    }

    private LabelWidget buildSSLabel() {
        LabelWidget label = new LabelWidget(myConstants.savedSearchesLabel());
        label.addStyleName(SEARCH_TOP_SPACING_STYLE);
        return label;
    }

    
    private TextBox buildQuickSearchBox() {
        quickSearchBox = new TextBox();
        quickSearchBox.setWidth("325px");
        quickSearchBox.setMaxLength(255);
        quickSearchBox.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                // Enter runs the quick search directly, without the validate check that the Go
                // button applies.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    performQuickSearch();
                }
            }
        });

        return quickSearchBox;
    }
    

    private void performQuickSearch() {
        // Input is trimmed, so a value of only spaces is rejected with the empty-search message.
        String value = quickSearchBox.getValue().trim();
        if (value.isEmpty()) {
            messageContainer.addErrorMessage(myConstants.qsEmptyErr(), true);
            return;
        }

        UITitleFilter filter = new UITitleFilter();
        filter.setCriteriaMode(criteriaMode);
        setFilterSortInfo(filter);

        // The whole trimmed text becomes a single quick-search root node, replacing any criteria
        // tree. Sort and columns still come from the column panel.
        filter.setRootNode(new UITitleFilterQuickSearch(value));

        TitleSearchEvent searchEvent = new TitleSearchEvent(filter, getSelectedSearchResultsColumns());
        fireEvent(searchEvent);
    }

    private ButtonWidget buildQSGoButton() {
        ButtonWidget qsGoButton = new ButtonWidget(myConstants.goButton());
        qsGoButton.addClickHandler(new ClickHandler() {
            
        	@Override
            public void onClick(ClickEvent event) {
        		// Go runs the quick search only when the advanced criteria and column selections
        		// pass validate.
        		if( validate() ){
        			performQuickSearch();
        		}
            }
        });
        qsGoButton.addStyleDependentName("action-button");
        return qsGoButton;
    }

    private ListBoxWidget<UITitleSearchBase> buildSSDropDown() {
        savedSearches = new ListBoxWidget<UITitleSearchBase>();
        savedSearches.addStyleName(SEARCH_TOP_SPACING_STYLE);
        savedSearches.setWidth("325px");
        // Changing the selection only updates button visibility; criteria are loaded only through
        // Edit or a list reload.
        savedSearches.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                manageActionButtons();
            }
        });
        return savedSearches;
    }

    private Widget buildSSGoButton() {
        ssGoButton = new ButtonWidget(myConstants.goButton());

        ssGoButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                UITitleSearchBase selectedItem = savedSearches.getSelectedItem();

                // Id -1 is Show All, which runs the show-all filter with the current columns after
                // validate. Any other id is fetched from the server and run as saved.
                if (selectedItem.getTitleSearchId() == -1) {
                	if( validate() ){
	                    // ShowAll title search
	                    TitleSearchEvent searchEvent = new TitleSearchEvent(getAllTitlesFilter(),
	                            getSelectedSearchResultsColumns());
	                    fireEvent(searchEvent);
                	}
                } else {
                    getFilterAndFireSearch(selectedItem);
                }
            }
        });

        ssGoButton.addStyleDependentName("action-button");
        // Hidden until manageActionButtons runs after a list reload or a dropdown change.
        ssGoButton.setVisible(false);
        SimpleContainer container = new SimpleContainer();
        container.setWidget(ssGoButton);
        container.addStyleName(SEARCH_TOP_SPACING_STYLE);
        return container;
    }

    private Widget buildEditButton() {
        editButton = new ButtonWidget(myConstants.editButton());
        editButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Old messages are cleared and the advanced panel is opened, so the loaded
                // criteria are visible for editing.
                messageContainer.clear();
                searchColumnPanel.clearMessages();
                basicDp.setOpen(false);
                advancedDp.setOpen(true);
                UITitleSearchBase selectedItem = savedSearches.getSelectedItem();
                loadCriteria(selectedItem.getTitleSearchId());
            }
        });

        editButton.addStyleDependentName("action-button");
        editButton.setVisible(false);
        SimpleContainer container = new SimpleContainer();
        container.setWidget(editButton);
        container.addStyleName(SEARCH_TOP_SPACING_STYLE);
        return container;
    }

    public MessageContainer getMessageContainer() {
        return messageContainer;
    }

    public List<UiColumn> getDisplayColumns() {
        return searchColumnPanel.getSearchResultColumns();
    }

    public List<UiColumn> getSelectedSearchResultsColumns() {
        return searchColumnPanel.getSelectedColumns();
    }

    public UiColumn getSelectedSortColumn() {
        // setFilterSortInfo reads this for every filter built in this class.
        return searchColumnPanel.getSelectedSortColumn();
    }

    public UISortOrder getSelectedSortOrder() {
        return searchColumnPanel.getSelectedSortOrder();
    }

    /**
     * Gets the corresponding UiColumn for a given partial UiSortInfo.  This is used for rendering an
     * existing saved search where only the sort column name and section name are known.
     *
     * @param partialSortInfo with only the sort column name / section name
     */
    public UiColumn getSortColumn(UiSortInfo partialSortInfo) {
        return searchColumnPanel.getUiColumnForSavedSortColumn(partialSortInfo);
    }
}
