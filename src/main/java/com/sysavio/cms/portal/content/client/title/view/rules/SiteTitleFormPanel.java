/*
 * Lists a site's normalization rule sets in a drop-down and, when Preview is clicked, asks the
 * controller to preview the selected set. refresh fills the list from RulePreviewInitData and
 * records the site id that the click handler later sends. setController must be called before
 * clicks do anything.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;

public class SiteTitleFormPanel extends SimplePanel {

	private ListBox lbRules;
	IRulesPreviewController controller = null;
	private int siteId;
	
	public SiteTitleFormPanel() {
		FlexTable table = new FlexTable();
		table.setCellSpacing(10);
		
		lbRules  = new ListBox();
		
		table.setWidget(0, 0, new Label("Site Normalization Rules:"));
		table.setWidget(0, 1, lbRules);
		
		Button btnRulePreview = new Button("Preview", new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				// Clicks are ignored until a controller has been set.
				if(controller == null){
					return;
				}
				
				// Nothing to preview when the list is empty.
				if(lbRules.getSelectedIndex() < 0){
					return;
				}
				
				String displayName = lbRules.getItemText(lbRules.getSelectedIndex());
				String strRuleId = lbRules.getValue(lbRules.getSelectedIndex());
				// Item values are the pair values added by refresh and must parse as integers;
				// Integer.valueOf throws NumberFormatException otherwise. The item text goes to
				// the controller as the prospective title name.
				Integer ruleSetId = Integer.valueOf(strRuleId);
				
				controller.previewSiteRule(siteId, ruleSetId, displayName );				
			}
		});
		table.setWidget(0, 2, btnRulePreview);		

		add(table);
		
	}

	public void setController(IRulesPreviewController controller) {
		this.controller = controller;
	}

	public void refresh(RulePreviewInitData data) {
		// siteId stays 0 until this runs. Clearing first keeps entries from piling up when refresh
		// is called more than once.
		siteId = data.siteId;
		
		lbRules.clear();
		for (NameValuePair nvp : data.rules) {
			lbRules.addItem(nvp.getName(), nvp.getValue());
		}
		
	}
	
}
