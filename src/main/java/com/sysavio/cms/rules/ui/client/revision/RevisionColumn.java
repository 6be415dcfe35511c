/*
 * Table column that shows each record's revision number in 10% of the width. Its view makes every
 * revision except the latest a clickable link that asks the history panel to show that revision's
 * details.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.common.RuleSetHistoryPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public class RevisionColumn extends ColumnBase<String, UIRuleSetRevisionRecord> {
	
    private static I18nRulesConstants myConstants = new I18nRulesConstants();

    
    /**
     * History panel handed to every view this column creates, so a click can open a revision's
     * details.
     */
    private RuleSetHistoryPanel parent;
	

    public RevisionColumn(RuleSetHistoryPanel parent) {
		super(myConstants.revisionColumn(),myConstants.revisionColumn());
		this.parent = parent;
	}

	
	@Override
	public View<String> getView(UIRuleSetRevisionRecord record) {
		return new RevisionColumnView(parent, record);
	}
	
	/**
	 * Per-record cell view; both the click handler and the link style depend on isLatestRevision,
	 * so the latest row stays plain text.
	 */
	static class RevisionColumnView implements View<String> {
		
		UIRuleSetRevisionRecord record;
		RuleSetHistoryPanel parent;
		public RevisionColumnView(RuleSetHistoryPanel parent, UIRuleSetRevisionRecord record) {
			this.record = record;
			this.parent = parent;
		}

		@Override
		public Widget getWidget() {
			// A new label is built on every call, and only non-latest rows get a click handler,
			// which passes the record's revision number to the history panel.
			LabelWidget widget = new LabelWidget(String.valueOf(record.getRevision()));
			// Only older revisions link to their detail view
			if (!record.isLatestRevision()) {
				widget.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						parent.showRuleSetRevisionDetail(record.getRevision());
					}
			    });
			}
			return widget;
		}

		@Override
		public String getStyleName() {
			// Returning null leaves the latest revision without the link style, matching its lack
			// of a click handler.
			if (!record.isLatestRevision()) {
				return "table-data-link";
			}
			return null;
		}

		@Override
		public void release() {
		}
		

	}
	
	public String getColumnWidth() {
		return "10%";
	}

}
