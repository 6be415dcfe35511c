/*
 * Builds a GWT panel that shows a paged, sortable table of title records with an action bar made
 * of an action list, a single-select and a multi-select parameter list, and a Go button. The
 * constructor creates the widgets and then starts the asynchronous data provider initialization.
 * Only when that succeeds is the table built, added and refreshed, so the table and the success
 * message appear after construction returns. Choosing an action loads its parameters
 * asynchronously, and only the latest response is kept. Opening one or many titles replaces the
 * root container's content with a TitleView, and refresh puts the list back, resets the action bar
 * and reports the results anchor.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.tab.list.assettable.UiAssetTableDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleActionInput;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A panel that lists titles and allows running an action on the selected ones.
 * 
 */
public class TitleListPanel extends Composite implements IView {
    
    private static final String STYLE_NAME = "content-TitleListPanel";

    private static final int SPACING = 2;
    
    /**
     * Holds either the list container or a TitleView; showTitleDetails replaces its widget and
     * refresh puts the list container back.
     */
    private SimpleContainer rootContainer;

    /**
     * Vertical stack of the header, error panel and success panel, with the asset table added
     * below them once the data provider is ready.
     */
    private VerticalContainer container;

    private NeptuneSecurity security;

    private String specificationName;
    
    private UITitleFilter titleFilter;
    
    private ServiceLoader serviceLoader;
    
    /**
     * Supplies the schedule and title list ids for action execution and is reset by cleanup;
     * getInputToExecution needs it to be non-null.
     */
    private TitleListViewInput input;
    
    /**
     * The request key, action and asset id list are not used by the list itself; they are passed
     * into the TitleViewInput when a single title is opened.
     */
    private Long requestKey;
    
    private String action;
    
    private String listOfAssetIds;
    
    /**
     * Shown from the constructor and on each record request, and hidden on unload, on
     * initialization failures and when a record response arrives.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Shared registry of action services: it is handed to getItems while the action list is
     * filled, the change handler looks services up in it by display name, and the Go button
     * listener receives the same instance.
     */
    ServiceMap serviceMap = new ServiceMap();
    
    /**
     * May be null; each use checks it before reporting an anchor.
     */
    private final WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    
    private TitleViewMessages messages;
    ContentConstants displayConstants;
    
    private ErrorPanel errorMessagePanel;
    private SucessPanel successMessagePanel;
    
    /**
     * Null until the data provider's init succeeds, so show, refresh and getSeletedRecordIds
     * dereference it only after that point.
     */
    private Table<Long, TitleRecord> assetTable;
    
    private UiAssetTableDataProvider dp;
    ButtonWidget goButton;
    ListBoxWidget<String> actionsListBox;
    ListBoxWidget<String> parameterListBox;
    ListBoxWidget<String> multiSelectParameterListBox;
    /**
     * Container used to display the items for run actions.
     */
    private HorizontalContainer actionListContainer;
    public static final String RESULTS_PAGE_ANCHOR = "Results";
    
    /**
     * Also receives the current parameter list through setParameterList whenever the action
     * selection changes, so the listener holds whichever list matches the selected action.
     */
    ButtonClickListener actionButtonHandler = null;
    
    /**
     * True when the selected action is the run-target-sites service; the parameter response is
     * then loaded into the multi-select list instead of the single one.
     */
    boolean useMultiSelectParameters = false;

    /**
     * Counts action changes so that only the latest parameter response is applied.
     */
    int parameterRequestCount = 0;


