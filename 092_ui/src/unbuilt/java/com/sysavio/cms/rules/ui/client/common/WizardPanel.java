package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class WizardPanel extends VerticalContainer
{
    /**
     * One-based step number; every lookup subtracts one, so step 1 is contents widget 0.
     */
    private int currentIndex = 1;
    private VerticalContainer contents;
    private ButtonWidget nextLink;
    private ButtonWidget prevLink;
    private DockContainer links;
    private HorizontalContainer instructionPanel;
    private LabelWidget instructionsLabel;
    private RulesConstants rulesConstants = RulesComponent.getInstance( ).getConstants( );

    public WizardPanel() {
        nextLink = createNextButton();
        prevLink = createPrevButton();
        links = new DockContainer();
        links.add( prevLink, DockContainer.LINE_START );
        links.add( nextLink, DockContainer.LINE_END );
        links.setCellHorizontalAlignment( prevLink, DockContainer.ALIGN_LEFT );
        links.setCellHorizontalAlignment( nextLink, DockContainer.ALIGN_RIGHT );
        links.setStyleName("rule-wizard-link-width");
        contents = new VerticalContainer();
        instructionPanel = new HorizontalContainer();
        instructionsLabel = new LabelWidget();
        instructionPanel.setStyleName("wizard-panel");
        instructionsLabel.setStyleName("rules-wizard-instructions");

        add( instructionPanel );
        add(instructionsLabel);
        add( contents );
        add( links );
    }

    private ButtonWidget createPrevButton() {
        ButtonWidget button = new ButtonWidget( rulesConstants.prevLink( ) );
        button.setText( rulesConstants.prevLink( ) );
        // Starts hidden because the wizard opens on step 1, where there is nothing to go back to.
        button.setVisible( false );
        button.addStyleDependentName("action-button");

        button.addClickHandler( new ClickHandler() {
            public void onClick( ClickEvent event ) {
                // Going back never validates, so the user can always return to an earlier step.
                --currentIndex;
                updatePanelDisplay();
            }
        } );

        return button;
    }

    private ButtonWidget createNextButton() {
        ButtonWidget button = new ButtonWidget( rulesConstants.nextLink( ) );
        button.setText( rulesConstants.nextLink( ) );
        button.addStyleDependentName("action-button");

        button.addClickHandler( new ClickHandler() {
            public void onClick( ClickEvent event ) {

                // Moves forward only if the current step's pane accepts its input; otherwise the
                // user stays on this step.
                if ( validateCurrentPane( ) ) {
                    ++currentIndex;
                    updatePanelDisplay();
                }
            }
        } );

        return button;
    }

    /**
     * Either shows all the elements in a contents panel or for new rules, switchess to the wizard style creation panel
     * @param isNewRule
     */
    public void show(boolean isNewRule)
    {
        // At least one step must have been added before show(true), since step 1 is read from
        // contents index 0.
        if (!isNewRule) {
            //this means we are editing a rule so show all elements, no page control links
            showAllPanels();
            nextLink.setVisible( false );
            prevLink.setVisible( false );
            instructionPanel.setVisible(false);
        } else {
            //new rule, show one panel at a time with page controls visible
            currentIndex = 1;
            instructionPanel.setVisible(true);
            updatePanelDisplay();
        }
    }

    /**
     * Adds a stage panel.
     *
     * @param name the name of the panel that will appear in the instructions
     * @param item the {@link WizardPane} to add
     * @param instructions instructions to display when this panel is selected
     */
    public void addStepPanel( String name, WizardPane item, String instructions )
    {
        WizardItem newItem = new WizardItem( item, instructions );
        // Steps start hidden; show decides which ones appear.
        newItem.setVisible( false );
        contents.add( newItem );
        contents.setCellHorizontalAlignment( newItem, HasHorizontalAlignment.ALIGN_CENTER );

        LabelWidget instruction = new LabelWidget(name);
        instruction.setStyleName("wizard-link-off");
        // Instruction labels are added in the same order as steps, so label i names contents
        // widget i.
        instructionPanel.add(instruction);
        instructionPanel.setCellHorizontalAlignment( instruction, HasHorizontalAlignment.ALIGN_CENTER );
        instructionPanel.setCellVerticalAlignment( instruction, HasVerticalAlignment.ALIGN_MIDDLE );
    }

    /**
     * Add a {@link WizardPane} to the wizard with an empty instruction panel entry
     */
    public void addStepPanel(String name, WizardPane item)
    {
        addStepPanel(name, item, "");
    }

    private void showAllPanels() {
        for ( int i = 0; i < contents.getWidgetCount(); ++i ) {
            Widget w = contents.getWidget( i );
            w.setVisible( true );
        }
    }

    private void showCurrentStepOnly() {
        for ( int i = 0; i < contents.getWidgetCount(); ++i ) {
            Widget w = contents.getWidget( i );
            w.setVisible( false );
        }    
    	
    	// Hides every step first, then shows only the current one.
    	if ( currentIndex <= contents.getWidgetCount() ) {
            Widget w = contents.getWidget( currentIndex - 1 );
            w.setVisible( true );
        }
        
        // Requires currentIndex between 1 and the step count.
        WizardItem item = (WizardItem)contents.getWidget( currentIndex - 1 );
        instructionsLabel.setText(item.getInstructions());
        
        setInstructionOn(currentIndex - 1);
    }
    
    private void setInstructionOn(int onIndex) {
        for ( int i = 0; i < instructionPanel.getWidgetCount(); ++i ) {
            Widget off = instructionPanel.getWidget( i );
            off.setStyleName("wizard-link-off");
        }
        // Every label is reset to off first, so exactly one label ends up highlighted.
        Widget on = instructionPanel.getWidget(onIndex);
        on.setStyleName("wizard-link-selected");
    }

    /**
     * Update visibility of buttons and panels.
     */
    private void updatePanelDisplay() {
        showCurrentStepOnly(); //only show the current item's panel

        // With 3 steps: step 1 hides prev, step 2 shows prev and next, step 3 hides next and shows
        // all three panes.
        if ( currentIndex <= 1 ) {
            prevLink.setVisible( false );
            nextLink.setVisible( currentIndex < contents.getWidgetCount() );
        } else if ( currentIndex < contents.getWidgetCount() ) {
            prevLink.setVisible( true );
            nextLink.setVisible( true );
        } else if ( currentIndex == contents.getWidgetCount() ) {
            prevLink.setVisible( true );
            nextLink.setVisible( false );
            // On the last step every pane becomes visible again, so the user sees the whole rule
            // before saving.
            showAllPanels(); //this is the last inner panel in the wizard, so it's ok to be all visible
        }
    }

    /**
     * Calls the validate method on all items. All items must
     * validate true.
     *
     * @return true if all items validate true, false otherwise.
     */
    public boolean validateAllItems() {
        // Stops at the first pane that fails, so later panes are not validated.
        for ( int i = 0; i < contents.getWidgetCount(); ++i ) {
            WizardItem w = (WizardItem)contents.getWidget( i );
            if ( !w.getPane().validate() ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the validate method on the current item. 
     * 
     *
     * @return true if the item validates true, false otherwise.
     */
    public boolean validateCurrentPane() {
        WizardItem w = (WizardItem)contents.getWidget( currentIndex - 1 );
        return w.getPane().validate();
    }


    /**
     * Drops all steps and their instruction labels, and makes next visible again for the next
     * wizard run.
     */
    @Override
    public void clear() {
        nextLink.setVisible( true );
        instructionPanel.clear();
        contents.clear();
    }
}
