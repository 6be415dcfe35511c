/*
 * Provides a popup where the user searches titles by free text and filters, selects rows in a
 * result table and adds those titles through the offer title service. Setup is chained:
 * initDataProvider creates and initialises the data provider, then initWidgets builds the table
 * around it and fetches the in-place search fields, and only after that fetch does buildUI lay out
 * the tab panel. Typing or changing a filter pushes the text and filter nodes into the shared data
 * provider and restarts a timer that runs a quick table refresh, while scrolling can trigger one
 * full refresh. Table selection fills selectedIds, which the Add button sends to the service
 * before refreshing the owning view.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Position;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.sysavio.cms.portal.content.client.exception.BasicSearchFieldValidationException;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProvider;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProviderAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiBasicSearchField;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueDateBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.title.UIMasterTitleDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Built with auto-hide on, which buildUI turns off. The handlers share state through selectedIds,
 * lastQuery, fullRefresh, the filter widgets and the data provider.
 */
public class SearchPopup extends PopupPanel implements HasHandlers {

    private static final String STYLE_IN_PLACE_SEARCH = "popup-in-place-search";
    private static final String STYLE_IN_PLACE_SEARCH_GRID = "popup-in-place-search-grid";
    private static final String STYLE_IN_PLACE_SEARCHBOX = "popup-in-place-searchbox";
    private static final String STYLE_IN_PLACE_SEARCH_LABEL = "popup-in-place-search-label";
    private static final String STYLE_IN_PLACE_SEARCH_FILTER = "popup-in-place-search-filter";
    private static final String STYLE_IN_PLACE_SEARCH_FILTER_TEXTBOX = "popup-in-place-search-filter-textbox";

    /**
     * The owning panel, which gets a busy indicator and a refresh after Add.
     */
    private RefTitlesPanel view;
    private VerticalPanel mainPanel = new VerticalPanel();
    private HorizontalPanel searchPanel = new HorizontalPanel();

    private SearchPopupTable<Long, TitleRecord> searchResultTable;
    /**
     * Stays null until initDataProvider runs. The table constructor in initWidgets and the calls
     * in executeQuickSearch and clearSearchBox all use it, so it must be set first.
     */
    SearchTableDataProvider searchDataProvider;
    /**
     * Lets a scroll start one full refresh. The scroll handler sets it to true, and the timer sets
     * it back to false after each quick refresh.
     */
    private boolean fullRefresh = false;

    private VerticalPanel vContainer = new VerticalPanel();
    private ScrollPanel assetScrollPanel = new ScrollPanel();

    Button addButton;
    Button cancelButton;

    Panel tab = new Panel();

    ListBoxWidget<String> statusFilter = new ListBoxWidget<>();
    ListBoxWidget<String> distStatusFilter = new ListBoxWidget<>();
    /**
     * Stays null if the field fetch fails. buildFilters then adds no per-field widgets and
     * getFiltersValue skips this list.
     */
    private List<UiBasicSearchField> searchFieldsCache = null;
    /**
     * Filled by buildFilters with one value widget per cached field. getValueNode reads it, and
     * clearFilters blanks every entry.
     */
    private Map<UiBasicSearchField, RHSValueWidget> filtersMap = new HashMap<UiBasicSearchField, RHSValueWidget>();

    private TabPanel popupTabPanel  = new TabPanel();
    private Timer timer;
    /**
     * Text at the last 200 ms restart of the timer. Only the short-delay branch of
     * executeQuickSearch and clearSearchBox change it.
     */
    private String lastQuery = ""; 
    private TextBox quickSearchBox;

    /**
     * Replaced with a new list on every selection change, so it holds exactly the latest
     * selection.
     */
    private List<Long> selectedIds = new ArrayList<>();

    private IOffersTitleServiceAsync offerTitleService = (IOffersTitleServiceAsync)GWT.create(IOffersTitleService.class);

    private static  TitleConstants titleConstants = (TitleConstants) GWT.create(TitleConstants.class);
    private static  ContentConstants contentConstants = (ContentConstants) GWT.create(ContentConstants.class);

    protected SearchPopup(RefTitlesPanel view) {
        // Enables auto-hide for now; buildUI disables it, so clicking outside does not close the
        // popup.
        super(true);
        this.view = view;

        this.timer = new Timer() {
            @Override
            public void run() { 
                //   go refresh!!
                quickRefresh();        
                // Cleared after the quick refresh so the next scroll can again start one full
                // refresh.
                fullRefresh = false;
            }
        };
    }

