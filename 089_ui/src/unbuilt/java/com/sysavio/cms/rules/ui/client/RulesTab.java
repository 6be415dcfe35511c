/*
 * Builds the content of one rules tab, fixed to a package at construction, inside a single
 * container that the menu obtains through getInstance. populateTab picks the content from the
 * anchor suffix. It first stops on an earlier load error, then asks RulesComponent to load the
 * specification and returns if none is present, then checks the view role. An empty anchor shows
 * the listing, Create shows an empty rule panel if the create role is held, and Id=<n> fetches
 * that rule set asynchronously. Each failure replaces the content with a red message.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanelFactory;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class RulesTab implements WidgetFactory {
	
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	private Packages pkg;
	private SimpleContainer panel;
	private BusyIndicator busyIndicator;
	private final UiRulesServiceAsync rulesService;
	
    public RulesTab(Packages pkg){
    	
    	panel = new SimpleContainer();
		panel.setStylePrimaryName("rules-RulesTab");
		busyIndicator = new BusyIndicator();
		this.pkg = pkg;
		rulesService = GWT.create(UiRulesService.class);
    }

	/**
	 * Clears old content and returns the same container each time; the contents arrive later
	 * through populateTab.
	 */
	public Widget getInstance() {
		panel.clear();
    	return panel;
    }
		
    public void populateTab(String anchor){
    	
    	RulesComponent component = RulesComponent.getInstance();
    	NeptuneSecurity security = component.getSecurity();
    	// Set before the readiness check so that the specification callback fills this tab.
    	component.setCurrentPackage(pkg);
    	
    	if(component.hasErrors()){
			setPanelInError();
			return;
    	}
    	
    	if(!component.isReady()){
			component.loadSpecification(anchor);
			return;
    	}
    		
		// security comes from RulesComponent and is null until listTabs or setSecurity has been
		// called.
		if(!security.isUserInRole(Permissions.VIEW)){
			setPanelInError(myConstants.noPermissions());
			return;
		}
		
		if(anchor.isEmpty()){
			setContents(new RulesListingPanel(pkg));
		}else if(anchor.equalsIgnoreCase(RulesComponent.newAnchor)){
			if(!security.isUserInRole(Permissions.CREATE)){
				setPanelInError(myConstants.noPermissions());
				return;
			}
			
			RulePanel rulePanel = RulePanelFactory.create(pkg);
			rulePanel.setRule(new UIRuleSet());
    		setContents(rulePanel);
		}else if(anchor.toUpperCase().startsWith(RulesComponent.existingAnchor.toUpperCase())){
			int eqPos = anchor.indexOf("=");
			String idStr = anchor.substring(eqPos+1, anchor.length());
			try{
				int id = Integer.parseInt(idStr);
				busyIndicator.center();
				rulesService.getRuleSet(id, getRulesFetchCallback());			
			}catch(NumberFormatException ex){
				setPanelInError(myConstants.invalidRuleSetId());
			}
		}
    }
    
    private AsyncCallback<UIRuleSet> getRulesFetchCallback(){
		
		return new NeptuneAsyncCallback<UIRuleSet>(){
			
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				String msg;
				
				if(caught instanceof RuleSetDoesntExist)
					msg = myConstants.invalidRuleSetId();
				else
					msg = myConstants.errLoadingRuleSet();				
				
				setPanelInError(msg);			
			}

			@Override
			public void onNeptuneSuccess(UIRuleSet ruleSet) {

				// A rule set from another package pushes the correct token, yet it is still
				// rendered here with a panel built for its own package.
				if(!ruleSet.getPackageId().equals(pkg)){
					RulesComponent.getInstance().setViewExistingAnchor(ruleSet.getPackageId(), ruleSet.getId());
				}
				
				RulePanel rulePanel = RulePanelFactory.create(ruleSet.getPackageId());
				rulePanel.setRule(ruleSet);
				setContents(rulePanel);
				busyIndicator.hide();				
			}
		};
    }
    
    private void setContents(Widget widget){
    	panel.setWidget(widget);
    }

	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		
		return new WidgetMenuItem.AnchorChangeListener(){

			public void anchorChanged(String anchor) {
				populateTab(anchor);				
			}
			
		};
	}

	/**
	 * Clears the container whatever widget is passed.
	 */
	public void release(Widget widget) {
		panel.clear();
	}
	
	/**
	 * Replaces the whole content with the message shown in red.
	 */
	public void setPanelInError(String msg){
		VerticalContainer box = new VerticalContainer();
		LabelWidget label = new LabelWidget(msg);
		label.addStyleName("red-txt");
		box.add(label);
		setContents(box);
	}
	
	public void setPanelInError(){
		setPanelInError(myConstants.errLoadingRulesComp());
	}
}
