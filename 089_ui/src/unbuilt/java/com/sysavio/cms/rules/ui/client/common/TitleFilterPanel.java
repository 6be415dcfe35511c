/*
 * Wraps a criteria listing panel that edits a rule set's title filter. The tree is rooted at the
 * rule set's filter root node and built against the asset specification held by RulesComponent.
 * Validation is skipped for an empty filter.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class TitleFilterPanel extends VerticalContainer implements Validatable{
  CriteriaListingPanel titleFilterPanel;
  
  
  /**
   * The rule set must already have a title filter, since its root node is read here. The listing
   * panel edits that node tree rather than a separate copy built here.
   */
  public TitleFilterPanel(UIRuleSet ruleSet){
    RulesComponent comp = RulesComponent.getInstance();
    UIAssetSpecification spec = comp.getSpecification();
    IUITitleFilterNode root = ruleSet.getTitleFilter().getRootNode();
    SearchOperator op = new SearchOperator();
    titleFilterPanel = new CriteriaListingPanel(root, spec, op);
    add(titleFilterPanel);
  }
  
  /**
   * Returns the listing panel's current root predicate list, which reflects the user's edits.
   */
  public PredicateList getDataList(){
    return titleFilterPanel.getRoot();
  }
  
  @Override
  public boolean validate() {
    // if empty, don't check validation
    if (titleFilterPanel.getRoot().isEmpty()){
      titleFilterPanel.clearWarningMessages();
      return true;
    }
    
    return titleFilterPanel.validate();
  }
}
