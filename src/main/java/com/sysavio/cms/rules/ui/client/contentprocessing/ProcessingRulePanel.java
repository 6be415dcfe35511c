/*
 * Shows a drop-down of workflow templates for one content processing rule and turns the chosen
 * template into the rule's single action. The template list and the blank action come from static
 * fields that every instance shares. These must be filled through the setters before an instance
 * is built, because the constructor reads the template list. A template name saved on the loaded
 * rule is selected when found; otherwise a blank entry is selected and an error is shown.
 */
package com.sysavio.cms.rules.ui.client.contentprocessing;

import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation through Validatable fails until a real template is selected.
 */
public class ProcessingRulePanel extends VerticalContainer implements Validatable {
    
    I18nRulesConstants myConstants = new I18nRulesConstants();
    I18nRulesMessages ruleMessages = new I18nRulesMessages();
    
    private ListBoxWidget<UiWorkflowTemplate> templates = new ListBoxWidget<UiWorkflowTemplate>();
    
    private UiRule rule;
    
    private MessageContainer messageContainer = new MessageContainer();
    
    /**
     * Static cache filled once per page by the owning rule set panel and shared by every instance.
     */
    private static List<UiWorkflowTemplate> availableTemplates;
    
    /**
     * Holds the template name read from the loaded rule, or stays empty for a new rule;
     * getValidationMessages checks it again.
     */
    private String templateName = "";
    
    private static UIAction blankAction;
    
    List<String> validationMessages = new ArrayList<String>();
    
    
    public ProcessingRulePanel (List<UiRule> rules){
        
        if (rules != null && rules.size() == 1) {
            // Only a list of exactly one rule is loaded; otherwise the panel starts with nothing
            // selected and getRules creates a rule without an id.
            rule = rules.get(0);
        }
        
        putUiTogether();
    }

    private void putUiTogether() {
        // The list box is created again here, so the field initializer's instance is never shown.
        templates = new ListBoxWidget<UiWorkflowTemplate>();
        
        for (UiWorkflowTemplate template : availableTemplates) {
            templates.addItem(template.getTemplateName(), template);
        }
        
        
        if (rule != null && rule.getActions().size() == 1) {
            
            UIAction action = rule.getActions().get(0);
            
            if (action.containsParam(ActionParams.TEMPLATENAME)) {
             
                UIActionParam param = action.getParam(ActionParams.TEMPLATENAME);
                
                templateName = param.getValue();
                
                if (!isTemplateFound(templateName)) {
                    
                    // Example: a rule saved with a template name that is no longer listed gets an
                    // empty entry with a null value at index 0. That entry is selected, so
                    // validate fails until the user chooses a real template.
                    templates.insertItem("", null, 0);
                    templates.setSelectedIndex(0);
                    
                    messageContainer.addErrorMessage(ruleMessages.templateNotFound(templateName), true);
                }
            }
        }
        
        add(messageContainer);
        add(templates);
    }
        

    /**
     * Returns false at once for a null or empty name. Otherwise it selects the first template
     * whose name matches exactly, so calling it also changes the list box selection.
     */
    private boolean isTemplateFound(String templateName) {
        
        boolean foundTemplate = false;
        
        if (templateName == null || templateName.isEmpty()) {
            return false;
        } 
        
        for (UiWorkflowTemplate template : availableTemplates) {
            
            if (template.getTemplateName().equals(templateName)) {
                templates.setSelectedItem(template);
                foundTemplate = true;
                break;
            }
            
        }
        
        return foundTemplate;
   }
    
    /**
     * Always returns a one-element list holding a new standard rule. The loaded rule's id is
     * carried over when there was one.
     */
    public List<UiRule> getRules() {
        List<UiRule> result = new ArrayList<UiRule>();
        UiRule newRule = new UiStandardRule();
        newRule.setActions(getActions());
        
        if (rule != null) {
            newRule.setId(rule.getId());
        }
        
        result.add(newRule);
        return result;
    }
    
    private List<UIAction> getActions() {
        List<UIAction> result = new ArrayList<UIAction>();
        // Each call clones the cached blank action, so the shared cached action is not changed.
        // The selected item must be non-null, which validate checks first.
        UIAction action = blankAction.clone();
        
        if (action.containsParam(ActionParams.TEMPLATENAME)) {
            
            UIActionParam param = action.getParam(ActionParams.TEMPLATENAME);
            param.setValue(templates.getSelectedItem().getTemplateName());
        }        
        result.add(action);
        return result;    	
    }
    
    public static void setCachedAvailableTemplates(List<UiWorkflowTemplate> availableTemplates) {
    	ProcessingRulePanel.availableTemplates = availableTemplates;
    }
    
    public static void setCachedBlankAction(UIAction blankAction) {
        ProcessingRulePanel.blankAction = blankAction;
    }
    
    /**
     * True only when both the blank action and the template list have been cached.
     */
    public static boolean cachedLoaded() {       
        if (blankAction != null && availableTemplates != null) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean validate()
    {    
        validationMessages.clear();
        // A null selection covers both an empty list and the blank placeholder entry inserted for
        // a missing template.
        if (templates.getSelectedItem() == null) {
            validationMessages.add(myConstants.selectTemplate());
            messageContainer.addErrorMessage(myConstants.selectTemplate(), true);
            return false;
        }
        return true;
    }


    @Override
    public List<String> getValidationMessages()
    {
        // When a non-empty stored template name is not in the list, the messages are replaced with
        // the not-found message. When it is found, the stored template is selected again as a side
        // effect.
        if (templateName != null && !templateName.isEmpty() && !isTemplateFound(templateName)) {
            // The messages from validate are discarded here and replaced by a single not-found
            // message.
            validationMessages.clear();
            validationMessages.add(ruleMessages.templateNotFound(templateName));
        }
         return validationMessages;
    }
    
}
