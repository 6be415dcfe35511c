/*
 * Holds one wizard step's content panel, shown either bare or inside a titled rounded disclosure
 * container. The outer widget, bare panel or container, is what setVisible shows and hides, while
 * validation always goes to the inner content.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

//a simple pane container class to hold simple panel wrapper for inner ruleset step panels
//if necessary, also hold a panel wrapper class with disclosure container.


public class WizardPane extends HorizontalContainer implements Validatable {
  private CellPanel content;
  private Widget widget;
  
  /**
   * The content gets the "wizard-panel" style before it is placed in the disclosure container.
   */
  public WizardPane(CellPanel content, String title){
    RoundedDisclosureContainer disclosurePanel = 
        new RoundedDisclosureContainer(title, true);
    disclosurePanel.addStyleName("rules-WizardPane-disclosureContainer");
    content.setStyleName("wizard-panel");
    disclosurePanel.setContent(content);
    this.content = content;
    widget = disclosurePanel;
    add(disclosurePanel);
  }
  
  public WizardPane(CellPanel content){
    this.content = content;
    widget = content;
    add(content);
  }

  /**
   * Content that is not Validatable always passes, so such a step never blocks the wizard.
   */
  @Override
  public boolean validate() {
    if (content instanceof Validatable){
      return ((Validatable)content).validate();
    }
    return true;
  }
  
  /**
   * Only the wrapped widget is toggled; this container itself stays visible.
   */
  @Override
  public void setVisible(boolean visible){
    widget.setVisible(visible);
  }
}
