/*
 * Lists the validation rule editors of a rule set and turns them back into rules. The constructor
 * builds one ValidationCriteriaListingPanel for each rule that has exactly one action. It stacks
 * those panels in an inner container and appends a button that adds empty panels. validationPanels
 * and rulesContainer are kept in step: every add and remove touches both. getRules converts each
 * visible root predicate list into a UIRule carrying that panel's action, and validate stops at
 * the first panel that fails.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRowBase;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRule;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class ValidationCriteriaPanel extends VerticalContainer implements Validatable
{
	/**
	 * Holds the panels in display order; getRules, getListFromPanels and validate all iterate it.
	 */
	private List<ValidationCriteriaListingPanel> validationPanels = new ArrayList<ValidationCriteriaListingPanel>();  
	private VerticalContainer rulesContainer ;
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	
	public ValidationCriteriaPanel(UIRuleSet ruleSet)
	{
		rulesContainer = new VerticalContainer();
		retrievePanels(ruleSet);
		populateUi();
	}
	
	public void removeRule(ValidationCriteriaListingPanel validationPanel)
	{
		this.validationPanels.remove(validationPanel);
		// Removing from both the list and the container keeps a deleted rule out of saving and
		// validation as well as out of view.
		rulesContainer.remove(validationPanel);
	}
	
	private void populateUi()
	{
		for (ValidationCriteriaListingPanel panel : validationPanels) 
		{
			rulesContainer.add(panel);
		}
		// The rules container goes in above the create button, so panels added later appear above
		// the button.
		add(rulesContainer);
		add(createButton());
	}
	
	private void retrievePanels(UIRuleSet ruleSet)
	{
		for(UIRule rule:ruleSet.getRules())
		{
			// Rules with zero or several actions get no panel, so they are also missing from what
			// getRules returns at save time.
			if(rule.getActions().size()==1)
			{
				UIAction action = rule.getActions().get(0);
				validationPanels.add(new ValidationCriteriaListingPanel(rule.getUiTitleFilterNode(),action,this));
			}
		}
	}
	
	private ButtonWidget createButton()
    {
    	String buttonName = myConstants.createRuleButtonLabel();
        ButtonWidget button = new ButtonWidget(buttonName, 
            new ClickHandler() 
            {
               public void onClick(ClickEvent event) 
                {
            	    ValidationCriteriaListingPanel panel = new ValidationCriteriaListingPanel(ValidationCriteriaPanel.this);
                	validationPanels.add(panel);
                    rulesContainer.add(panel);
                }
        });
       button.addStyleDependentName("action-button");
       button.addStyleName("rule-createRuleButton");     
       return button;

    }
	
	public List<UIRule> getRules()
	{
		List<UIRule> result = new ArrayList<UIRule>();
		for(ValidationCriteriaListingPanel panel:validationPanels)
		{
			PredicateList row = panel.getRoot();
			// A panel whose root list is hidden contributes no rule.
			if(row.isVisible())
			{
	    		UITitleFilterListNode tree = new UITitleFilterListNode();
				RulePanelHelper.populateTree(tree,row);
	    		UIRule rule = new UIRule(tree,panel.getActions());
				result.add(rule);
			}			
		}
		return result;
	}
	
	public List<PredicateRowBase> getListFromPanels(){
		
		List<PredicateRowBase> list = new ArrayList<PredicateRowBase>(); 
		
		for( ValidationCriteriaListingPanel panel : validationPanels ) {		
			list.add( panel.getRoot() );
		}		
		return list;					
	}	

	public boolean validate()
	{
			
		for (ValidationCriteriaListingPanel panel : validationPanels) 
		{	
			if(!panel.validate())
			{
				// Panels after the first failing one are not validated, so their warnings only
				// show once the earlier panel passes.
				return false;
			}
		}
		return true;
	}
}
