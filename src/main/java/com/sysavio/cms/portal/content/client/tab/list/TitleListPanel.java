package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionInput;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.assettable.AssetRecord;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnBuilder;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.tab.list.assettable.UiAssetTableDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.goButton.TitleListButtonClickListener;
import com.sysavio.cms.portal.content.client.tab.search.SearchResultsPanel;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.cms.portal.content.client.title.view.series.SeriesTitleView;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.ExpandingFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TitleListPanel.
 */
@SuppressWarnings("deprecation")
public class TitleListPanel extends Composite implements IView, HasViewCancelHandlers, IMessageEmitter {

    /** table name for getting the asset info columns */
    private static final String TITLE_ASSET_LIST_TABLE = "titleListAssetColumns";

    /** The Constant STYLE_NAME. */
    private static final String STYLE_NAME = "content-TitleListPanel";

    /** The Constant SPACING. */
    private static final int SPACING = 2;

    /**
     * Width of the title id column header, as a percentage.
     */
    private static final int COLUMN_WIDTH_ID = 5;

    /** The root container. */
    private SimpleContainer rootContainer;

    /** The container. */
    private VerticalContainer container;

    /**
     * Taken from the running application at construction.
     */
    private NeptuneSecurity security;

    /** The specification name. */
    private String specificationName;

    /** The title filter. */
    private UITitleFilter titleFilter;

    /** The service loader. */
    private ServiceLoader serviceLoader;

    /** The input. */
    private TitleListViewInput input;

    /** The request key. */
    private Long requestKey;

    /** The action. */
    private String action;

    /** The list of asset ids. */
    private String listOfAssetIds;

    /**
     * Shared by construction and every record request. It is hidden only by the record handlers,
     * the failure paths and onUnload.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();

    /** actions list box items */
    private ServiceMap serviceMap = new ServiceMap();

    /**
     * The anchor change listener.
     */
    private final WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    /** The constants. */
    private I18nContentConstants displayConstants;

    /** The message listener. */
    private IMessageListener messageListener;

    /** The asset table. */
    private Table<Long, TitleRecord> assetTable;

    /** The dp. */
    private UiAssetTableDataProvider dp;

    /** The go button. */
    private ButtonWidget goButton;

    /** The cancel button. */
    private ButtonWidget cancelButton;

    /** The action list box. */
    private ListBoxWidget<String> actionsListBox;

    /** The parameter list box. */
    private ListBoxWidget<String> parameterListBox;

    /** for multi select */
    private ListBoxWidget<String> multiSelectParameterListBox;

    /** The action list container. */
    private HorizontalContainer actionListContainer;

    /** The cancel container. */
    private HorizontalContainer cancelContainer;

    /** The count widget for query results */
    private LabelWidget countWidget;

    /**
     * Wrapper whose content switches between the search results panel and the title detail views.
     */
    private SimpleContainer parentContainer;

    /** The search result panel to display results. */
    private SearchResultsPanel searchResultsPanel;

    /** The page feature */
    private CookieStoreBasedPageFeatureImpl pageFeature;

    /** The Constant RESULTS_PAGE_ANCHOR. */
    public static final String RESULTS_PAGE_ANCHOR = "Results";

    /**
     * Action list button click listener
     */
    TitleListButtonClickListener actionButtonHandler = null;

    // for multi select parameters, default false
    boolean useMultiSelectParameters = false;

    /** column list for the search result **/
    private List<UiColumn> displayColumns;

    /** this maintain the sort column / order */
    private UiColumn sortColumn;

    /**
     * Initial sort order. Its constant name must also exist in SortOrder.
     */
    private UISortOrder sortOrder;

    /**
     * Decides which actions the list offers and whether details open as a series view.
     */
    private UiCriteriaMode criteriaMode;

    /** The messages. */
    private I18nContentMessages messages = new I18nContentMessages();

