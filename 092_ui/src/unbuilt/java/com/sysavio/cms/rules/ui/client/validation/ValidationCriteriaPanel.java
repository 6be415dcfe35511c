/*
 * Holds a vertical stack of validation rule editors for one rule set, with a button below them
 * that appends an empty editor. The panel list and rulesContainer are kept in step, because every
 * add and every removal touches both. getRules turns each visible editor back into a UIRule, and
 * validate checks the editors in order.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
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

public class ValidationCriteriaPanel
extends VerticalContainer
implements Validatable
{

  /**
   * Holds the same editors, in the same order, as the children of rulesContainer.
   */
  private List<ValidationCriteriaListingPanel> validationPanels = 
    new ArrayList<ValidationCriteriaListingPanel>();

  private VerticalContainer rulesContainer;
  private RulesConstants myConstants = (RulesConstants) GWT.create(RulesConstants.class);
  
  public ValidationCriteriaPanel(UIRuleSet ruleSet)
  {
    rulesContainer = new VerticalContainer();
    retrievePanels(ruleSet);
    populateUi();
  }


  public void removeRule(ValidationCriteriaListingPanel validationPanel)
  {
    // Called from an editor's delete button. Removing the editor from both the list and the
    // container keeps it out of getRules and validate as well as off the screen.
    validationPanels.remove(validationPanel);
    rulesContainer.remove(validationPanel);
  }

  
  private void populateUi()
  {
    for (CriteriaListingPanel panel : validationPanels)
    {
      rulesContainer.add(panel);
    }
    add(rulesContainer);
    // The create button sits below rulesContainer, so editors added later still appear above it.
    add(createButton(myConstants.createRuleButtonLabel()));
  }

  private void retrievePanels(UIRuleSet ruleSet)
  {
    for (UIRule rule : ruleSet.getRules())
    {
      // Rules with zero actions or with several actions get no editor, so they are left out of
      // what getRules returns.
      if (rule.getActions().size() == 1)
      {
        UIAction action = rule.getActions().get(0);
        validationPanels.add(
            new ValidationCriteriaListingPanel(rule.getUiTitleFilterNode(), action, this));

      }
    }
  }
  
  private ButtonWidget createButton(String buttonName)
  {
    ButtonWidget button = new ButtonWidget(buttonName,
            // Response to the button click event.
            new ClickHandler() {
              
              public void onClick(ClickEvent event) {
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
    for (ValidationCriteriaListingPanel panel : validationPanels)
    {
      PredicateList row = panel.getRoot();
      // Editors whose root list is hidden contribute no rule. Each visible editor yields a UIRule
      // built from its rebuilt filter tree and its single selected action.
      if (row.isVisible())
      {
        UITitleFilterListNode tree = new UITitleFilterListNode();
        RulePanelHelper.populateTree(tree, row);
        UIRule rule = new UIRule(tree, panel.getActions());
        result.add(rule);
      }
    }
    return result;
  }



  public List<PredicateRowBase> getListFromPanels()
  {
    List<PredicateRowBase> list = new ArrayList<PredicateRowBase>();
    for (CriteriaListingPanel panel : validationPanels)
    {
      list.add(panel.getRoot());
    }
    return list;
  }


  @Override
  public boolean validate()
  {
    for (ValidationCriteriaListingPanel panel : validationPanels)
    {
      // Stops at the first failing editor, so editors after it are not validated and show no
      // warnings until that one passes.
      if (!panel.validate())
      {
        return false;
      }
    }
    return true;
  }

}