    /**
     * Creates the panel that lists titles and allows running an action on the selected ones.
     * @param aTitleSecurity the title security in use.
     * @param specName specification name.
     * @param asl service loader.
     * @param listener anchor change listener to deal with anchor requests.
     * @param filter title filter.
     * @param input title list view input.
     * @param taskId task identifier.
     * @param action display action. 
     * @param listOfAssetIds list of asset identifiers.
     * @param successInfo successful result information.
     */
    public TitleListPanel(NeptuneSecurity aTitleSecurity, String specName, ServiceLoader asl, WidgetMenuItem.AnchorChangeListener listener,
            UITitleFilter filter, TitleListViewInput input, Long taskId, String action, String listOfAssetIds, String successInfo) {
        super();
        // The indicator is centered before anything else so that it covers the asynchronous
        // initialization that follows.
        showBusyIndicator();

        this.messages = GWT.create(TitleViewMessages.class);
        this.displayConstants= (ContentConstants) GWT.create(ContentConstants.class);
        
        this.security = aTitleSecurity;
        this.specificationName = specName;
        this.titleFilter = filter;
        this.serviceLoader = asl;
        this.anchorChangeNotifier = listener;

        this.input = input;
        this.requestKey = taskId;
        this.action = action;
        this.listOfAssetIds = listOfAssetIds;
        
        
        // initWidgets must come first because setWidgets adds the error and success panels it
        // creates; the data provider starts last because its callback adds the table below those
        // panels.
        this.initWidgets();
        this.setWidgets();

        this.initializeDataProvider(successInfo);
    }
    
    @Override
    protected void onUnload() {
        super.onUnload();
        
        // Hides the indicator so that it does not stay on screen if the panel is detached while a
        // request is pending.
        this.busyIndicator.hide();
    }

    /**
     * Initialize the internal widgets.
     */
    private void initWidgets() {
        this.rootContainer = new SimpleContainer();
        this.rootContainer.setStylePrimaryName(STYLE_NAME);
        // Makes the root container this Composite's widget; everything else is placed inside it.
        this.initWidget(this.rootContainer);

        this.container = new VerticalContainer();
        this.rootContainer.setWidget(this.container);
        this.container.setSpacing(SPACING);
        
        this.errorMessagePanel = new ErrorPanel();
        this.errorMessagePanel.setVisible(false);
        this.errorMessagePanel.setWidth("99%");
        this.successMessagePanel = new SucessPanel();
        this.successMessagePanel.setVisible(false);
        
        //Initialize actions List
        this.actionsListBox = new ListBoxWidget<String>(false);
        // Both parameter lists start hidden; at most one is shown after an action's parameters
        // arrive.
        this.parameterListBox = new ListBoxWidget<String>(false);        
        this.parameterListBox.setVisible(false);
        this.multiSelectParameterListBox = new ListBoxWidget<String>(true);
        this.multiSelectParameterListBox.setVisible(false);
        
        
        this.goButton = new ButtonWidget(this.displayConstants.goButtonName());
        // The listener gets the single-select parameter list at first; the change handler and
        // setWidgetsForNoAction swap it as the action changes.
        this.actionButtonHandler = new ButtonClickListener(this.actionsListBox, this.parameterListBox, this, this.serviceMap);
        this.goButton.addClickHandler(this.actionButtonHandler);
        this.goButton.addStyleDependentName("action-button");
        
        // Built last because it uses the list boxes and Go button created above, and it may call
        // setWidgetsForNoAction, which needs actionButtonHandler.
        buildActionsListWidget();
        
    }

    private void setWidgets() {
        this.container.add(new HeaderPanel(this.messages.titleList()));
        this.container.add(this.errorMessagePanel);
        this.container.add(this.successMessagePanel);
        
    }

    /**
     * Initialize asset table data provider so list view is displayed.
     * @param successInfo successful result information.
     */
    private void initializeDataProvider(String successInfo) {
        this.dp = new UiAssetTableDataProvider(this);
        // On failure the indicator is hidden and an alert shows the cause, with an empty reason
        // when the exception is null, and the table is never built. On success the table is built
        // and the success text given to the constructor is shown.
        this.dp.init(new NeptuneAsyncCallback<Void>() {
            
            public void onNeptuneFailure(Throwable aCaught) {
                hideBusyIndicator();
                Window.alert("Failed to initialize Asset Table Data Provider. Reason: " + (aCaught != null ? aCaught.getMessage() : ""));
            }

            @Override
            public void onNeptuneSuccess(Void aResult) {
                initializeTable();
                show(successInfo);
            }


        });
       
    }
    
