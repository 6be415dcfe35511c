/*
 * Lays out a step-by-step wizard with an instructions label on top, a stack of step items in the
 * middle and Back/Next buttons below. Steps are added to contents in order as WizardItems, and
 * currentIndex, a 1-based position into that list, is shared by the button handlers,
 * updatePanelDisplay and validateCurrentPane. show(true) returns to the first step and shows one
 * step at a time, while show(false) shows every step and hides navigation. Next moves forward only
 * when the current pane validates, but Back moves without checking. Steps must be added before
 * show or a click, because lookups read the widget at currentIndex - 1.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class WizardPanel extends VerticalContainer {
	/**
	 * The step shown is the contents widget at currentIndex - 1.
	 */
	private int currentIndex = 1;
	private VerticalContainer contents;
	private ButtonWidget nextLink;
	private ButtonWidget prevLink;
	private DockContainer links;
	private LabelWidget instructionsLabel;
	private I18nRulesConstants rulesConstants = RulesComponent.getInstance().getConstants();
	
	public WizardPanel() {
		setStyleName("wizard-panel");
		nextLink = createNextButton();
		prevLink = createPrevButton();
		
		links = new DockContainer();
		links.add(prevLink, DockContainer.LINE_START);
		links.add(nextLink, DockContainer.LINE_END);
		links.setCellHorizontalAlignment(prevLink, DockContainer.ALIGN_LEFT);
		links.setCellHorizontalAlignment(nextLink, DockContainer.ALIGN_RIGHT);
		links.setStyleName("rule-wizard-link-width");
		
		contents = new VerticalContainer();
		contents.setStyleName("wizard-panel");
		
		instructionsLabel = new LabelWidget();
		instructionsLabel.setStyleName("rules-wizard-instructions");
		
		setSpacing(10);
		
		add(instructionsLabel);
		add(contents);
		add(links);
	}
	
	private ButtonWidget createPrevButton() {
		ButtonWidget button = new ButtonWidget(rulesConstants.prevLink());
		button.setText(rulesConstants.prevLink());
		// Starts hidden because the wizard opens on step 1, and updatePanelDisplay sets its
		// visibility after each move.
		button.setVisible(false);
		button.addStyleDependentName("action-button");
		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// No validation runs when going back, so a user can leave an invalid step by
				// moving backward.
				currentIndex--;
				updatePanelDisplay();
			}
		});
		return button;
	}
	private ButtonWidget createNextButton() {
		ButtonWidget button = new ButtonWidget(rulesConstants.nextLink());
		button.setText(rulesConstants.nextLink());
		button.addStyleDependentName("action-button");
		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// If the pane fails validation, the index and display stay unchanged.
				if (validateCurrentPane()) {
					currentIndex++;
					updatePanelDisplay();
				}
			}
		});
		return button;
	}
	
	/**
	 * Indicates whether to display a wizard (if true) or an advanced view - showing
	 * all of the panes at once regardless of where they are
	 * @param isNewRule
	 */
	public void show(boolean isNewRule) {
		if (!isNewRule) {
			this.showAllPanels();
			nextLink.setVisible(false);
			prevLink.setVisible(false);
			instructionsLabel.setVisible(false);
		} else {
			// Starts again at the first step even when an earlier session ended on a later one.
			currentIndex = 1;
			instructionsLabel.setVisible(true);
			updatePanelDisplay();
		}
	}
	
	
	/**
	 * Adds the given item as a wizard step panel, along with the given title
	 *
	 * @param name the panel name
	 * @param item the item
	 */
	public void addStepPanel(String name, WizardPane item, String instructions, HasHorizontalAlignment.HorizontalAlignmentConstant hAlign) {
		WizardItem newItem = new WizardItem(item, instructions);
		
		newItem.setVisible(false);
		contents.add(newItem);
		contents.setCellHorizontalAlignment(newItem, hAlign);
		
		LabelWidget instruction = new LabelWidget(name);
		instruction.setStyleName("wizard-link-off");
	}
	
    public void addStepPanel(String name, WizardPane item, String instructions) {
    	addStepPanel(name, item, instructions, ALIGN_CENTER);
    }
    
    public void addStepPanel(String name, WizardPane item) {
    	addStepPanel(name, item, "", ALIGN_CENTER);
    }
    
     
    private void showAllPanels() {
    	for (int i = 0; i < contents.getWidgetCount(); i++) {
		    Widget w = contents.getWidget(i);
		    w.setVisible(true);
    	}	
    }
    
    private void showCurrentStepOnly() {
    	
    	for (int i = 0; i < contents.getWidgetCount(); i ++) {
    		contents.getWidget(i).setVisible(false);
    	}
     	    	
    	if (currentIndex <= contents.getWidgetCount() ) {
    		contents.getWidget(currentIndex - 1).setVisible(true);
    	}
    	    	
    	
    	WizardItem item = (WizardItem) contents.getWidget(currentIndex - 1);
    	instructionsLabel.setText(item.getInstructions());
    }
    
    private void updatePanelDisplay() {
    	showCurrentStepOnly();
    	
    	// update the word "Next" and "Back" buttons
    	if (currentIndex <= 1) {
    		prevLink.setVisible(false);
    		nextLink.setVisible(currentIndex < contents.getWidgetCount());
    	} else if (currentIndex < contents.getWidgetCount()) {
			prevLink.setVisible(true);
			nextLink.setVisible(true);
		} else if (currentIndex == contents.getWidgetCount()) {
			prevLink.setVisible(true);
			nextLink.setVisible(false);
			// Reaching the last step makes every step visible again, overriding the single-step
			// view just applied.
			showAllPanels();
		} 
    }
    
    /**
     * Validates all of the panes contained by this wizard panel, whether visible or not
     */
    public boolean validateAllItems() {
    	boolean result = true;
    	// Does not stop at the first failure, so validate runs on every pane even after one has
    	// failed.
    	for (int i = 0; i < contents.getWidgetCount(); i ++) {
    		WizardItem w = (WizardItem)contents.getWidget(i);
    		
    		if (!w.getPane().validate()) {
    			result = false;
    		}
    		    		
    	}
    	return result;   	
    }
    
    public boolean validateCurrentPane() {
    	// Checks only the current step's pane, which is what the Next handler needs before moving
    	// forward.
    	WizardItem w = (WizardItem)contents.getWidget(currentIndex - 1);
    	return w.getPane().validate();
    }
    
    /**
     * Clears all panels
     */
    @Override
    public void clear() {
    	
    	// Removes every step and resets Next and the instruction text, but leaves currentIndex
    	// unchanged until show(true) resets it.
    	nextLink.setVisible(true);
    	instructionsLabel.setText("");
    	contents.clear();
    }
    
}
