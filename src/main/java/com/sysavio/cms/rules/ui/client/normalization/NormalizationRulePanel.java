/*
 * Hosts the ordered list of normalization rules, mixing NormalizationRule and
 * CustomNormalizationRule widgets in rulesContainer; child order there is the rule order that
 * getRules returns. Before building anything, the constructor settles the static allowCustomRules,
 * asking the rules service only when it is still null, so on that first call the panel fills in
 * asynchronously. buildUi and the create buttons give each rule widget delete and reorder handlers
 * from this class, which move or remove the widget and renumber the indices from the first
 * affected position. validate checks every rule and reports through validationMessages and, if one
 * is registered, the IMessageListener.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;

import java.util.ArrayList;
import java.util.List;

public class NormalizationRulePanel extends VerticalPanel implements Validatable, IMessageEmitter
{
    private I18nRulesConstants myConstants = new I18nRulesConstants();
    private VerticalPanel warningMessages = new VerticalPanel();
    private VerticalPanel rulesContainer = new VerticalPanel();
    private boolean reorderEnabled;
    private Button reorderButton;
    /**
     * Shared by every panel; null until a service answer, after which later panels build their UI
     * at once without calling the service.
     */
    private static Boolean allowCustomRules;
    protected final UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class);
    private boolean sourceIsMso; //true if mso variables can be used
    
    /**
     * Rebuilt by each validate call; holds at most one message.
     */
    List<String>     validationMessages = new ArrayList<String>();
    
    /**
     * Null until registerMessageListener is called; setErrorMessage and resetMessagePanel do
     * nothing without it.
     */
    private IMessageListener messageListener;

    
    public NormalizationRulePanel(final List<UiRule> rules, boolean sourceIsMso)
    {
        this.sourceIsMso = sourceIsMso;
        // buildUi runs inside the callback here, so until the answer arrives rulesContainer is
        // empty and getRules returns an empty list.
        if (allowCustomRules == null)
        {
            try
            {
                rulesService.customRulesExist(Packages.NORMALIZATION.toString(), new NeptuneAsyncCallback<Boolean>()
                {
                    public void onNeptuneFailure(Throwable caught)
                    {
                        allowCustomRules = false;
                        buildUi(rules);
                    }
                    
                    @Override
                    public void onNeptuneSuccess(Boolean result)
                    {
                        allowCustomRules = result;
                        buildUi(rules);
                    }                    
                });
            }
            catch (NeptuneException e)
            {
                // A synchronous failure of the call also falls back to no custom rules and still
                // builds the UI.
                allowCustomRules = false;
                buildUi(rules);
            }
        }
        else
        {
            buildUi(rules);
        }
    }
    
    /**
     * Get all the rules created -- results should be present the rules in the order they should be set up NOT Necessarily the order as we
     * received them from the DB
     * @return
     */
    public List<UiRule> getRules()
    {
        return getRules(false);
    }

    
    /**
     * Get all the rules created -- results should be present the rules in the order they should be set up NOT Necessarily the order as we
     * received them from the DB
     * @param isCopy - if this is a copy, we need to remove all references to matched variables
     * @return
     */
    public List<UiRule> getRules(boolean isCopy)
    {
        List<UiRule> result = new ArrayList<UiRule>();
        // Container order is kept equal to rule indices by the reorder and delete handlers; rules
        // returning null are skipped.
        for (Widget w : rulesContainer)
        {
            INormalizationRuleForm rule = (INormalizationRuleForm) w;
            UiRule newRule = rule.getRule(isCopy);
            if (newRule != null)
            {
                result.add(newRule);
            }
        }
        return result;
    }


    private void buildUi(final List<UiRule> uirules)
    {
        add(warningMessages);
        add(rulesContainer);
        // buildButtons reads allowCustomRules, which every constructor path sets first, and resets
        // reorderEnabled to false, so rules built below start with reordering off.
        add(buildButtons());
        for (UiRule rule : uirules)
        {
            if (rule instanceof UiStandardRule)
            {
                // The current count becomes the index, so rules get 0, 1, 2… in list order; UiRule
                // types other than these two get no widget and are left out of getRules.
                NormalizationRule widgRule = new NormalizationRule((UiStandardRule) rule, rulesContainer.getWidgetCount(),reorderEnabled, sourceIsMso);
                widgRule.addDeleteHandler(buildRuleDelHander());
                widgRule.addReorderHandler(buildReorderHandler());
                rulesContainer.add(widgRule);
            }
            else if (rule instanceof UiCustomRule)
            {
                CustomNormalizationRule widgRule = new CustomNormalizationRule((UiCustomRule) rule, rulesContainer.getWidgetCount(), reorderEnabled);
                widgRule.addDeleteHandler(buildRuleDelHander());
                widgRule.addReorderHandler(buildReorderHandler());
                rulesContainer.add(widgRule);
            }
            
        }
    }
    
    private  RuleDeleteHandler buildRuleDelHander()
    {
        return new RuleDeleteHandler() 
        {
            @Override
            public void ruleDeleted(RuleDeleteEvent event)
            {
                INormalizationRuleForm rule = (INormalizationRuleForm) event.getRule();
                int ruleIndex = rule.getIndex();
                rulesContainer.remove(((Widget) rule));
                //we might need to reset the indicies
                if (ruleIndex < rulesContainer.getWidgetCount())
                {
                    // After removal, every later widget's index is one too high; removing index 1
                    // of four rules renumbers the widgets now at 1 and 2.
                    for (int i=ruleIndex; i < rulesContainer.getWidgetCount(); i++)
                    {
                        INormalizationRuleForm currRule = (INormalizationRuleForm) rulesContainer.getWidget(i);
                        currRule.setCurrentIndex(i); 
                    }
                }
            }
        };
    }


    @Override
    public boolean validate()
    {
        // Clearing first makes the messages reflect only this run.
        validationMessages.clear();
        resetMessagePanel();
        boolean result = true;
        for (Widget w : rulesContainer)
        {
            INormalizationRuleForm rule = (INormalizationRuleForm) w;
            // Every rule is validated; each failing rule sends the same error text to the
            // listener.
            if (!rule.validate())
            {
                result = false;
                setErrorMessage(myConstants.dataModificationValidationError());
            }
        }
     
        if (!result)
        {
            // A single message is added however many rules fail.
            validationMessages.add(myConstants.dataModificationValidationError());
        }
        
        return result;
    }
    
    /**
     * Get validation messages -- must be called after a call to validate
     * @return
     */
    @Override
    public List<String> getValidationMessages()
    {
        return validationMessages;
    }

    private Widget buildButtons()
    {
        HorizontalPanel container = new HorizontalPanel();
        container.add(buildReorderButton());
        container.add(createButton(myConstants.createRuleButtonLabel()));
        // Unboxing is safe here because allowCustomRules is set before buildUi runs.
        if (allowCustomRules)
        {
            container.add(addCustomButton());
        }
        container.setStyleName("cms_button_container");
        return container;
    }
    
    private Button buildReorderButton()
    {
        // Reset whenever the buttons are built, so the panel always starts with reordering off.
        reorderEnabled = false;
        reorderButton = new Button("", new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Toggles the mode, swaps the button icon and pushes the new state to every
                // existing rule; rules created later get the current state when they are built.
                reorderEnabled = !reorderEnabled;
                if (reorderEnabled)
                {
                    reorderButton.removeStyleName("gwt-Button");
                    reorderButton.addStyleName("ebBtn");
                    reorderButton.removeStyleName("reorder_button_icon");
                    reorderButton.addStyleName("stop_button_icon");
                }
                else
                {
                    reorderButton.removeStyleName("gwt-Button");
                    reorderButton.addStyleName("ebBtn");
                    reorderButton.removeStyleName("stop_button_icon");
                    reorderButton.addStyleName("reorder_button_icon");
                }
                
                for (Widget w : rulesContainer)
                {
                    INormalizationRuleForm rule = (INormalizationRuleForm) w;
                    rule.enableReorder(reorderEnabled);
                }
                
            }

            
        });
        reorderButton.removeStyleName("gwt-Button");
        reorderButton.addStyleName("ebBtn");
        reorderButton.addStyleName("reorder_button_icon");
        return reorderButton;
    }

    
    private Button createButton(String buttonName)
    {
        Button button =  new Button(buttonName, new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // The new rule goes last, with index equal to the current count.
                NormalizationRule panel = new NormalizationRule(rulesContainer.getWidgetCount(), reorderEnabled, sourceIsMso);
                panel.addDeleteHandler(buildRuleDelHander());
                panel.addReorderHandler(buildReorderHandler());
                rulesContainer.add(panel);                
            }           
        });
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("ebBtn_color_green");
        button.addStyleName("create_button_icon");
        return button;
    }
    
    
    private Button addCustomButton()
    {

        String buttonName = myConstants.addCustomRule();
        Button button = new Button(buttonName, new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Custom rules take no sourceIsMso flag.
                CustomNormalizationRule vrule = new CustomNormalizationRule(rulesContainer.getWidgetCount(), reorderEnabled);
                vrule.addDeleteHandler(buildRuleDelHander());
                vrule.addReorderHandler(buildReorderHandler());
                rulesContainer.add(vrule);                            
            }
        });
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("addgreen_button_icon");
        return button;
    }
    
    private RuleReorderHandler buildReorderHandler()
    {
        return new RuleReorderHandler()
        {
            @Override
            public void reorder(RuleReorderEvent event)
            {
                INormalizationRuleForm rule = event.getRule();
                int newPos = event.getNewIndex();
                
                // Entering the rule's own position changes nothing.
                if (newPos == rule.getIndex())
                {
                    return;
                }
                
                // Out-of-range positions are clamped; with five rules, typing 9 gives newPos 8,
                // which becomes 4, and typing 0 gives -1, which becomes 0.
                if (newPos < 0)
                {
                    newPos = 0;
                }
                else if (newPos > rulesContainer.getWidgetCount() -1)
                {
                    newPos = rulesContainer.getWidgetCount()-1;
                }
                
                int containerPos = newPos;

                //we are "swapping" with the next pred
                if (newPos > rule.getIndex())
                {
                    // GWT's insert removes a widget already in the panel and lowers a later target
                    // by one, so a downward move adds one to land on newPos; moving index 1 to 3
                    // inserts before 4 and the widget ends at 3.
                    containerPos++;
                }
                
                // Inserting the widget that is already in the container moves it, so no separate
                // remove is needed.
                rulesContainer.insert((Widget) rule, containerPos);
                //reset all the indexes
                for (int i = (rule.getIndex() < newPos) ? rule.getIndex() : newPos; i < rulesContainer.getWidgetCount(); i++)
                {
                     ((INormalizationRuleForm) rulesContainer.getWidget(i)).setCurrentIndex(i);
                }
            }

        };
    }


    public boolean isReorderEnabled()
    {
        return reorderEnabled;
    }
    
    @Override
    public void registerMessageListener(IMessageListener messageListener)
    {
        // Only one listener is kept; a later call replaces it.
        this.messageListener = messageListener;        
    }
    
    
    protected void setErrorMessage(String errorMessage)
    {
        if (this.messageListener != null)
        {
            messageListener.setErrorMessage(errorMessage);
        }
    }
    
    protected void resetMessagePanel()
    {
        if (this.messageListener != null)
        {
            messageListener.reset();
        }
    }


    

}