    /**
     * Initialize the asset table data provider for listing and selecting assets.
     */
    private void initializeTable() {
        
        this.assetTable = new Table<Long, TitleRecord>(this.dp); 
        
        //Set page feature
        CookieStoreBasedPageFeatureImpl pageFeature = new CookieStoreBasedPageFeatureImpl("titleList");
        // The same page and sort feature objects are set on both the provider and the table, so
        // both refer to one page and sort state.
        this.dp.setPageFeature(pageFeature);
         
        //Set sort feature
        SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long, TitleRecord>(
            this.dp.getDefaultSortColumn(), this.dp.getDefaultSortOrder());
        // Every column the provider reports as sortable is registered, and the default sort column
        // and order also come from the provider.
        for (Column<?, TitleRecord> sortableCol : this.dp.getSortableColumns()) {
            sortFeature.addSortableColumn(sortableCol);
        }
        
        this.dp.setSortFeature(sortFeature);
        
        this.assetTable.addPageFeature(pageFeature);
        this.assetTable.addSortFeature(sortFeature);
        // The action bar is placed in the table's action area rather than in the vertical
        // container.
        this.assetTable.registerWidgetOnActionContainer(this.actionListContainer);

        
        // Added after the header and message panels, so the table appears below them.
        this.container.add(this.assetTable);
        
        this.assetTable.initialize(new NeptuneAsyncCallback<Void>() {

            // Hides the indicator and shows the error message.
            public void onNeptuneFailure(Throwable aCaught) {
                hideBusyIndicator();
                reportFailure(aCaught);
            }

            @Override
            public void onNeptuneSuccess(Void aResult) {
                // On success the table is refreshed to fetch its records; the busy indicator is
                // hidden here only on failure, and otherwise by the record response handlers.
                assetTable.refresh();
                
            }
        
    });
        

    }
   
