/*
 * Builds the GWT title list screen: a header, hidden error and success panels, an action bar
 * (action list, parameter list, Go button) and a paged, sortable asset table of title records. The
 * constructor shows a busy indicator, builds the widgets and starts the data provider's
 * asynchronous init. Only the success callback of that init creates the table, so assetTable stays
 * null until then. Picking an action fetches its parameters asynchronously, and the Go button's
 * listener gets both list boxes, this panel and the shared service map. The panel can swap itself
 * for a title detail view, and refresh restores the list, with anchor changes reported to the
 * optional listener.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Title list panel with the asset table and the list of actions.
 */
public class TitleListPanel extends VerticalContainer implements IView{
	private NeptuneSecurity						security;
	private String								specificationName;
	private UITitleFilter						titleFilter;
	private ServiceLoader						serviceLoader;
	private TitleListViewInput		input;

	/**
	 * requestKey, action and listOfAssetIds are only stored here and exposed through getters and
	 * setters.
	 */
	private Long								requestKey;
	private String								action;
	private String								listOfAssetIds;
	/**
	 * Created as a field initializer, so it exists before the constructor body runs its first
	 * statement, showBusyIndicator.
	 */
	private final BusyIndicator busyIndicator =	new BusyIndicator();
	/**
	 * The constructor-time item provider, the action change handler and the Go button listener all
	 * share this map; the change handler looks services up in it by display name.
	 */
	ServiceMap serviceMap = new ServiceMap();

	private final WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

	private TitleViewMessages messages;
	private ContentConstants displayConstants;

	private int SPACING = 2;
	
	private ErrorPanel errorMessagePanel;
	private SucessPanel successMessagePanel;
	/**
	 * Only stored and exposed here; nothing in this class reads it for layout.
	 */
	private boolean selectButtonVisible	= false;

	/**
	 * Null until the data provider's init succeeds, so methods that use it assume initialization
	 * has finished.
	 */
	private Table<Long, TitleRecord> assetTable;
	private UiAssetTableDataProvider dp;

	ButtonWidget goButton;
	ListBoxWidget<String> actionsListBox;
	ListBoxWidget<String> parameterListBox;
	private HorizontalContainer actionListContainer;

	/**
	 * refresh reports "Results"; showTitleDetails reports "Id=" plus the id, e.g. "Id=42" for
	 * title 42.
	 */
	private static final String RESULTS_PAGE_ANCHOR = "Results";
	private static final String TITLE_ID_ANCHOR = "Id";

	/**
	 * Create an instance of TitleListPanel class.
	 * 	@param security
	 * 				Neptune security
	 * 	@param specName
	 * 				name of the Specification object
	 * 	@param serviceLoader
	 * 				reference to service loader
	 * 	@param anchorChangeNotifier
	 *				notifier for Anchor Change
	 * 	@param titleFilter
	 * 				Title filter
	 * 	@param viewInput
	 * 				reference to view input
	 * 	@param requestKey
	 * 				request key
	 * 	@param action
	 * 				action
	 * 	@param listOfAssetIds
	 * 				list of Asset Ids
	 * 	@param selectButtonVisible
	 * 				select button visibility for Title Table
	 * 	@param infoMessage
	 * 				information message to be displayed		
	 */
	public TitleListPanel(NeptuneSecurity security, String specName, ServiceLoader serviceLoader, WidgetMenuItem.AnchorChangeListener anchorChangeNotifier, UITitleFilter titleFilter, TitleListViewInput viewInput, Long requestKey, String action, String listOfAssetIds, boolean selectButtonVisible, String infoMessage) {
		//Show busy indicator as soon as the panel is created.
		showBusyIndicator();

		// Must run before initWidgets and setWidgets, which read the Go button label and header
		// text from these objects.
		this.messages = GWT.create(TitleViewMessages.class);
		this.displayConstants = GWT.create(ContentConstants.class);

		this.security = security;
		this.specificationName = specName;
		this.titleFilter = titleFilter;
		this.serviceLoader = serviceLoader;
		this.anchorChangeNotifier = anchorChangeNotifier;
		this.input = viewInput;
		this.requestKey = requestKey;
		this.action = action;
		this.listOfAssetIds = listOfAssetIds;
		this.selectButtonVisible = selectButtonVisible;
		// Order matters: the action bar is built first so the table can register it, and the
		// header and message panels are added before the data provider callback appends the table
		// below them.
		initWidgets();
		setWidgets();
		initializeDataProvider(infoMessage);
		//table initialization called from data provider aync callback
	}

