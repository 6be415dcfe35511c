/*
 * Feeds the rules table from the rules service. Each fetch copies the table's current sort column
 * and direction into the search criteria and stores those criteria on the panel's current tab. It
 * then asks the service for matching rule sets and wraps each result as a table record. The panel
 * replaces the criteria before each refresh, and the sort feature is shared with the table, so the
 * sort chosen in the table is what the next fetch sends. After each reply the provider also
 * updates the panel's match count and hides its busy indicator.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DataProvider for RulesTablePanel
 *
 */
public class RulesTableDataProvider implements DataProvider<Integer,UiRuleRecord> {
	/**
	 * Service proxy created once per provider through GWT deferred binding and reused for every
	 * fetch.
	 */
	private UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class) ;
	private SearchCriteria searchCriteria ;
	private SortFeatureImpl<Integer,UiRuleRecord> sortFeature ;
	private RulesTablePanel view ;
	private boolean checkBoxEnable;
	private List<Column<?, UiRuleRecord>> uiColumns;

	public RulesTableDataProvider(RulesTablePanel view,SearchCriteria searchCriteria,
			SortFeatureImpl<Integer,UiRuleRecord> sortFeature,List<Column<?, UiRuleRecord>> uiColumns) {
		this.view = view ;
		this.searchCriteria = searchCriteria ;
		this.sortFeature = sortFeature;
		this.uiColumns = uiColumns;
	}

	public SortFeatureImpl<Integer, UiRuleRecord> getSortFeature() {
		return sortFeature;
	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// No setup is needed before fetching, so the table is told at once that initialization
		// succeeded.
		callback.onSuccess(null);
	}
	
	@Override
	public List<Column<?, UiRuleRecord>> getColumns() {
		return uiColumns;
	}



	public void getRecords(final AsyncCallback<List<UiRuleRecord>> callback) {
	    searchCriteria.setSortColumn( sortFeature.getSortColumnName()) ;
		// Any order other than ascending, including an unset one, is sent as "desc".
		searchCriteria.setSortOrder(sortFeature.getSortOrder() == SortOrder.ASCENDING ? "asc" : "desc");
		// Storing the criteria on the tab records the sort that was actually requested, which
		// RulesTablePanel.restoreSearchCriteria later reads back as the default sort.
		view.getCurrentTab().setSearchCriteria(searchCriteria);
		rulesService.getRuleSets(searchCriteria, new AsyncCallback<List<UIRuleListItem>>() {

			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
				// The busy indicator is hidden on failure too, after the table's callback has run.
				view.busyIndicator.hide();
			}

			public void onSuccess(List<UIRuleListItem> result) {

				// Each service item becomes exactly one record, in the same order.
				List<UiRuleRecord> records = new ArrayList<UiRuleRecord>(result.size()) ;
				Iterator<UIRuleListItem> iter = result.iterator() ;
				while (iter.hasNext()) {
					UiRuleRecord nextRecord = new UiRuleRecord(iter.next()) ;
					records.add(nextRecord) ;
				}
				callback.onSuccess(records);
				
				// The count uses the raw result size, which equals the number of records just
				// handed to the table.
				view.countWidget.setText(RulesListingPanelBase.messages.matchingRecordCount(result.size()));
				
				view.busyIndicator.hide();
			}

		}) ;

	}

	@Override
	public void getRecord(Integer key, AsyncCallback<UiRuleRecord> callback) {
		throw new UnsupportedOperationException() ;
	}

	@Override
	public boolean isRecordCountEnabled() {
		// With record counting off, the table gets no separate total; the match count set in
		// getRecords is what the user sees.
		return false;
	}

	@Override
	public boolean isCheckboxEnabled() {
		return checkBoxEnable;
	}

	public void setCheckBoxEnable(boolean checkBoxEnable) {
		this.checkBoxEnable = checkBoxEnable;
	}

}