    /**
     * This is the combo box which has all the 'run actions' displayed.
     */
    private void buildActionsListWidget() {
        
        // Fills the action list from the title services, selects the entry picked for the input,
        // and installs the change handler that loads parameters for the chosen action.
        TitleListPanel.this.actionListContainer = new HorizontalContainer();
        
       //Store Search Results against Service map
        ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(ITitleService.class,
                TitleListPanel.this.serviceLoader);
        // Each item is added with its name as the visible text and its class name as the value.
        for (UiServiceItem item: listItemProvider.getItems(TitleListPanel.this.serviceMap)){
           TitleListPanel.this.actionsListBox.addItem(item.getName(), item.getClassName());
        }
        
        
        TitleListPanel.this.actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(TitleListPanel.this.serviceMap, TitleListPanel.this.input));
        String displayName = TitleListPanel.this.actionsListBox.getItemText(TitleListPanel.this.actionsListBox.getSelectedIndex());
        // A blank display name at the selected index means no action is chosen, so the parameter
        // lists stay hidden and Go is disabled.
        if(displayName.trim().isEmpty()){
            TitleListPanel.this.setWidgetsForNoAction();
        }
   //Add the change listener for Actions list
        final TitleListPanel instance = this;
        TitleListPanel.this.actionsListBox.addChangeHandler(new ChangeHandler() {
            
            @Override
            public void onChange(ChangeEvent event) {
                // Incrementing first gives this request its own number. For example, choosing
                // action A and then B gives numbers 1 and 2; if A's response arrives after B's, 1
                // differs from the counter's 2 and A's response is dropped by the check below.
                final int requestNumber = ++TitleListPanel.this.parameterRequestCount;
                TitleListPanel.this.parameterListBox.setVisible(false);
                TitleListPanel.this.multiSelectParameterListBox.setVisible(false);
                // Go stays disabled until this action's parameters arrive, so a parameter list
                // from the previous action is not used.
                TitleListPanel.this.goButton.setEnabled(false);
                //Get the selected item.
                int selectedIndex = TitleListPanel.this.actionsListBox.getSelectedIndex();
                String displayName = TitleListPanel.this.actionsListBox.getItemText(selectedIndex);
                if(displayName.trim().isEmpty()){
                    TitleListPanel.this.setWidgetsForNoAction();
                    return;
                }
          
                // Comparing this service's name to the run-target-sites constant decides which
                // parameter list the button listener and the response use.
                ITitleActionService selectedAction = TitleListPanel.this.serviceMap.getService(displayName);
                //Run target service is the only multi-select service
          
              if (selectedAction.getName().equals(displayConstants.runTargetSitesServiceName())) {
                 TitleListPanel.this.useMultiSelectParameters = true;
                 TitleListPanel.this.actionButtonHandler.setParameterList(TitleListPanel.this.multiSelectParameterListBox);
                 
              } else {
                  TitleListPanel.this.useMultiSelectParameters = false;
                  TitleListPanel.this.actionButtonHandler.setParameterList(TitleListPanel.this.parameterListBox);
              }
               
                selectedAction.getServiceParameters( new NeptuneAsyncCallback<List<String>>() {

                    public void onNeptuneFailure(Throwable aCaught) {
                        TitleListPanel.this.parameterListBox.setVisible(false);
                        TitleListPanel.this.multiSelectParameterListBox.setVisible(false);

                        instance.reportFailure(aCaught);
                    }

                    @Override
                    public void onNeptuneSuccess(List<String> aResult) {
                        if (requestNumber != TitleListPanel.this.parameterRequestCount) {
                            return;
                        }
                        // A null result leaves both parameter lists hidden but still enables Go.
                        if (aResult != null) {
                            
                            // Reads the flag at response time; because older responses were
                            // dropped above, it belongs to the same action as this result.
                            if (!TitleListPanel.this.useMultiSelectParameters) {
                                setParameterList(TitleListPanel.this.parameterListBox, aResult);                                
                                TitleListPanel.this.parameterListBox.setVisible(true);
                                TitleListPanel.this.multiSelectParameterListBox.setVisible(false);
                                
                            } else {
                                setParameterList(TitleListPanel.this.multiSelectParameterListBox, aResult);
                                TitleListPanel.this.parameterListBox.setVisible(false);
                                TitleListPanel.this.multiSelectParameterListBox.setVisible(true);
                            }
                            
                        }
                        
                        TitleListPanel.this.goButton.setEnabled(true);
                        }
                    
                });
              
          }
           // Replaces all items with the given strings, each used as both text and value; an empty
           // list leaves the list box empty.
           void setParameterList(ListBoxWidget<String> listBox, List<String> parameters) {
              listBox.clear();
              for (String p : parameters) {
                  listBox.addItem(p, p);
                  
              }
          }
          
        });
        
     //Now add the 'Run action' button.
        