	/**
	 * Hides the centered busy popup if the panel is removed while a load is still pending, so the
	 * popup does not stay on screen.
	 */
	@Override
	protected void onUnload(){
		super.onUnload();
		this.busyIndicator.hide();
	}
	
	private void initWidgets() {
		this.setSpacing(this.SPACING);

		this.errorMessagePanel = new ErrorPanel();
		this.errorMessagePanel.setVisible(false);
		this.errorMessagePanel.setWidth("99%");

		this.successMessagePanel = new SucessPanel();
		this.successMessagePanel.setVisible(false);

		this.actionsListBox = new ListBoxWidget<String>(false);
		this.parameterListBox = new ListBoxWidget<String>(false);
		// Stays hidden until the selected action returns a non-null parameter list.
		this.parameterListBox.setVisible(false);
		this.goButton = new ButtonWidget(this.displayConstants.goButtonName());
		// The listener gets this panel as the IView it acts on, plus the same service map used to
		// fill the action list.
		this.goButton.addClickHandler(new ButtonClickListener(this.actionsListBox, this.parameterListBox, this, serviceMap));
		this.goButton.addStyleDependentName("action-button");
		buildActionsListWidget();
	}

	private void setWidgets() {
		this.add(new HeaderPanel(messages.titleList()));
		this.add(this.errorMessagePanel);
		this.add(this.successMessagePanel);
	}

