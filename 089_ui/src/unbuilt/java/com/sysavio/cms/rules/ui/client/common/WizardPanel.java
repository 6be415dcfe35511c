/*
 * A step-by-step wizard. Each addStepPanel call adds one hidden step to the contents column and
 * one step-name label to the instruction bar, so both lists share indexes. show(true) starts a new
 * rule at step 1 and moves with prev and next buttons, next being blocked while the current step
 * fails validation. show(false) shows every step at once and hides all navigation, for editing an
 * existing rule. Steps should be added before show is called, since the display reads the step at
 * the current index.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class WizardPanel extends VerticalContainer {
  /**
   * One-based step number, so contents index is currentIndex - 1.
   */
  private int currentIndex = 1;
  private VerticalContainer contents;
  private ButtonWidget nextLink;
  private ButtonWidget prevLink;
  private DockContainer links;
  private HorizontalContainer instructionPanel;
  private LabelWidget instructionsLabel;
  /**
   * Read when the field is initialised, so RulesComponent must already hold its constants before a
   * WizardPanel is built.
   */
  private RulesConstants rulesConstants = RulesComponent.getInstance().getConstants();
  
  /**
   * The next button is built before the previous button, but they are docked at opposite ends:
   * previous at the line start on the left, next at the line end on the right.
   */
  public WizardPanel()  {
      nextLink = createNextButton();
      prevLink = createPrevButton();
      
      links = new DockContainer();
      links.add(prevLink, DockContainer.LINE_START);
      links.add(nextLink, DockContainer.LINE_END);
      links.setCellHorizontalAlignment(prevLink, DockContainer.ALIGN_LEFT);
      links.setCellHorizontalAlignment(nextLink, DockContainer.ALIGN_RIGHT);
      links.setStyleName("rule-wizard-link-width");

      contents = new VerticalContainer();

      instructionPanel = new HorizontalContainer();
      instructionsLabel = new LabelWidget();
      
      instructionPanel.setStyleName("wizard-panel");
      instructionsLabel.setStyleName("rules-wizard-instructions");
      this.setSpacing(10);
      this.add(instructionPanel);
      this.add(instructionsLabel);
      this.add(contents);
      this.add(links);
  }

  private ButtonWidget createPrevButton(){
    ButtonWidget button = new ButtonWidget(rulesConstants.prevLink());
    button.setText(rulesConstants.prevLink());
    button.setVisible(false);
    button.addStyleDependentName("action-button");
    button.addClickHandler(new ClickHandler(){
      public void onClick(ClickEvent event) {
        // Going back skips validation, so the user can always return to an earlier step.
        currentIndex--;
        updatePanelDisplay();
      }
    });
    return button;
  }
  
  private ButtonWidget createNextButton(){
    ButtonWidget button = new ButtonWidget(rulesConstants.nextLink());
    button.setText(rulesConstants.nextLink());
    button.addStyleDependentName("action-button");
    button.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // only advance when the current step is valid
        if(validateCurrentPane()) {
          currentIndex++;
          updatePanelDisplay();
        }
      }
    });
    
    return button;
  }
  
  /**
   * For an existing rule the current index is left unchanged, because only the all-steps view is
   * shown.
   */
  public void show(boolean isNewRule) {
    if(!isNewRule){
      showAllPanels();
      nextLink.setVisible(false);
      prevLink.setVisible(false);
      instructionPanel.setVisible(false);
    }else{
      currentIndex = 1;
      instructionPanel.setVisible(true);
      updatePanelDisplay();
    }
  }
  
  /**
   * The step-name label and the step item are added in the same call, keeping instructionPanel and
   * contents in step so setInstructionOn can use the same index. Every new step starts hidden and
   * with its label styled off.
   */
  public void addStepPanel(String name, WizardPane item, String instructions, 
      HasHorizontalAlignment.HorizontalAlignmentConstant hAlign){
    WizardItem newItem = new WizardItem(item, instructions);
    newItem.setVisible(false);
    contents.add(newItem);
    contents.setCellHorizontalAlignment(newItem, hAlign);
    LabelWidget instruction = new LabelWidget(name);
    instruction.setStyleName("wizard-link-off");
    instructionPanel.add(instruction);
    instructionPanel.setCellHorizontalAlignment(instruction, hAlign);
    instructionPanel.setCellVerticalAlignment(instruction, ALIGN_MIDDLE);
  }
  
  public void addStepPanel(String name, WizardPane item, String instructions){
    addStepPanel(name, item, instructions, ALIGN_CENTER);
  }
  
  public void addStepPanel(String name, WizardPane item, HasHorizontalAlignment.HorizontalAlignmentConstant hAlign){
    addStepPanel(name, item, "", hAlign);
  }
  
  /**
   * The shorter overloads fill in an empty instruction text and centre alignment.
   */
  public void addStepPanel(String name, WizardPane item){
    addStepPanel(name, item, "", ALIGN_CENTER);
  }


  private void showAllPanels(){
    for (int i=0; i<contents.getWidgetCount(); i++){
      Widget w = contents.getWidget(i);
      w.setVisible(true);
    }
  }
  
  private void showCurrentStepOnly(){
    //get only the item in-index (minus 1) and set visible.
    //hide all others.
    for (int i=0; i<contents.getWidgetCount(); i++){
      contents.getWidget(i).setVisible(false);
    }
    if (currentIndex <= contents.getWidgetCount()){
      contents.getWidget(currentIndex-1).setVisible(true);
    }
    // The item is cast to WizardItem, so every child of contents must come from addStepPanel.
    WizardItem item = (WizardItem) contents.getWidget(currentIndex-1);
    instructionsLabel.setText(item.getInstructions());
    setInstructionOn(currentIndex - 1);
  }

  /**
   * Resets every step label to off, then marks only the label at onIndex as selected.
   */
  private void setInstructionOn(int onIndex){
    //turn off everything.
    for (int i=0; i<instructionPanel.getWidgetCount(); i++){
      Widget off = instructionPanel.getWidget(i);
      off.setStyleName("wizard-link-off");
    }
    Widget on = instructionPanel.getWidget(onIndex);
    on.setStyleName("wizard-link-selected");
}
  
  /**
   * Example with three steps: at step 1 only next shows; at step 2 both show; at step 3 only prev
   * shows and every step is made visible, so the last step acts as a review of all inputs.
   */
  private void updatePanelDisplay(){
    showCurrentStepOnly();
    
    // On the first step prev is hidden, and next is shown only when a later step exists.
    if (currentIndex <= 1){
      prevLink.setVisible(false);
      // With a single step there is nothing to advance to, so next stays hidden.
      nextLink.setVisible(contents.getWidgetCount() > 1);
    }
    else if (currentIndex < contents.getWidgetCount()){
      prevLink.setVisible(true);
      nextLink.setVisible(true);
    }
    else if (currentIndex == contents.getWidgetCount()){
      prevLink.setVisible(true);
      nextLink.setVisible(false);
      showAllPanels();
    }
    
  }
  
  /**
   * Stops at the first step that fails and returns false; later steps are not validated.
   */
  public boolean validateAllItems(){
    for (int i=0; i<contents.getWidgetCount();i++){
      WizardItem w = (WizardItem) contents.getWidget(i);
      if(!w.getPane().validate()){
        return false;
      }
    }
    return true;
  }
  
  public boolean validateCurrentPane(){
    WizardItem w = (WizardItem) contents.getWidget(currentIndex - 1);
    return w.getPane().validate();
  }
  
  @Override
  public void clear(){
    nextLink.setVisible(true);
    instructionPanel.clear();
    contents.clear();
  }
  
}
