/*
 * Supplies the revision history table of one rule set. Its columns are fixed when it is
 * constructed. getRecords fetches the revisions through the async revision service and reports the
 * outcome to both the table callback and the owning history panel.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService;
import com.sysavio.cms.rules.ui.client.UiRuleSetRevisionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.RuleSetHistoryPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;

import java.util.ArrayList;
import java.util.List;

public class RuleSetRevisionDataProvider implements DataProvider<String, UIRuleSetRevisionRecord> {

	private int ruleSetId;

	private List<Column<?, UIRuleSetRevisionRecord>> columns;

	private RuleSetHistoryPanel historyPanel;

	/**
	 * Async proxy generated by GWT.create for the revision service interface.
	 */
	private UiRuleSetRevisionServiceAsync revisionService = (UiRuleSetRevisionServiceAsync) GWT.create(UiRuleSetRevisionService.class);

	public RuleSetRevisionDataProvider(RuleSetHistoryPanel parent, int ruleSetId) {
		this.ruleSetId = ruleSetId;
		this.historyPanel = parent;
		initColumns();
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, UIRuleSetRevisionRecord>> getColumns() {
		return columns;
	}

	@Override
	public void getRecords(final AsyncCallback<List<UIRuleSetRevisionRecord>> callback) {
		// Each call makes a fresh server request for the stored rule set id; results are not
		// cached here.
		revisionService.fetchRuleSetRevisions(this.ruleSetId,
				new AsyncCallback<List<UIRuleSetRevisionRecord>>() {

					@Override
					public void onFailure(Throwable caught) {
						RuleSetRevisionDataProvider.this.historyPanel.showErrorMessage();
						
					}

					@Override
					public void onSuccess(
							List<UIRuleSetRevisionRecord> result) {
						// The table gets the records first, then the history panel is given the
						// same list.
						callback.onSuccess(result);
						RuleSetRevisionDataProvider.this.historyPanel.handleGetRecordsSuccess(result);
					}

				});

	}

	@Override
	public void getRecord(String key,AsyncCallback<UIRuleSetRevisionRecord> callback) {
	}

	@Override
	public boolean isRecordCountEnabled() {
		return true;
	}

	@Override
	public boolean isCheckboxEnabled() {
		return true;
	}

	/**
	 * The list order gives the column order: user, description, create date, then revision.
	 */
	private void initColumns() {
		columns = new ArrayList<Column<?, UIRuleSetRevisionRecord>>();
		columns.add(new UserColumn());
		columns.add(new DescriptionColumn());
		columns.add(new CreateDateColumn());
		columns.add(new RevisionColumn(this.historyPanel));

	}

}