        this.actionListContainer.add(TitleListPanel.this.actionsListBox);
        // The order of the adds is the left-to-right order in the bar: actions, single parameters,
        // multi-select parameters, Go.
        this.actionListContainer.add(TitleListPanel.this.parameterListBox);
        this.actionListContainer.add(TitleListPanel.this.multiSelectParameterListBox);
        this.actionListContainer.add(TitleListPanel.this.goButton);
        
    }
   
    /**
     * Clears and hides both parameter lists.
     */
    final void setWidgetsForNoAction() {
        // Selects the blank action entry, points the button listener back at the single-select
        // list and clears multi-select mode, matching the state before any action is chosen.
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        multiSelectParameterListBox.clear();
        multiSelectParameterListBox.setVisible(false);
        useMultiSelectParameters = false;
        actionButtonHandler.setParameterList(parameterListBox);
        goButton.setEnabled(false);        
    }
    
    public NeptuneSecurity getSecurity() {
        return this.security;
    }

    /**
     * @return the request specification name.
     */
    public String getSpecificationName() {
        return this.specificationName;
    }

    /**
     * @return the specification's service loader
     */
    public ServiceLoader getServiceLoader() {
        return this.serviceLoader;
    }

    /**
     * @return the title filter.
     */
    public UITitleFilter getTitleFilter() {
        return this.titleFilter;
    }

    /**
     * Set the title filter
     * @param filter the title filter.
     */
    public void setTitleFilter(UITitleFilter filter) {
        this.titleFilter = filter;
    }

    /**
     * @return the title table
     */
    public Table<Long, TitleRecord> getAssetTable() {
        return this.assetTable;
    }
  
    public Widget getParentContainer() {
        return getParent();
    }
    
    /**
     * Shows caught.getMessage in the error panel and hides the success panel; caught must not be
     * null.
     */
    public void reportFailure(Throwable caught) {
        this.errorMessagePanel.showErrorMessage(caught.getMessage());

        this.errorMessagePanel.setVisible(true);
        this.successMessagePanel.setVisible(false);
    }

    /**
     * Resets the input's info and empties the text of both message panels without changing their
     * visibility.
     */
    public void cleanup() {
        this.input.resetInfo();
        this.errorMessagePanel.reset();
        this.successMessagePanel.reset();
    }

    @Override
    public void refresh(final String successInfo) {
        // Returns to page 1 in list view and reloads, puts the list container back in place of any
        // TitleView, shows the message (null hides it), clears the action selection and reports
        // the Results anchor.
        this.assetTable.getPageFeature().setPageNumber(1);
        this.assetTable.showListView();
        this.assetTable.refresh();
        this.rootContainer.setWidget(this.container);
        show(successInfo);
        setWidgetsForNoAction();
        if (this.anchorChangeNotifier != null) {
            this.anchorChangeNotifier.anchorChanged(RESULTS_PAGE_ANCHOR);
        }
    }
    
    public void showTitleDetails(long id) {
        // The request key, action and asset id list held by this panel are carried into the detail
        // view.
        TitleViewInput detailViewInput = new TitleViewInput(getSpecificationName(), id, getRequestKey(), getAction(), getListOfAssetIds());
        TitleView titleView = new TitleView(detailViewInput);
        titleView.addViewAnchorChangeHandler(new ViewAnchorChangeHandler() {
            public void onAnchorChange(ViewAnchorChangeEvent event)
            {
                if(anchorChangeNotifier != null)
                {
                    anchorChangeNotifier.anchorChanged(event.getAnchor());
                }
            }
        });
        
        titleView.addViewCancelHandler(new ViewCancelHandler()
        {
            public void onCancel(ViewCancelEvent event)
            {
                // Cancel returns to the list with no success message, because refresh(null) hides
                // the success panel.
                refresh(null);
            }
        });
        
        this.rootContainer.setWidget(titleView);
        
        if(this.anchorChangeNotifier != null)
        {
            // The new view's anchor is reported after the view is placed in the root container.
            this.anchorChangeNotifier.anchorChanged(titleView.getAnchor());
        }
    }
    
    /**
     * Display the bulk edit view for several titles.
     * @param bulkEditTitleIds the identifiers of the titles to edit
     */
    public void showTitleDetails(List<Long> bulkEditTitleIds) {
        // Bulk edit input carries only the specification name and the ids, unlike the single-title
        // input.
        TitleViewInput detailViewInput = new TitleViewInput(getSpecificationName(), bulkEditTitleIds);
        TitleView titleView = new TitleView(detailViewInput);
        titleView.addViewAnchorChangeHandler(new ViewAnchorChangeHandler() {
            public void onAnchorChange(ViewAnchorChangeEvent event)
            {
                if(anchorChangeNotifier != null)
                {
                    anchorChangeNotifier.anchorChanged(event.getAnchor());
                }
            }
        });
        
        titleView.addViewCommitHandler(new ViewCommitHandler<TitleViewInput>() {

            @Override
            public void onCommit(ViewCommitEvent<TitleViewInput> event) {
                // The success text is the bulk edit success constant followed by the string form
                // of the committed input's bulk edit ids; refresh then shows it above the list.
                String successInfo = TitleListPanel.this.displayConstants.bulkEditServiceSuccess();
                successInfo += event.getData().getBulkEditTitleIds();
                TitleListPanel.this.refresh(successInfo);

            }
            
        });
        
        titleView.addViewCancelHandler(new ViewCancelHandler()
        {
            public void onCancel(ViewCancelEvent event)
            {
                refresh(null);
            }
        });
        
        this.rootContainer.setWidget(titleView);
        
        if(this.anchorChangeNotifier != null)
        {
            this.anchorChangeNotifier.anchorChanged(titleView.getAnchor());
        }
    }


    @Override
    public void show(String successInfo) {
        // Only a non-empty message is shown, with the panel width set to the table's current pixel
        // width; for example, a table 800 pixels wide gives "800px". Every call also hides the
        // error panel.
        if (successInfo != null && !successInfo.isEmpty()) {
            successMessagePanel.setWidth(String.valueOf( this.assetTable.getOffsetWidth())+"px");
            successMessagePanel.showSuccessMessage(successInfo);
            successMessagePanel.setVisible(true);
        } else {
            successMessagePanel.setVisible(false);
        }
        errorMessagePanel.setVisible(false);
        
    }
    
    /**
     * @return the request key.
     */
    public Long getRequestKey() {
        return requestKey;
    }

    /**
     * Set the request key.
     * @param requestKey    request key
     */
    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * @return the asset selection action.
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action the asset selection action.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the list of selected asset identifiers
     */
    public String getListOfAssetIds() {
        return listOfAssetIds;
    }

    /**
     * @param listOfAssetIds the list of asset identifiers
     */
    public void setListOfAssetIds(String listOfAssetIds) {
        this.listOfAssetIds = listOfAssetIds;
    }

    /**
     * @return the title list view input
     */
    public TitleListViewInput getInput() {
        return input;
    }

    /**
     * @param input the title list view input to set
     */
    public void setInput(TitleListViewInput input) {
        this.input = input;
    }

    
    @Override
    public IActionInput getInputToExecution() {
        // Needs input to be non-null; combines the specification name with the input's schedule id
        // and title list id.
        return new TitleActionInput(getSpecificationName(), getInput().getScheduleId(), getInput().getTitleListId());
    }

    @Override
    public List<Long> getSeletedRecordIds() {
        // Returns the keys of the selected records in the table's order; an empty selection gives
        // an empty list.
        List<TitleRecord> selectedIds = getAssetTable().getSelectedRecords();
        List<Long> ids = new ArrayList<Long>();
        for (TitleRecord tr : selectedIds) {
            ids.add(tr.getKey());
        }
        return ids;
    }

    @Override
    public void show(boolean readOnly) {
        
        // The flag goes straight to setEnabled on the Go button and all three lists, so true
        // enables them and false disables them.
        this.goButton.setEnabled(readOnly);
        actionsListBox.setEnabled(readOnly);
        parameterListBox.setEnabled(readOnly);
        multiSelectParameterListBox.setEnabled(readOnly);
        
    }
    
    /**
     * @return true if combo-box for actions are not empty
     */
    public boolean hasActions() {
        // Counts every item in the action list, including a blank entry if one is present.
        return actionsListBox.getItemCount() > 0;
    }
    
    private void showBusyIndicator() {
        this.busyIndicator.center();
    }


    private void hideBusyIndicator() {
        this.busyIndicator.hide();
    }
    

    public void handleGetRecordsRequest() {
        // Called for each record request: the indicator is shown here and hidden by either
        // response handler below, which ignore the records and the error.
        showBusyIndicator();
    }


    public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {
        hideBusyIndicator();
    }


    public void handleGetRecordsFailureResponse(Throwable caught) {
        hideBusyIndicator();
    }

}
