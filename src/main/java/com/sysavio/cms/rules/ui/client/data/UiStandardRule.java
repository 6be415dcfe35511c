/*
 * Models a rule whose condition is a title filter node and whose actions are passed to the UiRule
 * superclass constructors; getRuleType always reports STANDARD_RULE. The constructors take a list
 * node, but the setter accepts any IUITitleFilterNode. The no-argument constructor, which GWT RPC
 * serialization needs, leaves the filter null.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;

import java.util.List;

public class UiStandardRule extends UiRule implements IsSerializable {
  private IUITitleFilterNode uiTitleFilterNode;

  public UiStandardRule() {
  }

  public UiStandardRule(UITitleFilterListNode filter, List<UIAction> actions) {
    super(actions);
    setUiTitleFilterNode(filter);
  }

  public UiStandardRule(int id, UITitleFilterListNode filter, List<UIAction> actions) {
    super(id, actions);
    setUiTitleFilterNode(filter);
  }

  public IUITitleFilterNode getUiTitleFilterNode() {
    return uiTitleFilterNode;
  }

  public void setUiTitleFilterNode(IUITitleFilterNode uiTitleFilterNode) {
    this.uiTitleFilterNode = uiTitleFilterNode;
  }

  @Override
  public UiRuleType getRuleType() {
    return UiRuleType.STANDARD_RULE;
  }

}
