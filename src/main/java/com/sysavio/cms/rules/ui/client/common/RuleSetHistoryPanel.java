/*
 * Shows the revision history of one rule set and lets the user view a single revision or compare
 * two. The panel holds one widget at a time and swaps it between a loading or error label, the
 * revision table, a revision detail view and a comparison view. Each revision fetch and comparison
 * goes through the revision service asynchronously: the busy indicator is centred before the call
 * and hidden in its callbacks. refreshUI must run before refreshTableData, because the table is
 * built only on the first refreshUI call.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.view.I18nTitleViewMessages;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService;
import com.sysavio.cms.rules.ui.client.UiRuleSetRevisionServiceAsync;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationActionBox;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;
import com.sysavio.cms.rules.ui.client.revision.RevisionDetailBuilder;
import com.sysavio.cms.rules.ui.client.revision.RuleSetRevisionDataProvider;
import com.sysavio.cms.rules.ui.client.revision.RuleSetRevisionDetailsContainer;
import com.sysavio.cms.rules.ui.client.revision.UIRuleSetRevisionRecord;
import com.sysavio.cms.rules.ui.client.revision.compare.CompareResult;
import com.sysavio.cms.rules.ui.client.revision.compare.RevisionCompareBuilder;
import com.sysavio.cms.rules.ui.client.revision.compare.RuleSetRevisionCompareContainer;
import com.sysavio.cms.rules.ui.client.validation.ValidationRule;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Arrays;
import java.util.List;

public class RuleSetHistoryPanel extends SimpleContainer {

	private I18nRulesConstants myConstants = new I18nRulesConstants();
	
	private int ruleSetId;
	
	private UIRuleSet ruleSet;
	
	/**
	 * The pair passed to compareTwoRevisions, set either from two selected table rows or from a
	 * viewed revision plus currentRevision. currentRevision is the revision of the first record
	 * from the last non-empty table load.
	 */
	private int revision1, revision2, currentRevision;

	private ButtonWidget compareButton;
	
	private BusyIndicator busyIndicator;

	private Table<String, UIRuleSetRevisionRecord> table;

	private VerticalContainer tableContainer;

	private VerticalContainer detailContainer;

	private VerticalContainer compareContainer;

	private I18nTitleViewMessages titleViewMessages = new I18nTitleViewMessages();
	
	private UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class);
	
	private RulePanel parentPanel;

	private HorizontalContainer ruleHistoryDetailButtonContainer;
	
	private UiRuleSetRevisionServiceAsync revisionService = (UiRuleSetRevisionServiceAsync) GWT.create(UiRuleSetRevisionService.class);
	
	/**
	 * Only stores the inputs and creates the busy indicator; no widgets are built until refreshUI
	 * runs.
	 */
	public RuleSetHistoryPanel(final UIRuleSet ruleSet, final RulePanel parentPanel) {
		this.ruleSet = ruleSet; 
		ruleSetId = ruleSet.getId();
		this.parentPanel = parentPanel;
		busyIndicator = new BusyIndicator();
	}
	
	/**
	 * A null table marks the first call, so the table, action list and custom rule tree are set up
	 * once. Every later call only reloads the table rows.
	 */
	public void refreshUI(){
		if(table == null){
			initTable();
			loadActionList();
			loadCustomRuleTree();
		}
		refreshTableData();
	}
	
	/**
	 * True for validation, normalization and MSO override rule sets. MSO override is mapped to
	 * normalization before the check, so it takes the normalization branch.
	 */
	private boolean checkPackages(){
		Packages packages = ruleSet.getPackageId();
		if(packages.equals(Packages.MSOOVERRIDE)){
			packages = Packages.NORMALIZATION;
		}	
		return Arrays.asList(Packages.NORMALIZATION, Packages.VALIDATION).contains(packages);
	}
	
	private void loadActionList(){
		if(!checkPackages()){
			return;
		}
		// Validation uses the cached validation actions, while normalization and MSO override both
		// use the normalization action cache. setPackages still receives the unmapped package id.
		if(ruleSet.getPackageId().equals(Packages.VALIDATION)){
			BaseRuleRevisionPanel.setActionList(ValidationRule.getCachedActions());
		}else{
			BaseRuleRevisionPanel.setActionList(NormalizationActionBox.getActionListCache());
		}
		BaseRuleRevisionPanel.setPackages(ruleSet.getPackageId());
		
	}
	
	private void loadCustomRuleTree(){
		if(!checkPackages()){
			return;
		}
		// The busy indicator is hidden on success, on an async failure, and when the call throws
		// NeptuneException synchronously. The tree is stored through a class-level setter on
		// BaseRuleRevisionPanel, not on this panel.
		try{
			busyIndicator.center();
			rulesService.getCustomRules(ruleSet.getPackageId().toString(), new NeptuneAsyncCallback<UiCustomRuleTree>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					busyIndicator.hide();
				}
	
				@Override
				public void onNeptuneSuccess(UiCustomRuleTree result) {
					BaseRuleRevisionPanel.setCustomRuleTree(result);
					busyIndicator.hide();
				}
			});
		}catch (NeptuneException ne) {
			busyIndicator.hide();			
		}
	}
	
	/**
	 * Replaces the panel content with the loading label first. The table is initialized on the
	 * first call and only refreshed after that, and a failed initialization swaps in the error
	 * label. Throws if initTable has not run, since table is null until then.
	 */
	public void refreshTableData() {
		showLoadingMessage();
		if (!table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneSuccess(Void result) {
					table.refresh();
				}

				@Override
				public void onNeptuneFailure(Throwable caught) {
					showErrorMessage();
				}
			});
		} else {
			table.refresh();
		}
	}

	/**
	 * Builds the table view: the table sits in a scroll container above a button row that holds
	 * the compare button. The data provider receives this panel and the rule set id. The view is
	 * added here, and handleGetRecordsSuccess sets it as the widget again once rows load.
	 */
	@SuppressWarnings("unchecked")
	private void initTable() {
		tableContainer = new VerticalContainer();
		RuleSetRevisionDataProvider dataProvider = new RuleSetRevisionDataProvider(this, ruleSetId);
		table = new Table<String, UIRuleSetRevisionRecord>(dataProvider);
		table.addStyleName("content-ProgressHistoryPanel-progressTable");
		ScrollContainer scrollContainer = new ScrollContainer();
		tableContainer = new VerticalContainer();
		tableContainer.setStylePrimaryName("content-HistoryPanel");
		tableContainer.addStyleDependentName("progress");
		scrollContainer.add(table);
		tableContainer.add(scrollContainer);
		compareButton = new ButtonWidget(myConstants.compare());
		compareButton.removeStyleName("gwt-Button");
		compareButton.addStyleName("ebBtn");
		compareButton.addStyleName("ebBtn_color_green");
		compareButton.addClickHandler(getCompareHandler());
		HorizontalContainer listButtonContainer = createCommonButtonPanel();
		listButtonContainer.add(compareButton);

		tableContainer.add(listButtonContainer);
		add(tableContainer);
	}

	/**
	 * Sets the empty detail container as the widget at once and fills it when the service answers:
	 * the details panel first, then the button row. The buttons are added synchronously below, so
	 * they end up under the details. A failed fetch replaces the container with an error label.
	 */
	public void showRuleSetRevisionDetail(final int revision){
		detailContainer = new VerticalContainer();
		 ruleHistoryDetailButtonContainer = createCommonButtonPanel();

		 busyIndicator.center();
		 detailContainer.setStyleName("ruleset_history_detail");
		 revisionService.getRuleSetByRevision(ruleSetId, revision, new AsyncCallback<UIRuleSet>(){
				@Override
				public void onFailure(Throwable caught) {
					showMessage(myConstants.failToGetRevision());
					busyIndicator.hide();
				}
				@Override
				public void onSuccess(UIRuleSet result) {
					RuleSetRevisionDetailsContainer detailsPanel = RevisionDetailBuilder.getBuilder(result).buildDetailPanel();
					detailContainer.add(detailsPanel);
					detailContainer.add(ruleHistoryDetailButtonContainer);
					busyIndicator.hide();
				}});
		 ButtonWidget rollbackButton = new ButtonWidget(myConstants.rollback());
			rollbackButton.removeStyleName("gwt-Button");
			rollbackButton.addStyleName("ebBtn");
			rollbackButton.addStyleName("ebBtn_color_green");
			
		 // Passes the package, the rule set id and the shown revision to RulesComponent's
		 // view-history anchor.
		 rollbackButton.addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				RulesComponent.getInstance().setViewHistoryAnchor(ruleSet.getPackageId(), ruleSetId, revision);				
			}
		});
		 compareButton = new ButtonWidget(myConstants.compare());
		compareButton.removeStyleName("gwt-Button");
		compareButton.addStyleName("ebBtn");
		compareButton.addStyleName("ebBtn_color_green");
		// Comparing from the detail view pairs the shown revision with currentRevision. For
		// example, viewing revision 3 when the newest loaded record is 7 compares 3 with 7.
		revision1 = revision;
		revision2 = currentRevision;
		 compareButton.addClickHandler(new ClickHandler(){

					public void onClick(ClickEvent event) {
						buildCompareDetailContainer(false);
					}
				});
		 ruleHistoryDetailButtonContainer.add(rollbackButton);
		 ruleHistoryDetailButtonContainer.add(compareButton);
		ruleHistoryDetailButtonContainer.add(createCancelButton());
		setWidget(detailContainer);
	}

	private  ClickHandler getCompareHandler(){
		return  new ClickHandler(){

			public void onClick(ClickEvent event) {
				compareClickedAction();
			}
		};
	}

	/**
	 * Exactly two selected rows are required: three or more, or fewer than two, each show an error
	 * through the parent panel and stop. With two rows, passing null clears the error, and the
	 * rows are compared in the order getSelectedRecords returns them.
	 */
	private void compareClickedAction(){
		List<UIRuleSetRevisionRecord> records = table.getSelectedRecords();
		if(records.size() > 2){
			parentPanel.showErrorMessage(titleViewMessages.historyErrorMoreThanTwoRevisions());
			return;
		}
		if(records.size() < 2){
			parentPanel.showErrorMessage(titleViewMessages.historyErrorLessThanTwoRevisions());
			return;
		}
		parentPanel.showErrorMessage(null);
		revision1 = records.get(0).getRevision();
		revision2 = records.get(1).getRevision();
		buildCompareDetailContainer(false);
	}

	/**
	 * Each call builds a fresh container and shows it at once. Switching between the full view and
	 * the differences-only view therefore fetches the comparison again for the same revision pair.
	 * isDiff reaches the builder only through the success callback.
	 */
	private void buildCompareDetailContainer(final boolean isDiff){
		compareContainer = new VerticalContainer ();
		 compareContainer.setStyleName("ruleset_history_detail");
		 busyIndicator.center();
		 revisionService.compareTwoRevisions(ruleSetId, revision1, revision2, new AsyncCallback<CompareResult>(){
				@Override
				public void onFailure(Throwable caught) {
					showMessage(myConstants.failToCompareRevision());
					busyIndicator.hide();
				}
				@Override
				public void onSuccess(CompareResult result) {
					 compareRevisionsCallback(result, isDiff);
					 busyIndicator.hide();
				}});
		 setWidget(compareContainer);
	}

	/**
	 * The button row is added after the details panel, so it appears below the comparison.
	 */
	private void compareRevisionsCallback(CompareResult result, boolean isDiffOnly){
			RuleSetRevisionCompareContainer detailsPanel = RevisionCompareBuilder.getBuilder(result.getRuleSet1(), result.getRuleSet2(), result.getDiff(), isDiffOnly).buildDetailPanel();
			compareContainer.add(detailsPanel);
			compareContainer.add(createCompareButtonPanel());	
	}
	
	private HorizontalContainer createCommonButtonPanel(){
		HorizontalContainer commonButtonsPanel = new HorizontalContainer();
		commonButtonsPanel.addStyleName("cms_button_container");
		return commonButtonsPanel;
	}
	
	private HorizontalContainer createCompareButtonPanel(){
		HorizontalContainer buttonsPanel = createCommonButtonPanel();
		buttonsPanel.add(createShowAllDetailButton());
		buttonsPanel.add(createShowDiffOnlyButton());
		buttonsPanel.add(createCancelButton());
		return buttonsPanel;
	}
	
	/**
	 * Cancel, from either the detail view or the comparison view, reloads the table rows and
	 * starts with the loading label.
	 */
	private ButtonWidget createCancelButton(){
		ButtonWidget cancelButton = parentPanel.createCancelButton();
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshTableData();		
			}
		});
		return cancelButton;
	}
	
	private ButtonWidget createShowAllDetailButton(){
		ButtonWidget button = new ButtonWidget(myConstants.showAllDetail());
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		button.addStyleName("ebBtn_color_green");
		button.addClickHandler(new ClickHandler() {
				
				public void onClick(ClickEvent event) {
					buildCompareDetailContainer(false);
				}
			});
		return button;
	}
	
	private ButtonWidget createShowDiffOnlyButton(){
		ButtonWidget button = new ButtonWidget(myConstants.showDifferencesOnly());
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		button.addStyleName("ebBtn_color_green");
		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				buildCompareDetailContainer(true);
			}
		});
		return button;		
	}
		
	public void showLoadingMessage() {
		busyIndicator.center();
		showMessage(myConstants.loadingRuleRevision());
	}
	
	/**
	 * The indicator is hidden before the label replaces the content, because no further callback
	 * follows to hide it.
	 */
	public void showNoRevisionMessage(){
		busyIndicator.hide();
		showMessage(myConstants.noRevision());
	}
		
	public void showErrorMessage() {
		busyIndicator.hide();
		showMessage(myConstants.failToGetRevision());
	}
	
	private void showMessage(final String  message) {
		LabelWidget label = new LabelWidget(message);
		label.addStyleName("content-ProgressHistoryPanel-loadingMessage");
		setWidget(label);
	}
	
	/**
	 * Null or empty records show the no-revision label. Otherwise the first record's revision
	 * becomes currentRevision and the table view is shown. For example, records for revisions 7, 5
	 * and 3 set currentRevision to 7.
	 */
	public void handleGetRecordsSuccess(List<UIRuleSetRevisionRecord> records){
		if (records == null || records.isEmpty()) {
			showNoRevisionMessage();
		} else {
			currentRevision = records.get(0).getRevision();
			busyIndicator.hide();
			setWidget(tableContainer);
		}

	}
}