    /**
     * Creates a new instance of this class.
     * 
     * @param anchorChangeNotifier
     *            the anchor change notifier
     * @param titleFilter
     *            criteria to filter titles
     * @param viewInput
     *            the view input
     * @param requestKey
     *            the request key
     * @param action
     *            the action
     * @param listOfAssetIds
     *            list of asset ids
     * @param criteriaMode
     *            the criteria mode
     * @param loadHandler
     *            the results loaded handler
     */
    public TitleListPanel(final WidgetMenuItem.AnchorChangeListener anchorChangeNotifier, UITitleFilter titleFilter,
            TitleListViewInput viewInput, Long requestKey, String action, String listOfAssetIds, String infoMessage,
            boolean isQuickSearch, UiCriteriaMode criteriaMode, ResultsLoadedHandler loadHandler,
            List<UiColumn> displayColumns, UiColumn selectedSortColumn, UISortOrder selectedSortOrder,
            SimpleContainer searchResultsPanelWrapper) {

        // Shown before any widget exists. It is hidden when records arrive or fail, when column
        // setup throws, when table initialization fails, or when the panel is unloaded.
        showBusyIndicator();

        displayConstants = new I18nContentConstants("content");

        this.security = NeptuneApplication.getApplication().getSecurity();

        this.titleFilter = titleFilter;
        this.serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
        this.anchorChangeNotifier = anchorChangeNotifier;
        this.input = viewInput;
        this.requestKey = requestKey;
        this.action = action;
        this.listOfAssetIds = listOfAssetIds;

        this.displayColumns = displayColumns;
        this.sortColumn = selectedSortColumn;
        this.sortOrder = selectedSortOrder;

        this.criteriaMode = criteriaMode;

        parentContainer = searchResultsPanelWrapper;

        // Order matters: initWidgets creates the container that setWidgets and the table setup add
        // to. It also needs displayConstants, input and criteriaMode to be set already.
        initWidgets();
        setWidgets();
        initializeDataProvider(infoMessage);
        // The load handler receives ResultsLoadedEvent for both successful and failed record
        // loads.
        addHandler(loadHandler, ResultsLoadedEvent.TYPE);
    }

    @Override
    protected void onUnload() {
        super.onUnload();

        // Hides the indicator when the panel leaves the page, so it does not stay over other views
        // while loading is pending.
        busyIndicator.hide();
    }