    /**
     * Needs searchDataProvider to be set. If the fetch fails with a
     * BasicSearchFieldValidationException, the UI is still built, without per-field filters, and
     * the message is shown. Any other failure only alerts, and buildUI never runs.
     */
    public void initWidgets(){
        searchResultTable = new SearchPopupTable<Long, TitleRecord>(searchDataProvider);
        searchResultTable.addStyleName(STYLE_IN_PLACE_SEARCH_GRID);
        
        searchResultTable.addSelectionChangeHandler(new SelectionChangeHandler<Long, TitleRecord>() {
            @Override
            public void onSelectionChange(SelectionChangeEvent<Long, TitleRecord> event) {
                SearchPopup.this.handleSelectionChangeEvent(event);    
            }
          });

        ITitleBasicSearchFieldProviderAsync sfp = (ITitleBasicSearchFieldProviderAsync)GWT.create(ITitleBasicSearchFieldProvider.class);
        sfp.getInPlaceSearchFields(
                new NeptuneAsyncCallback<List<UiBasicSearchField>>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        if (caught instanceof BasicSearchFieldValidationException)
                        {
                            // searchFieldsCache is still null here, so buildFilters adds only the
                            // two status list boxes.
                            buildUI();
                            Window.alert(caught.getMessage());
                        }
                        else
                            Window.alert(caught.getMessage());
                    }

                    @Override
                    public void onNeptuneSuccess(List<UiBasicSearchField> result) {
                        searchFieldsCache = result;
                        buildUI();
                    }
                });
    }

    /**
     * Wires the close handler and buttons first, because addButton and cancelButton must exist
     * before they are added to the tab panel below.
     */
    public void buildUI(){
        addCloseHandler();
        addButtons();

        assetScrollPanel.setWidget(searchResultTable);
        searchPanel.setWidth("100%");
        assetScrollPanel.setWidth("746px");
        assetScrollPanel.setHeight("240px");
        
        // If the header checkbox is ticked, fullRefresh is forced true, so no refresh runs.
        // Otherwise only the first scroll after the timer last fired calls refresh, and later
        // scrolls do nothing until the timer resets the flag.
        assetScrollPanel.addScrollHandler(new ScrollHandler() {
            @Override
            public void onScroll(ScrollEvent event) {
                if (searchResultTable.getHeaderRowCheckBox().getValue()) {
                    fullRefresh = true;
                }
                if (!fullRefresh) {
                    refresh();
                    fullRefresh = true;
                }         
            }
        });
       
        vContainer.add(assetScrollPanel);
        
        searchPanel.add(buildQuickSearchBox());
        mainPanel.add(searchPanel);
        mainPanel.add(buildFilters());

        mainPanel.add(vContainer);

        tab.setTitle("Quick Search");
        tab.add(mainPanel);
        tab.setWidth("100%");

        popupTabPanel.setHeight("350px");
        popupTabPanel.add(tab);
        popupTabPanel.setActiveTab(0);
        
        popupTabPanel.setWidth("750px");
        popupTabPanel.setButtonAlign(Position.CENTER);
        popupTabPanel.addButton(addButton);
        popupTabPanel.addButton(cancelButton);

        popupTabPanel.setStyleName(STYLE_IN_PLACE_SEARCH, true);

        
    
        // The glass covers the page behind the popup. With auto-hide off, only the Add and Cancel
        // buttons close it.
        this.setGlassEnabled(true);
        this.setAutoHideEnabled(false); 
        this.setWidget(popupTabPanel);
    }

    /**
     * Order is provider init, then initWidgets, then callback.onSuccess. initWidgets only starts
     * the asynchronous field fetch, so the caller gets success before buildUI has necessarily run.
     * On failure the user sees an alert and the caller's onFailure is called.
     */
    public void initDataProvider(final AsyncCallback<Void> callback) {
        searchDataProvider = new SearchTableDataProvider();
        searchDataProvider.init(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                initWidgets();
                callback.onSuccess(null);
            }
        });
    }

    /**
     * For each cached field, adds a label and a typed value widget and records the widget in
     * filtersMap. It then rebuilds the two status list boxes and appends them after the field
     * widgets.
     */
    private Widget buildFilters(){
        HorizontalPanel filterContainer = new HorizontalPanel();
        filterContainer.addStyleName(STYLE_IN_PLACE_SEARCH_FILTER);

        if (searchFieldsCache != null){
            for (UiBasicSearchField sf : searchFieldsCache){
                Label itemLabel = new Label (sf.getDisplayName());
                itemLabel.addStyleName(STYLE_IN_PLACE_SEARCH_LABEL);
                filterContainer.add(itemLabel);
                RHSValueWidget itemFilter = buildItemWidget (sf.getDatatype());
                filterContainer.add(itemFilter);

                this.filtersMap.put(sf, itemFilter);
            }
        }

        statusFilter.clear();
        // The first entry is the prompt and carries an empty value. When it is selected,
        // getValueNode sees an empty first value and drops the filter.
        statusFilter.addItem(titleConstants.titleStatus(), "");
        for (UITitleStatus item : UITitleStatus.values()){
            // Shows the upper-cased enum name while keeping the plain enum name as the value sent
            // in the filter.
            statusFilter.addItem(item.name().toUpperCase(), item.name());
        }
        statusFilter.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                executeQuickSearch();
            }
        });

        filterContainer.add(statusFilter);
        
        
        distStatusFilter.clear();
        distStatusFilter.addItem(titleConstants.distributionStatus(), "");
        for (UIMasterTitleDistributionStatus item : UIMasterTitleDistributionStatus.values()){
            distStatusFilter.addItem(item.name().toUpperCase(), item.name());
        }
        distStatusFilter.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                executeQuickSearch();
            }
        });

        filterContainer.add(distStatusFilter);
        
        return filterContainer;
    }

    /**
     * Only the DATE widget and the default string widget start a search when they change. INTEGER,
     * FLOAT, BOOLEAN and TIME values are read only when some other change triggers
     * executeQuickSearch.
     */
    private RHSValueWidget buildItemWidget(UIDataType dataType){
        switch (dataType) {
        case INTEGER:
            return new SimpleRHSValueWidget(new ValueTextBox(new LongValidator()));
        case FLOAT:
            return new SimpleRHSValueWidget(new ValueTextBox(new FloatValidator()));
        case BOOLEAN:
            return new SimpleRHSValueWidget(new ValueBooleanBox());
        case DATE:
            ValueDateBox dateBox = new ValueDateBox();
            dateBox.addChangeHandler(new RHSValueChangeHandler() {
                @Override
                public void onChange(RHSValueChangeEvent event) {
                    executeQuickSearch();
                }
            });
            return new SimpleRHSValueWidget(dateBox);
        case TIME:
            return new SimpleRHSValueWidget(new ValueTextBox(new TimeValidator()));
        default:
            ValueTextBox stringTextBox = new ValueTextBox(new StringValidator());
            stringTextBox.setStyleName(STYLE_IN_PLACE_SEARCH_FILTER_TEXTBOX);
            stringTextBox.addChangeHandler(new RHSValueChangeHandler() {
                @Override
                public void onChange(RHSValueChangeEvent event) {
                    executeQuickSearch();
                }
            });
            return new SimpleRHSValueWidget(stringTextBox);
        }

    }

    /**
     * Rebuilds the id list from the event's selected records, so deselected rows drop out without
     * any extra bookkeeping.
     */
    private void handleSelectionChangeEvent(SelectionChangeEvent<Long, TitleRecord> event) {
        selectedIds = new ArrayList<>();
        List<TitleRecord> titleRecords = event.getSelectedRecords();
        for (TitleRecord record : titleRecords) {
          selectedIds.add(record.getKey());
        
      }
    }
    
    /**
     * Does nothing before initWidgets has created the table. On first use it initialises the table
     * and refreshes only after that succeeds.
     */
    public void refresh() {
        if (searchResultTable == null) {
            return;
        }
        searchResultTable.setVisible(true);
        // initialize the table the first time
        if (!searchResultTable.isInitialized()) {
            // A failed initialise is reported to the user. The table stays uninitialised, so the
            // next refresh tries again.
            searchResultTable.initialize(new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    searchResultTable.refresh();
                }
            });
        } else {
            searchResultTable.refresh();
        }
    }

    /**
     * Same lazy initialisation as refresh, but calls the table's quick refresh. The debounce timer
     * is what normally calls it.
     */
    public void quickRefresh() {
        if (searchResultTable == null) {
            return;
        }
        searchResultTable.setVisible(true);
        if (!searchResultTable.isInitialized()) {
            searchResultTable.initialize(new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
                } 

                @Override
                public void onNeptuneSuccess(Void result) {
                    searchResultTable.quickRefresh();
                }
            });
        } else {
            searchResultTable.quickRefresh();
        }
    }
    
    /**
     * Every key release, including navigation keys, reruns executeQuickSearch and puts the focus
     * back on the box.
     */
    private TextBox buildQuickSearchBox() {
        quickSearchBox = new TextBox();
        quickSearchBox.setStyleName(STYLE_IN_PLACE_SEARCHBOX);
        quickSearchBox.setMaxLength(1000);
        quickSearchBox.addKeyUpHandler(new KeyUpHandler() {            
            @Override
            public void onKeyUp(KeyUpEvent event) {
                executeQuickSearch();
                setFocus();
            }
        }); 
        return quickSearchBox;
    }

    /**
     * Debounces searches. With lastQuery "" and text "abc", 3 > 0+2, so lastQuery becomes "abc"
     * and the refresh comes after 200 ms. Typing "abcd" gives 4 > 5, which is false, so it waits
     * 500 ms. A GWT Timer drops its pending run when it is scheduled again, so each key restarts
     * the wait.
     */
    private void executeQuickSearch() {
        // Scrolls back to the top so the reloaded results start at their first row.
        assetScrollPanel.scrollToTop();

        String currentQuery = quickSearchBox.getText();
        // The text and filters are stored before the timer is scheduled, so the delayed refresh
        // reads the latest values.
        searchDataProvider.setKeyString(currentQuery);
        searchDataProvider.setFilterNodeList(getFiltersValue());

        // lastQuery never shrinks when the user deletes text. After shortening "abcdef" to "ab",
        // the text must pass 8 characters before the 200 ms branch applies again.
        if (currentQuery.length() > lastQuery.length()+2){
            timer.cancel();
            lastQuery = currentQuery;
            timer.schedule(200);
        }
        else
            timer.schedule(500);

    }

    /**
     * Adds nodes for the built-in episode fields whose display names match title status,
     * distribution status or content class, then nodes for the fetched in-place fields. Fields
     * whose node comes back null add nothing.
     */
    public List<IUITitleFilterNode> getFiltersValue(){
      
        List <IUITitleFilterNode> listNode = new ArrayList<IUITitleFilterNode>();

        List<UiBasicSearchField> pmmFields = PMMFieldProvider.getBasicSearchFields(UiCriteriaMode.EPISODE);
        for (UiBasicSearchField sf: pmmFields){
            if (sf.getDisplayName().equals(titleConstants.titleStatus()) || sf.getDisplayName().equals(titleConstants.distributionStatus()) 
                   || sf.getDisplayName().equals(titleConstants.contentClass())){
                UITitleFilterValueNode rootNode = getValueNode(sf);
              
                if (rootNode != null)
                    listNode.add(rootNode);
            }
        }

        if (searchFieldsCache != null) {
            for (UiBasicSearchField sf: searchFieldsCache){
                UITitleFilterValueNode rootNode = getValueNode(sf);
              
                if (rootNode != null)
                    listNode.add(getValueNode(sf));
            }
        }

        return listNode;
    }

    /**
     * Title status and distribution status take their value from the list boxes. Content class
     * always returns an IN node listing the offer and category content classes. Any other field
     * reads its widget from filtersMap unless its asset type is "PMM_TITLE".
     */
    public UITitleFilterValueNode getValueNode(UiBasicSearchField filter){
        UIDataType dataType = filter.getDatatype();
        List<String> value = new ArrayList<String>();

        if (filter.getDisplayName().equals(titleConstants.titleStatus())){
            value.add(getStatusFilter());
            
        }
        else{
        
            if (filter.getDisplayName().equals(titleConstants.distributionStatus())){
                value.add(getDistStatusFilter());
            }

            else {
                
                if (filter.getDisplayName().equals(titleConstants.contentClass())){
                    value.add(PMMFieldProvider.getOfferContentClass());
                    value.add(PMMFieldProvider.getCategoryContentClass());
                  
                    // Returned at once, so the content-class node skips the empty-value check
                    // below and is always part of the filter list.
                    return new UITitleFilterValueNode(filter.getXpath(), 
                            filter.getAssetType(), filter.getFieldType(), BaseOperator.IN, value, BaseOperator.IN.getParamType(),  
                            false, true, dataType, "", "", "");
            
                }   	
                
                if (!filter.getAssetType().equals("PMM_TITLE"))
                    value = this.filtersMap.get(filter).getValues();
            }
        }

        BaseOperator operator = BaseOperator.EQUAL;
        
        // The display name is matched ignoring case, so "genre" also switches the operator from
        // EQUAL to CONTAINS.
        if (filter.getDisplayName().equalsIgnoreCase("Genre"))
            operator = BaseOperator.CONTAINS;
        
        // Only the first value decides whether the filter applies. An empty first value returns
        // null, and the caller then leaves the field out.
        if (value.get(0).isEmpty())
            return null;
        else
            return new UITitleFilterValueNode(filter.getXpath(), 
                filter.getAssetType(), filter.getFieldType(), operator, value, operator.getParamType(),  
                false, false, dataType, "", "", "");

    }

    /**
     * Returns an empty string when nothing is selected, which getValueNode treats as no filter.
     */
    public String getStatusFilter(){
        if (statusFilter.getSelectedItem() == null)
            return "";
        else
            return statusFilter.getSelectedItem();
    }

    public String getDistStatusFilter(){
        if (distStatusFilter.getSelectedItem() == null)
            return "";
        else
            return distStatusFilter.getSelectedItem();
    }
    
    /**
     * Clears the quick search text, the filters and the selection, so that the popup shows no
     * earlier search.
     */
    public void reset() {
        // Clears the search text first, then the filters, then the selection. Nothing is refreshed
        // here, so the table keeps its rows until the next search.
        clearSearchBox();
        clearFilters();
        clearSelectionId();
    }

    public void clearSearchBox() {
        if (quickSearchBox != null) {
            quickSearchBox.setText(null);
        }
        // Needs searchDataProvider to exist. Resetting lastQuery to "" means typing three
        // characters again takes the 200 ms path.
        searchDataProvider.setKeyString(null);
        lastQuery = "";
    }

    /**
     * Sets every field widget to an empty value and moves both list boxes back to index 0, the
     * prompt entry.
     */
    public void clearFilters() {
       
        if (!this.filtersMap.isEmpty()) {
    
            Iterator<?> i = this.filtersMap.entrySet().iterator();
            while (i.hasNext()) {
              @SuppressWarnings("unchecked")
              Map.Entry<UiBasicSearchField, RHSValueWidget> me =
                                (Map.Entry<UiBasicSearchField, RHSValueWidget>) i.next();
              RHSValueWidget rhs = me.getValue(); 
              rhs.setValues("");
              me.setValue(rhs);
            }
        }        
        statusFilter.setSelectedIndex(0);
        distStatusFilter.setSelectedIndex(0);
    }

    public void clearSelectionId()
    {
        if (!selectedIds.isEmpty())
            selectedIds.clear();   
    }

    /**
     * Focuses the box now and again once the current browser event has finished, so handlers that
     * run later cannot leave the focus elsewhere.
     */
    public void setFocus() {
        quickSearchBox.setFocus(true);
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                quickSearchBox.setFocus(true);
            }
        });
    }

    private void addCloseHandler() {
        this.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
                if (event.isAutoClosed()) {
                }
            }
        });
    }

    private void addButtons() {

        // Hides the popup before checking the selection, so the empty-selection alert appears
        // after the popup has closed.
        this.addButton = new Button("Add", new ButtonListenerAdapter(){
            @Override
            public void onClick(Button button, EventObject e) {
                hide(false);
            	if (!selectedIds.isEmpty()) {
                	view.showBusyIndicator();
                    // The busy indicator shown just before this call is hidden on both success and
                    // failure. On success the owning view is also refreshed to show the added
                    // titles.
                    offerTitleService.parseSelectedTitlesToOfferMetadata(selectedIds, new NeptuneAsyncCallback<Void>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                        	view.hideBusyIndicator();
                            Window.alert(caught.getLocalizedMessage());
                        }

                        @Override
                        public void onNeptuneSuccess(Void result) {
                        	view.hideBusyIndicator();
                        	view.refresh();
                        }

                    });

                }
                else
                    Window.alert(contentConstants.addTitleToOfferNoSelectionError());
            }
        });
        this.cancelButton = new Button("Cancel", new ButtonListenerAdapter(){
            @Override
            public void onClick(Button button, EventObject e) {
                // Hides the popup and marks the close as auto-closed in the CloseEvent it fires;
                // the selection and search state are kept.
                hide(true);
            }
        });
    }

}
