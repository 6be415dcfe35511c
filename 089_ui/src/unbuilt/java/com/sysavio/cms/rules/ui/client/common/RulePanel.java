/*
 * Base for the screens that edit one rule set of a single package type. A subclass gets the async
 * rules service, localized constants and the current rule set, and builds its widgets in
 * createPanel. setRule is the entry point: it rebuilds the whole panel for a new rule set, so
 * every call replaces what an earlier call built.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class RulePanel extends VerticalContainer{
  
  protected RulesConstants myConstants;
  protected final UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class);
  protected UIRuleSet ruleSet;
    
  private Packages pkgType;
  private HeaderPanel headerPanel;
  
  /**
   * The header starts with an empty label until setHeaderLabel is called; the same header widget
   * is reused by every setRule call.
   */
  public RulePanel(Packages pkgType){
    myConstants = (RulesConstants) GWT.create(RulesConstants.class);
    headerPanel = new HeaderPanel("");
    this.pkgType = pkgType;
    setHorizontalAlignment(ALIGN_CENTER);
    setStylePrimaryName("rules-RulePanel");
  }
  
  /**
   * ruleSet must be non-null, since its package id is set at once. The order matters: the rule set
   * is stored and stamped with this panel's package type before createPanel runs, so the subclass
   * sees the final data, and clear comes before the header is added so the header stays the first
   * child.
   */
  public void setRule(UIRuleSet ruleSet){
    this.ruleSet = ruleSet;
    this.ruleSet.setPackageId(pkgType);
    clear();
    add(headerPanel);
    createPanel();
  }
  
  public Packages getPackageType(){
    return pkgType;
  }
  
  protected abstract void createPanel();
  
  public void setHeaderLabel(String headerString){
    headerPanel.setLabel(headerString);
  }
  
  /**
   * Cancelling makes no call to the rules service; it only switches the component back to the
   * listing view for this panel's package type.
   */
  protected ClickHandler getDefaultCancelHandler(){
    return new ClickHandler(){
      public void onClick(ClickEvent event){
        RulesComponent.getInstance().setViewListingAnchor(pkgType);
      }
    };
  }
  
  protected ClickHandler getDefaultSaveHandler(){
    return new ClickHandler(){
      public void onClick(ClickEvent event){
      
      }
    };
  }
}
