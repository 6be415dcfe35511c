/*
 * Shows a paged, sortable table of the titles that match the rule preview's criteria, with a
 * record count and a red message line above it. The constructor shows the busy indicator, stores
 * the view, filter, columns and mode, and builds the widget tree. It then either shows a warning
 * or connects a RulePreviewTitleListTableDataProvider to a Table inside a scroll panel. The public
 * handleGetRecordsRequest and handleGetRecordsSuccessResponse methods show the busy indicator and
 * later clear it while writing the count. A window resize handler lives between onLoad and
 * onUnload and re-sizes the scroll area's height.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnBuilder;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.cms.rules.ui.client.common.NormalizationRulePreview;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RulePreviewTitleListPanel extends Composite {

	private static final String TAB_STYLE_NAME = "norm-rule-preview-tab";
	
	private static final String TITLE_LIST_STYLE_NAME = "norm-rule-preview-tab-titlelist";
	
	private static final String TABLE_STYLE_NAME = "norm-rule-preview-tab-table";
	
	private static final int SPACING = 2;
	
	private ContentMessages messages = GWT.create(ContentMessages.class);
	private TitleConstants titleConstants = GWT.create(TitleConstants.class);
	protected RulesMessages ruleMessages = GWT.create(RulesMessages.class);

	private SimplePanel rootContainer;

	private ScrollPanel scrollTable;

	private VerticalContainer container;
	
	private UITitleFilter titleFilter;
	
	public final BusyIndicator busyIndicator = new BusyIndicator();
	
	private Table<Long,TitleRecord> assetTable;
	
	private RulePreviewTitleListTableDataProvider dp;
	
	private LabelWidget countWidget;
	
	private LabelWidget messageArea;
	
	private CookieStoreBasedPageFeatureImpl pageFeature;
	
	private VerticalContainer topPanel;
	
	NormalizationRulePreview popup;
	
	// the "interesting" columns; the ones that the operator told us to include
	private List<UiColumn> displayColumns;
	
	private RulePreviewPanel view;
	
	private UiCriteriaMode mode;
	
	List<UISite> sites;
	
	private HandlerRegistration windowRegistration;

	/**
	 * mode must be non-null because initWidgets calls mode.equals. initWidgets has to run before
	 * initializeDataProvider, since the warning path writes into messageArea and the table path
	 * sets the table into scrollTable. The busy indicator shown here is hidden on the warning and
	 * exception paths. On success it is cleared by handleGetRecordsSuccessResponse, or by the
	 * table's failure callback.
	 */
	public RulePreviewTitleListPanel(RulePreviewPanel view, UITitleFilter titleFilter,List<UiColumn> cols, UiCriteriaMode mode){
		showBusyIndicator();
		this.view=view;
		this.displayColumns = cols;
		this.titleFilter=titleFilter;
		this.mode=mode;
		initWidgets();
		initializeDataProvider();
	}
	
	private void initWidgets(){
		// set up the top-level, root container Widget, which the other containers will live in.
		this.rootContainer = new SimplePanel();
		this.rootContainer.setStyleName(TAB_STYLE_NAME);
		
		// set up remaining containers and (sub-)widgets
		
		this.container = new VerticalContainer();
		this.container.setStyleName(TITLE_LIST_STYLE_NAME);
		
		initTopPanel();
		
		this.scrollTable = new ScrollPanel();
		// Width is fixed once from the window, for example 1400px minus 120 gives 1280px; resizing
		// later changes only the height.
		this.scrollTable.setWidth((Window.getClientWidth()-120) + "px");
		this.scrollTable.setStylePrimaryName(TABLE_STYLE_NAME);
		updateSize();
		
		this.container.setSpacing(SPACING);
		
		this.container.add(this.topPanel);
		this.container.add(this.scrollTable);
		// In SITE mode the sites come from the parent view's site selector. In any other mode an
		// empty list is used, so getSites returns a list rather than null in both cases.
		if(mode.equals(UiCriteriaMode.SITE))
				sites=view.getParentView().getSiteSelectorPanel().getSites();
		else
			sites=new ArrayList<UISite>();
		
		this.rootContainer.setWidget(this.container);
		// Composite needs initWidget before the panel can be attached, so it comes last, after the
		// container is fully built.
		this.initWidget(this.rootContainer);
	}
	
	public void initTopPanel(){
		this.topPanel = new VerticalContainer();
		
		// the columns that will appear in the HorizontalContainer
		HorizontalContainer hc = new HorizontalContainer();
		
		this.countWidget = new LabelWidget("");
		
		this.messageArea = new LabelWidget("");
		this.messageArea.addStyleName("red-txt");
		
		hc.add(this.countWidget);
		hc.add(this.messageArea);
		this.topPanel.add(hc);
	}
	
	/**
	 * Sets up the data provider with the display and sort columns (without
	 * the thumbnail column) and builds the table. If the criteria are invalid
	 * or the user may not view titles, shows a warning message instead.
	 */
	private void initializeDataProvider(){
		// Both exits here run after the constructor showed the busy indicator, so it is hidden
		// before the warning text is written.
		if(!view.validate() || view.canViewTitle == false){
			hideBusyIndicator();
			showWarningMessage();
			return;
		}
		
		dp = new RulePreviewTitleListTableDataProvider(this, mode);
		try {
			SearchResultColumnBuilder columnBuilder = new SearchResultColumnBuilder(null);
			// Removing the thumbnail column first keeps it out of both the display and sort
			// columns. This mutates the list passed to the constructor, since displayColumns holds
			// that same reference.
			removeThumbnailColumn();
			List<Column<?, TitleRecord>> colsWithRecord = columnBuilder.buildRecordForColumns(displayColumns);
			List<Column<?, TitleRecord>> sortCols = columnBuilder.getSortColumns(displayColumns);
			this.dp.setSortColumns(sortCols);
			this.dp.init(displayColumns);
			this.dp.setDisplayColumns(colsWithRecord);
			initializeTable();
		} catch(Throwable t) {
			hideBusyIndicator();
			Window.alert("Failed to initialize Asset Table Data Provider. Reason: " + (t != null ? t.getMessage() : "") + ". Please refresh the page.");
		}
	}
	
	public void removeThumbnailColumn() {
		Iterator<UiColumn> ite = displayColumns.iterator();
		while (ite.hasNext()) {
			UiColumn uiColumn = ite.next();
			if (RulePreviewTitleListTableDataProvider.isThumbnailColumn(uiColumn)) {
				ite.remove(); // parameter value reference still exists in displayColumns 
			}
		}
	}
	
	private void showWarningMessage(){
		cleanup();
		// If both checks fail, the permission message wins because it is written second and
		// overwrites the criteria message.
		if(!view.validate())
			messageArea.setText(titleConstants.ruleValidationBadCriteria());
		if(!view.getTitleViewPermission())
			messageArea.setText(ruleMessages.noViewPermissionRulesPreview());
	}
	
	private void initializeTable() {
		this.assetTable = new Table<Long,TitleRecord>(dp, null);
		
		this.pageFeature = new CookieStoreBasedPageFeatureImpl("titleList", true);
		this.dp.setPageFeature(this.pageFeature);
		
		// The default sort column is the sortable column whose display name is exactly "Title ID".
		// If none matches, sc stays null and is passed to SortFeatureImpl as is.
		Column<?, TitleRecord> sc = null;
		for(Column<?, TitleRecord> record : this.dp.getSortableColumns()) {
			if(record.getDisplayName().equals("Title ID")) {
				sc = record;
				break;
			}
		}

		SortOrder s = SortOrder.DESCENDING;
		SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long,TitleRecord>(sc,s);
		// Every sortable column from the data provider is registered, so the user can re-sort on
		// any of them.
		for (Column<?, TitleRecord> sortableCol : this.dp.getSortableColumns()) {
			sortFeature.addSortableColumn(sortableCol);
		}
		
		this.dp.setSortFeature(sortFeature);
		this.assetTable.addPageFeature(this.pageFeature);
		this.assetTable.addSortFeature(sortFeature);
		this.scrollTable.setWidget(this.assetTable);
		// Initialization is asynchronous: on success the table loads its first data, while on
		// failure only the busy indicator is hidden and no message is shown.
		this.assetTable.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				assetTable.refresh();
			}
		});
	}

	public UITitleFilter getTitleFilter() {
		return this.titleFilter;
	}

	public void setTitleFilter(UITitleFilter titleFilter) {
		this.titleFilter = titleFilter;
	}

	public Table<Long, TitleRecord> getAssetTable() {
		return assetTable;
	}

	public Widget getParentContainer() {
		return getParent();
	}

	public void cleanup() {
		this.countWidget.setText("");
		this.messageArea.setText("");
	}

	public String getWarningMessage() {
		return this.messageArea.getText();
	}

	public void refresh() {
		// Going back to page 1 makes a refresh with new criteria start from the first page instead
		// of the page kept by the page feature.
		assetTable.getPageFeature().setPageNumber(1);
		assetTable.showListView();
		cleanup();
		assetTable.refresh();
		// TODO: check if refreshing table or showing panel causes duplicate HeaderPanel again.
		this.rootContainer.setWidget(container);
	}

	public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {
		cleanup();
		// The count comes from the page feature's record count, not from the records list, which
		// this method does not read.
		this.countWidget.setText(messages.matchingRecordCount(pageFeature.getRecordCount()));
		hideBusyIndicator();
	}

	public List<UiColumn> getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(List<UiColumn> displayColumns) {
		this.displayColumns = displayColumns;
	}
	
	public List<UISite> getSites() {
		return sites;
	}
	
	public UiCriteriaMode getCriteriaMode(){
		return this.mode;
	}
	
	public RulePreviewPanel getRulePreviewPanelView(){
		return this.view;
	}
	
	public void showBusyIndicator() {
		this.busyIndicator.center();
	}

	public void hideBusyIndicator() {
		this.busyIndicator.hide();
	}
	
	public void handleGetRecordsRequest() {
		showBusyIndicator();
	}
	
	public void handlePreviewClick(long titleId, String siteId)
	{
		// The rule set is rebuilt from the parent view with the "save" argument on each click, and
		// a new preview replaces the one held in popup.
		UIRuleSet uiRuleset = view.getParentView().buildRuleSet("save");
		popup = new NormalizationRulePreview(uiRuleset, titleId, siteId);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// The registration is kept so onUnload can remove the handler; otherwise resizes would
		// keep calling updateSize after the panel is detached.
		this.windowRegistration = Window.addResizeHandler(new ResizeHandler(){

			public void onResize(ResizeEvent event) {
				updateSize();
			}
		});
	}
	
	@Override
	protected void onUnload() {
		// This assumes onLoad ran first; otherwise windowRegistration is null.
		this.windowRegistration.removeHandler();
		this.windowRegistration = null;
		hideBusyIndicator();
		super.onUnload();
	}
	
	public void updateSize() {
		// defer the resize until it makes a defined stopping point
		// if we don't do this, we get the original height/width
		// and not the current, actual one
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand(){
			public void execute() {
				// The height leaves 420px for the rest of the page, for example a 900px window
				// gives 480px; a window shorter than 420px gives a negative value.
				int height = Window.getClientHeight() - 420;
				scrollTable.setHeight(height+"px");
			}});
	}
	
}