	/** 
	 * Initialize data provider 
	 * 	@param infoMessage
	 * 				information message
	 * */
	private void initializeDataProvider(final String infoMessage) {
		// The provider gets this panel, so it can read the filter, security and service loader
		// through the getters below.
		this.dp = new UiAssetTableDataProvider(this);
		this.dp.init(new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
				hideBusyIndicator();
				// When the cause is null, the alert shows the prefix with an empty reason; no
				// table is built after this failure.
				Window.alert("Failed to initialize Asset Table Data Provider. Reason: " + (caught != null ? caught.getMessage() : ""));
			}
			
			@Override
			public void onSuccess(Void result) {
				// Runs before initializeTable, so assetTable is still null here and show skips the
				// width sizing.
				show(infoMessage);
				initializeTable();
			}
		});
	}
	
	/** Initialize the Table widget.  */
	private void initializeTable() {
		assetTable = new Table<Long, TitleRecord>(dp);

		PageFeatureImpl pageFeature = new PageFeatureImpl();
		// The same page and sort feature objects are set on both the provider and the table, so
		// both use one shared page and sort state.
		this.dp.setPageFeature(pageFeature);

		// Starts from the provider's default column and order, and only the provider's sortable
		// columns become sortable.
		SortFeatureImpl<Long,TitleRecord> sortFeature = new SortFeatureImpl<Long,TitleRecord>(this.dp.getDefaultSortColumn(), this.dp.getDefaultSortOrder());

		for (Column<?,TitleRecord> sortableCol : this.dp.getSortableColumns() ) {
			sortFeature.addSortableColumn(sortableCol);
		}
		this.dp.setSortFeature(sortFeature);

		assetTable.addPageFeature(pageFeature);
		assetTable.addSortFeature(sortFeature);

		// Hands the action bar to the table instead of adding it to this panel directly.
		this.assetTable.registerWidgetOnActionContainer(actionListContainer);

		add(assetTable);
		assetTable.initialize(new AsyncCallback<Void>() {
			
			@Override
			public void onFailure(Throwable caught) {				
				hideBusyIndicator();
				// The busy indicator is hidden here only on failure; on success the table is
				// refreshed.
				reportFailure(caught);
			}
			
			@Override
			public void onSuccess(Void result) {				
				assetTable.refresh();
			}
		});
	}
	
	private void buildActionsListWidget() {
		this.actionListContainer = new HorizontalContainer();

		ActionListDataProvider<ITitleService> listItemProvider = 
			new ActionListDataProvider<ITitleService>(ITitleService.class, serviceLoader);
		// Each entry shows the service's name and carries its class name as the item value.
		for (UiServiceItem item : listItemProvider.getItems(serviceMap)) {
			actionsListBox.addItem(item.getName(), item.getClassName());
		}
		// The initial selection comes from the provider, based on the service map and this view's
		// input.
		actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(serviceMap, this.input));
		final TitleListPanel instance = this;
		actionsListBox.addChangeHandler(new ChangeHandler( ) {
			public void onChange(ChangeEvent event) {
				// The Go button is disabled and the parameters hidden while the new action's
				// parameters load, so Go cannot run with a previous action's parameters.
				parameterListBox.setVisible(false);
				goButton.setEnabled(false);
				final int selectedIndex = actionsListBox.getSelectedIndex();
				String displayName = actionsListBox.getItemText(selectedIndex);
				// The lookup uses the visible item text, not the class-name value stored with the
				// item.
				final ITitleActionService selectedAction = serviceMap.getService(displayName);
				selectedAction.getServiceParameters(new NeptuneAsyncCallback<List<String>>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						// On failure the Go button stays disabled until another action is chosen.
						parameterListBox.setVisible(false);
						instance.reportFailure(caught);
					}
					@Override
					public void onNeptuneSuccess(List<String> result) {
						// Ignore a response for an action that is no longer selected.
						if (actionsListBox.getSelectedIndex() != selectedIndex) {
							return;
						}
						// A null result means no parameter list: the box stays hidden but Go is
						// enabled. An empty list shows an empty box.
						if (result != null) {	
							setParameterList(result);
							parameterListBox.setVisible(true);
						}
						goButton.setEnabled(true);
						
					}});
			}

			void setParameterList(List<String> parameters) {
				// Clearing first keeps parameters from the previously selected action from piling
				// up.
				parameterListBox.clear();
				for (String p : parameters) 
					parameterListBox.addItem(p, p);
				
			}
		});

		actionListContainer.add(actionsListBox);
		actionListContainer.add(parameterListBox); 
		actionListContainer.add(goButton);
	}

	public NeptuneSecurity getSecurity() {
		return this.security;
	}

	public String getSpecificationName() {
		return this.specificationName;
	}

	public ServiceLoader getServiceLoader() {
		return this.serviceLoader;
	}

	public UITitleFilter getTitleFilter() {
		return this.titleFilter;
	}

	public void setTitleFilter(UITitleFilter titleFilter) {
		this.titleFilter = titleFilter;
	}

	public Table<Long, TitleRecord> getAssetTable() {
		return this.assetTable;
	}

	public Widget getParentContainer() {
		return this.getParent();
	}

	/**
	 * The error message comes from caught.getMessage(), so caught must be non-null. The success
	 * panel is hidden so only one message shows at a time.
	 */
	public void reportFailure(Throwable caught) {
		this.errorMessagePanel.showErrorMessage(caught.getMessage());
		this.errorMessagePanel.setVisible(true);
		this.successMessagePanel.setVisible(false);
	}

	/**
	 * After this the input's schedule and title list ids are both 0, which then flows into
	 * getInputToExecution.
	 */
	public void cleanup() {
		this.input.resetInfo();
		this.errorMessagePanel.reset();
		this.successMessagePanel.reset();
	}

	@Override
	public void refresh(String infoMessage) {
		// Removes everything, including a title detail view, then rebuilds in construction order:
		// header, messages, table. The page goes back to 1, and the table is switched to list view
		// and reloaded; assetTable must already be initialized.
		this.clear();
		this.assetTable.getPageFeature().setPageNumber(1);
		this.assetTable.showListView();
		this.assetTable.refresh();
		this.setWidgets();
		this.add(this.assetTable);
		this.show(infoMessage);
		if (anchorChangeNotifier != null)
			anchorChangeNotifier.anchorChanged(RESULTS_PAGE_ANCHOR);
	}

	/** 
	 * Show Title Details 
	 * 	@param titleView
	 * 			Title View related to the Title whose details are to show
	 */
	public void showTitleDetails(TitleView titleView) {
		// Replaces all content with the detail view; refresh puts the list back.
		this.clear();
		this.add(titleView);
		Long titleId = titleView.getViewInput().getTitleId();
		// The anchor is reported only for a known id and a present listener, and only while this
		// panel is attached and visible.
		if (titleId != null && anchorChangeNotifier != null  && isAttached() && isVisible()) {
			anchorChangeNotifier.anchorChanged(TITLE_ID_ANCHOR + "=" + titleId.toString());
		}
	}

	@Override
	public void show(String infoMessage) {
		// A null or empty message hides the success panel; the error panel is hidden in every
		// case.
		if (infoMessage != null && !infoMessage.isEmpty()) {
			// the table does not exist yet when called before table initialization
			if (this.assetTable != null) {
				// Matches the success banner to the table's current rendered pixel width.
				this.successMessagePanel.setWidth(this.assetTable.getOffsetWidth() + "px");
			}
			this.successMessagePanel.showSuccessMessage(infoMessage);
			this.successMessagePanel.setVisible(true);
		}
		else {
			this.successMessagePanel.setVisible(false);;
		}
		this.errorMessagePanel.setVisible(false);
	}

	public Long getRequestKey() {
		return this.requestKey;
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
	
	public boolean isSelectButtonVisible() {
		return selectButtonVisible;
	}

	public void setSelectButtonVisible(boolean selectButtonVisible) {
		this.selectButtonVisible = selectButtonVisible;
	}

	public TitleListViewInput getInput() {
		return input;
	}

	public void setInput(TitleListViewInput input) {
		this.input = input;
	}

	@Override
	public IActionInput getInputToExecution() {
		// Builds the action input from the specification name and the view input's schedule and
		// title list ids.
		return new TitleActionInput(this.getSpecificationName(), this.getInput().getScheduleId(), this.getInput().getTitleListId());
	}

	@Override
	public List<Long> getSeletedRecordIds() {
		// The ids come from the keys of the records selected in the table; this needs the table to
		// be initialized.
		List<TitleRecord> selectedIds = getAssetTable().getSelectedRecords();
		List<Long> ids = new ArrayList<Long>();
		for (TitleRecord tr : selectedIds) {
			ids.add(tr.getKey());
		}
		return ids;
	}

	@Override
	public void show(boolean readOnly) {
		// Passing true enables the Go button and both list boxes; passing false disables all
		// three.
		this.goButton.setEnabled(readOnly);
		this.actionsListBox.setEnabled(readOnly);
		this.parameterListBox.setEnabled(readOnly);
	}

	/**
	 * Verifies if any actions was configured.  
	 *	@return boolean
	 *			true if action list has some actions, false otherwise.
	 */
	public boolean hasActions() {
		if (this.actionsListBox.getItemCount() > 0) {
			return true;
		}
		return false;
	}

	private void showBusyIndicator() {
		this.busyIndicator.center();
	}

	private void hideBusyIndicator() {
		this.busyIndicator.hide();
	}

	/**
	 * Together with the two handlers below, this shows the busy indicator while records are
	 * requested and hides it on success or failure.
	 */
	public void handleGetRecordsRequest() {
		this.showBusyIndicator();
	}

	public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {
		this.hideBusyIndicator();
	}

	public void handleGetRecordsFailureResponse(Throwable caught) {
		this.hideBusyIndicator();
	}
}