    /**
     * Form the widgets those are to be added to the container.
     */
    private void initWidgets() {
        // Set up the root container.
        rootContainer = new SimpleContainer();
        rootContainer.setStylePrimaryName(STYLE_NAME);
        initWidget(rootContainer);

        container = new VerticalContainer();
        rootContainer.setWidget(container);

        container.setSpacing(SPACING);

        actionsListBox = new ListBoxWidget<String>(false);
        parameterListBox = new ListBoxWidget<String>(false);
        parameterListBox.setVisible(false);
        // multi select
        multiSelectParameterListBox = new ListBoxWidget<String>(true);
        multiSelectParameterListBox.setVisible(false);

        cancelButton = new ButtonWidget(displayConstants.cancelButtonName());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                cancelClickedAction();
            }
        });

        goButton = new ButtonWidget(displayConstants.goButtonName());
        // The listener shares serviceMap with this panel. buildActionsListWidget fills it
        // afterwards, so the map must stay the same instance.
        actionButtonHandler = new TitleListButtonClickListener(actionsListBox, parameterListBox, this, serviceMap);
        goButton.addClickHandler(actionButtonHandler);
        goButton.removeStyleName("gwt-Button");
        goButton.addStyleName("ebBtn");
        goButton.addStyleName("ebBtn_color_darkBlue");
        goButton.addStyleName("next_button_icon");

        buildActionsListWidget();
    }

    /**
     * Set the widgets to display them in the layout.
     */
    private void setWidgets() {
        // Created even when it is not added to the layout, because refresh, cleanup and the
        // success handler set its text unconditionally.
        countWidget = new LabelWidget("");

        // display the count only if the filter includes it
        if (titleFilter.isCountIncluded()) {
            container.add(countWidget);
        }
    }

    /** Clear the anchor and notify the cancel handlers. */
    private void cancelClickedAction() {
        // An empty anchor is published before the cancel handlers run.
        anchorChangeNotifier.anchorChanged("");
        fireEvent(new ViewCancelEvent());
    }

    // initialize the data provider with the assets that we want to be available.
    private void initializeDataProvider(String infoMessage) {
        // creating a data provider
        dp = new UiAssetTableDataProvider(this, criteriaMode);

        try {
            SearchResultColumnBuilder columnBuilder = new SearchResultColumnBuilder(this);

            List<Column<?, TitleRecord>> colsWithRecord = columnBuilder.buildRecordForColumns(displayColumns);

            List<Column<?, TitleRecord>> sortCols = columnBuilder.getSortColumns(displayColumns);

            dp.init(displayColumns);
            dp.setDisplayColumns(colsWithRecord);
            dp.setSortColumns(sortCols);

            show(infoMessage);

            // create the expanding feature if expanding list is selected
            if (input.getTitleListId() != 0) {
                initializeExpandingFeatureTable();
            }
            else {
                initializeTable(null);
            }

        }
        catch (Throwable t) {
            hideBusyIndicator();
            Window.alert(messages.errorFailedToInitAssetTableDataProvider(t.getMessage()));
        }
    }

    /** Initialize table with expanding feature */
    private void initializeExpandingFeatureTable() {
        SpecificationServiceAsync specService = (SpecificationServiceAsync) GWT.create(SpecificationService.class);

        specService.getTable(TITLE_ASSET_LIST_TABLE, new NeptuneAsyncCallback<UiTable>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A failure here alerts and reports the failed load, and the table is never built.
                Window.alert(caught.getLocalizedMessage());
                handleGetRecordsFailureResponse(caught);
            }

            @Override
            public void onNeptuneSuccess(UiTable table) {
                initializeTable(table);
            }
        });
    }

    /** Initialize the table with the data provider and other features. */
    private void initializeTable(UiTable table) {
        TitleListExpandingProvider titleListExpandingProvider = null;
        ExpandingFeatureImpl<Long, TitleRecord, Long, AssetRecord> expandingFeature = null;

        if (table != null) {
            titleListExpandingProvider = new TitleListExpandingProvider(table);
            expandingFeature = new ExpandingFeatureImpl<Long, TitleRecord, Long, AssetRecord>(titleListExpandingProvider);
        }

        assetTable = new Table<Long, TitleRecord>(dp, expandingFeature);

        // Needs the header widgets, so it runs after the Table is constructed.
        adjustTableColumnWidth();

        pageFeature = new CookieStoreBasedPageFeatureImpl("titleList", true);

        // We need to keep a reference to the page feature on the data provider as well,
        dp.setPageFeature(pageFeature);

        // The requested sort column is matched to a sortable column by display name only. If none
        // matches, sc stays null and the sort feature gets no initial column. sortColumn itself
        // must not be null.
        Column<?, TitleRecord> sc = null;
        for (Column<?, TitleRecord> column : dp.getSortableColumns()) {
            if (column.getDisplayName().equals(sortColumn.getDisplayName())) {
                sc = column;
                break;
            }
        }

        // Enum.valueOf throws IllegalArgumentException unless SortOrder has a constant with
        // exactly the same name as the UI sort order, so the two enums must keep matching names.
        SortOrder order = SortOrder.valueOf(sortOrder.name());
        SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long, TitleRecord>(sc, order);

        // setting the sortable columns in the sort feature
        for (Column<?, TitleRecord> sortableCol : dp.getSortableColumns()) {
            sortFeature.addSortableColumn(sortableCol);
        }

        // We need to keep a reference to the sort feature on the data provider as well.
        dp.setSortFeature(sortFeature);

        assetTable.addPageFeature(pageFeature);
        assetTable.addSortFeature(sortFeature);

        container.add(assetTable);

        // The expanding provider needs the table it serves, which only exists after the Table
        // constructor, so the link is set afterwards.
        if (titleListExpandingProvider != null) {
            titleListExpandingProvider.setTable(assetTable);
        }

        // The first refresh is requested only after initialization succeeds. A failed
        // initialization reports the failed load.
        assetTable.initialize(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                handleGetRecordsFailureResponse(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                assetTable.refresh();
            }
        });
    }

    private void adjustTableColumnWidth() {
        Column<?, TitleRecord> titleIdColumn = dp.getTitleIdColumn();

        if (titleIdColumn != null) {
            // Overwrites the whole style attribute of the header widget's parent element. With
            // COLUMN_WIDTH_ID 5 the value is "width:5%!important".
            assetTable
                    .getHeaderWidgetForColumn(titleIdColumn)
                    .getElement()
                    .getParentElement()
                    .setAttribute("style", "width:" + COLUMN_WIDTH_ID + "%!important");

        }
    }

    private void buildActionsListWidget() {
        actionListContainer = new HorizontalContainer();
        cancelContainer = new HorizontalContainer();

        ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(
                ITitleService.class, serviceLoader, criteriaMode);

        for (UiServiceItem item : listItemProvider.getItems(serviceMap)) {
            actionsListBox.addItem(item.getName(), item.getClassName());
        }

        // The provider picks the initial action from the view input. A blank selected item puts
        // the panel in the no-action state.
        actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(serviceMap, input));

        String displayName = actionsListBox.getItemText(actionsListBox.getSelectedIndex());
        if (displayName.trim().isEmpty()) {
            setWidgetsForNoAction();
        }

        // Captured so the nested callback can reach this panel's reportFailure, because inside an
        // anonymous class this refers to that class.
        final TitleListPanel instance = this;
        actionsListBox.addChangeHandler(this.getChangeHandler(instance));

        cancelContainer.add(cancelButton);
        actionListContainer.add(actionsListBox);
        actionListContainer.add(parameterListBox);
        actionListContainer.add(multiSelectParameterListBox);
        actionListContainer.add(goButton);

    }

    private ChangeHandler getChangeHandler(final TitleListPanel instance) {
        return new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {

                // Both parameter boxes are hidden and Go is disabled until the new action's
                // parameters arrive, so Go cannot submit parameters loaded for the previously
                // selected action.
                parameterListBox.setVisible(false);
                multiSelectParameterListBox.setVisible(false);
                goButton.setEnabled(false);

                final int selectedIndex = actionsListBox.getSelectedIndex();
                String displayName = actionsListBox.getItemText(selectedIndex);

                if (displayName.trim().isEmpty()) {
                    setWidgetsForNoAction();
                    return;
                }
                // The service is looked up by the visible item text, so display names in
                // serviceMap must be unique, and every non-blank item must map to an
                // ITitleActionService or the cast fails.
                ITitleActionService selectedAction = serviceMap.getService(displayName);

                // The target-sites action is recognised by comparing its service name with a
                // localized constant, and only that action uses the multi-select box. The button
                // handler is pointed at the chosen box before the parameters load.
                if (selectedAction.getName().equals(displayConstants.runTargetSitesServiceName())) {
                    useMultiSelectParameters = true;
                    actionButtonHandler.setParameterList(multiSelectParameterListBox);
                }
                else {
                    useMultiSelectParameters = false;

                    actionButtonHandler.setParameterList(parameterListBox);
                }
                // Load the parameters of the selected action
                selectedAction.getServiceParameters(getInputToExecution(), new NeptuneAsyncCallback<List<String>>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        parameterListBox.setVisible(false);
                        multiSelectParameterListBox.setVisible(false);
                        instance.reportFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(List<String> result) {
                        // Ignore a response for an action that is no longer selected.
                        if (actionsListBox.getSelectedIndex() != selectedIndex) {
                            return;
                        }

                        // A null result shows no parameter box but still enables Go. On failure Go
                        // stays disabled.
                        if (result != null) {
                            // used for Setting values in parameter listbox

                            if (!useMultiSelectParameters) {
                                // useMultiSelectParameters is read when this response arrives, not
                                // when the request was sent.
                                setParameterList(parameterListBox, result);
                                parameterListBox.setVisible(true);
                                multiSelectParameterListBox.setVisible(false);
                            }
                            else {
                                setParameterList(multiSelectParameterListBox, result);
                                parameterListBox.setVisible(false);
                                multiSelectParameterListBox.setVisible(true);

                            }
                        }

                        goButton.setEnabled(true);
                    }
                });

            }
        };
    }

    /**
     * Setting of parameters in listbox
     * 
     * @param listBox
     * @param parameters
     */
    private void setParameterList(ListBoxWidget<String> listBox, List<String> parameters) {

        // Clearing first keeps parameters from a previously selected action from remaining in the
        // box.
        listBox.clear();
        for (String p : parameters) {
            String name = p;
            String value = p;
            // A parameter of the form "nameParamSeparatorvalue" becomes item text "name" with
            // value "value". Without the marker, text and value are both the whole string, and a
            // null entry is added as is.
            if (p != null && p.contains("ParamSeparator")) {

                // split takes a regular expression, but this marker has no special characters.
                // Trailing empty parts are dropped, so "HDParamSeparator" gives one part and the
                // value stays the whole string. Parts after the second are ignored.
                String[] pArray = p.split("ParamSeparator");
                if (pArray.length > 0) {
                    name = pArray[0];
                }
                if (pArray.length > 1) {
                    value = pArray[1];
                }

            }
            listBox.addItem(name, value);
        }

    }

    private void setWidgetsForNoAction() {
        // Selects the blank item and disables Go, while Cancel stays enabled.
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        multiSelectParameterListBox.clear();
        multiSelectParameterListBox.setVisible(false);
        goButton.setEnabled(false);
        cancelButton.setEnabled(true);
    }

    /**
     * Gets the Security information.
     * 
     * @return the security
     */
    public NeptuneSecurity getSecurity() {
        return security;
    }

    /**
     * Gets the criteria mode
     * 
     * 
     * @return the criteriaMode
     */
    public UiCriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    /**
     * Gets the specification name.
     * 
     * @return the specification name
     */
    public String getSpecificationName() {
        return specificationName;
    }

    /**
     * Gets the service loader.
     * 
     * @return the service loader
     */
    public ServiceLoader getServiceLoader() {
        return serviceLoader;
    }

    /**
     * Gets the title filter for search.
     * 
     * @return the title filter
     */
    public UITitleFilter getTitleFilter() {
        return titleFilter;
    }

    /**
     * Sets the title filter for search.
     * 
     * @param titleFilter
     *            the new title filter
     */
    public void setTitleFilter(UITitleFilter titleFilter) {
        this.titleFilter = titleFilter;
    }

    /**
     * Null until initializeTable runs. With the expanding table, that happens after the
     * specification call returns.
     */
    public Table<Long, TitleRecord> getAssetTable() {
        return assetTable;
    }

    public Widget getParentContainer() {
        // Returns the widget this panel is attached to, not the wrapper passed to the constructor.
        return getParent();
    }

    public void reportFailure(Throwable caught) {
        showErrorMessage(caught.getMessage());
    }

    /** Clean up the input and other resources. */
    public void cleanup() {
        // Resets the view input's info and the count label; the table is not touched.
        input.resetInfo();
        countWidget.setText("");
    }

    /** refresh the Search panel with search criteria widget and result grid. */
    @Override
    public void refresh(String infoMessage) {

        assetTable.getPageFeature().setPageNumber(1);
        // This will reset the displayed results to a List in case a Details
        // page is currently being shown.
        assetTable.showListView();
        // This will retrieve the list of results.
        assetTable.refresh();

        // clear the count while coming back
        countWidget.setText("");

        // Display the results content after a search action.
        rootContainer.setWidget(container);
        // Requires setSearchResultsPanel to have been called; otherwise null is passed to the
        // wrapper.
        parentContainer.setWidget(searchResultsPanel);
        show(infoMessage);

        if (anchorChangeNotifier != null) {
            this.anchorChangeNotifier.anchorChanged(RESULTS_PAGE_ANCHOR);
        }

        // Every refresh leaves the actions list on the blank item with Go disabled.
        setWidgetsForNoAction();
    }

    public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
        return addHandler(handler, ViewCancelEvent.getType());
    }

    /**
     * Show the details view for the title that is selected in <tt>this</tt> search result panel.
     * 
     * @param titleId
     *            the title id
     */
    public void showTitleDetails(long titleId) {
        final TitleViewInput input = new TitleViewInput(titleId, getRequestKey(), getAction(), getListOfAssetIds());

        // Series criteria mode opens the series variant of the title view.
        final TitleView titleView = isSeries() ? new SeriesTitleView(input) : new TitleView(input);
        titleView.addViewAnchorChangeHandler(new ViewAnchorChangeHandler() {
            @Override
            public void onAnchorChange(ViewAnchorChangeEvent event) {
                if (anchorChangeNotifier != null) {
                    anchorChangeNotifier.anchorChanged(event.getAnchor());
                }
            }
        });
        titleView.addViewCancelHandler(new ViewCancelHandler() {
            @Override
            public void onCancel(ViewCancelEvent event) {
                // If the user keeps unsaved changes, cancel leaves the title view in place.
                if (titleView.ignoreChangesOnTab()) {
                    // Re-show the list of results only if the user wanted to abandon changes.
                    refresh(null);
                }
            }
        });
        parentContainer.setWidget(titleView);

        if (anchorChangeNotifier != null) {
            this.anchorChangeNotifier.anchorChanged(titleView.getAnchor());
        }
    }

    /**
     * Show the bulk edit details view for the titles that are selected in <tt>this</tt> search result panel.
     * 
     * @param titleIds
     *            the title ids
     * @param contentClassId
     *            the content class id
     */

    public void showTitleDetails(List<Long> titleIds, long contentClassId) {
        final TitleViewInput viewInput = new TitleViewInput(titleIds, contentClassId);

        final TitleView view = new TitleView(viewInput);
        view.addViewAnchorChangeHandler(new ViewAnchorChangeHandler() {
            @Override
            public void onAnchorChange(ViewAnchorChangeEvent event) {
                if (anchorChangeNotifier != null) {
                    anchorChangeNotifier.anchorChanged(event.getAnchor());
                }
            }
        });
        view.addViewCommitHandler(new ViewCommitHandler<TitleViewInput>() {
            @Override
            public void onCommit(ViewCommitEvent<TitleViewInput> event) {

                // The success text is followed directly by the ordered bulk edit title ids, with
                // no separator added here.
                String message = displayConstants.bulkEditServiceSuccess()
                        + event.getData().getOrderedBulkEditTitleIds();
                refresh(message);
            }
        });
        view.addViewCancelHandler(new ViewCancelHandler() {
            @Override
            public void onCancel(ViewCancelEvent event) {
                refresh(null);
            }
        });

        parentContainer.setWidget(view);

        if (anchorChangeNotifier != null) {
            this.anchorChangeNotifier.anchorChanged(view.getAnchor());
        }

    }

    @Override
    public void show(String infoMessage) {
        showInfoMessage(infoMessage);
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

    public TitleListViewInput getInput() {
        return input;
    }

    public void setInput(TitleListViewInput input) {
        this.input = input;
    }

    @Override
    public IActionInput getInputToExecution() {
        // Builds a fresh ActionInput on each call from the current input, filter and data
        // provider.
        return new ActionInput(getSpecificationName(), getInput().getScheduleId(), getInput().getTitleListId(),
                getInput().getLicenseId(), getInput().getOfferTitleId(), titleFilter, dp);
    }

    @Override
    public List<Long> getSeletedRecordIds() {
        // Ids keep the order of the table's selected records, and an empty selection gives an
        // empty list. assetTable must already exist.
        List<TitleRecord> selectedIds = this.getAssetTable().getSelectedRecords();
        List<Long> ids = new ArrayList<Long>();
        for (TitleRecord tr : selectedIds) {
            ids.add(tr.getKey());
        }
        return ids;
    }

    @Override
    public void show(boolean readOnly) {
        // The argument is passed straight through as the enabled state of every action control.
        goButton.setEnabled(readOnly);
        cancelButton.setEnabled(readOnly);
        actionsListBox.setEnabled(readOnly);
        parameterListBox.setEnabled(readOnly);
        multiSelectParameterListBox.setEnabled(readOnly);
    }

    public boolean hasActions() {
        if (this.actionsListBox.getItemCount() > 0) {
            return true;
        }
        return false;
    }

    private void showBusyIndicator() {
        busyIndicator.center();
    }

    public void hideBusyIndicator() {
        busyIndicator.hide();
    }

    public void handleGetRecordsRequest() {
        showBusyIndicator();
    }

    public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {

        // The event reaches the load handler registered in the constructor before the count label
        // is updated.
        ResultsLoadedEvent event = new ResultsLoadedEvent();

        fireEvent(event);

        if (titleFilter.isCountIncluded()) {
            // The count comes from the page feature's record count, not from the size of this
            // page's records.
            countWidget.setText(messages.matchingRecordCount(pageFeature.getRecordCount()));
        }

        hideBusyIndicator();
    }

    public void handleGetRecordsFailureResponse(Throwable caught) {
        // The failure travels in the event so listeners can tell it apart from a successful load.
        ResultsLoadedEvent event = new ResultsLoadedEvent(caught);

        fireEvent(event);
        hideBusyIndicator();
    }

    public List<UiColumn> getDisplayColumns() {
        return displayColumns;
    }

    public void setDisplayColumns(List<UiColumn> displayColumns) {
        this.displayColumns = displayColumns;
    }

    /**
     * Show an information message to instruct the user of what is expected.
     * 
     * @param infoMsg
     *            The informational message.
     */
    public void showInfoMessage(String infoMsg) {
        // Messages are dropped silently until registerMessageListener is called.
        if (messageListener != null) {
            messageListener.setInfoMessage(infoMsg);
        }
    }

    /**
     * Show the error message in the message panel.
     * 
     * @param errorMessage
     *            The error message
     */
    public void showErrorMessage(String errorMessage) {
        if (messageListener != null) {
            messageListener.setErrorMessage(errorMessage);
        }
    }

    /** Reset the error messages reported in the message panel. */
    public void resetMessagePanel() {
        if (messageListener != null) {
            messageListener.reset();
        }
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return anchorChangeNotifier;
    }

    @Override
    public void registerMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Gets the search result panel to display results.
     * 
     * @return the search result panel to display results
     */
    public SearchResultsPanel getSearchResultsPanel() {
        return searchResultsPanel;
    }

    /**
     * Sets the search result panel to display results.
     * 
     * @param searchResultsPanel
     *            the new search result panel to display results
     */
    public void setSearchResultsPanel(SearchResultsPanel searchResultsPanel) {
        this.searchResultsPanel = searchResultsPanel;
    }

    /**
     * @return true when the search criteria hold a video-insights (AVI) condition, so that the
     *         results show the matching insights
     */
    public boolean haveAVIFilter() {
        return titleFilter != null && hasInsightsCondition(titleFilter.getRootNode());
    }

    private static boolean hasInsightsCondition(IUITitleFilterNode node) {
        if (node instanceof UITitleFilterConditionNode) {
            return ((UITitleFilterConditionNode) node).getFieldType() == UIFieldType.INSIGHTS;
        }
        if (node instanceof UITitleFilterListNode && ((UITitleFilterListNode) node).getList() != null) {
            for (IUITitleFilterNode child : ((UITitleFilterListNode) node).getList()) {
                if (hasInsightsCondition(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSeries() {
        if (criteriaMode == UiCriteriaMode.SERIES) {
            return true;
        }
        return false;
    }

}
