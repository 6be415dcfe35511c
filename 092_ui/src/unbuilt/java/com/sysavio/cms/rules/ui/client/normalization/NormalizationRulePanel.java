/*
 * A GWT panel that shows an editable list of normalization rule widgets and returns the rules they
 * hold. The constructor first learns whether custom rules are offered by asking the remote rules
 * service, unless an earlier panel already stored the answer in the shared static flag. Only after
 * that answer, or a failure, does buildUi add the warning area, the rule container, the button row
 * and one widget per incoming rule. This panel gives each rule widget a delete handler and a
 * reorder handler, and these keep each widget's stored index equal to its position in the
 * container. getRules and validate walk that container in order.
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
import com.sysavio.cms.rules.ui.client.RulesConstants;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NormalizationRulePanel extends VerticalPanel implements Validatable {

	private RulesConstants myConstants = (RulesConstants) GWT.create(RulesConstants.class);

    
    //TODO: Reevaluate if there are warnings associated with this panel eventually .. 
    private VerticalPanel warningMessages = new VerticalPanel();
    /**
     * Holds only rule widgets, each cast to INormalizationRuleForm elsewhere. A widget's position
     * here is the index that the widget stores.
     */
    private VerticalPanel rulesContainer = new VerticalPanel();
    
    /**
     * Passed to every new rule widget so that it starts in the current mode. buildReorderButton
     * resets it to false.
     */
    private boolean reorderEnabled;
    private Button reorderButton;

    /**
     * Static and shared by all panels: null means the service has not been asked yet. Once set,
     * later panels skip the remote call.
     */
    private static Boolean allowCustomRules;

    protected final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);
    
    /**
     * Passed only to standard rule widgets; custom rule widgets never receive it.
     */
    private boolean sourceIsMso;
    
    public NormalizationRulePanel(final List<UiRule> rules, boolean sourceIsMso) {
        this.sourceIsMso = sourceIsMso;

        // When the remote call is made, buildUi runs only in its callback. Until then the
        // container is empty, so getRules returns an empty list and validate returns true.
        if(allowCustomRules==null) {
            try {
                rulesService.customRulesExist(Packages.NORMALIZATION.toString(),
                        new NeptuneAsyncCallback<Boolean>() {

                            @Override
                            public void onNeptuneFailure(Throwable caught) {
                                // A failed lookup hides the custom-rule button but still builds
                                // the panel, so the standard rules are shown.
                                allowCustomRules=false;
                                buildUi(rules);
                            }

                            @Override
                            public void onNeptuneSuccess(Boolean result) {
                                allowCustomRules=result;
                                buildUi(rules);    
                            }
                        });
            } catch (NeptuneException e) {
                // Handles a synchronous failure of the service call the same way as a failed
                // callback.
                allowCustomRules=false;
                buildUi(rules);
            }
        } else {
            buildUi(rules);
        }
    }

    public List<UiRule> getRules(){
        return getRules(false);
    }
    
    /**
     * The isCopy flag is handed to each form's getRule. Results follow container order, and forms
     * that return null are skipped, so the list can be shorter than the widget count.
     */
    public List<UiRule> getRules(boolean isCopy){
    	List<UiRule> result = new ArrayList<UiRule>();
    	for(Iterator<Widget> it = rulesContainer.iterator(); it.hasNext();){
    		INormalizationRuleForm rule = (INormalizationRuleForm) it.next();
    		UiRule newRule = rule.getRule(isCopy);
    		// The rule getter may return null
    	    if(newRule!=null){
    	      result.add(newRule);
    	    }
    	}
    	return result;
    }

    // =======================================================================
    // UI Section
    // =======================================================================
    private void buildUi(List<UiRule> uirules) {
        //Build the warning panel        
        add(warningMessages);

        // Build the rules panel
        add(rulesContainer);
        
        // Build the buttons necessary to create new rules
        add(buildButtons());
        
        // Each widget's index is the widget count before it is added, so the first rule gets 0.
        // reorderEnabled is always false here, because buildButtons has just reset it. Rules of
        // any other type get no widget, so getRules will not return them.
        for(UiRule rule : uirules) {
            if(rule instanceof UiStandardRule) {
                NormalizationRule widgRule = new NormalizationRule(
                        (UiStandardRule)rule, rulesContainer.getWidgetCount(), reorderEnabled, this.sourceIsMso);
                widgRule.addDeleteHandler(buildRuleDelHander());
                widgRule.addReorderHandler(buildReorderHandler());
                rulesContainer.add(widgRule);
            } else if (rule instanceof UiCustomRule) {
                CustomNormalizationRule widgRule = new CustomNormalizationRule(
                            (UiCustomRule) rule, rulesContainer.getWidgetCount(),reorderEnabled);                
                    widgRule.addDeleteHandler(buildRuleDelHander());        
                    widgRule.addReorderHandler(buildReorderHandler());
                    rulesContainer.add(widgRule);                
            }            
        }        
    }
    
    private RuleDeleteHandler buildRuleDelHander(){
    	return new RuleDeleteHandler(){
    		
    		public void ruleDeleted(RuleDeleteEvent event){
    			// The index is read before removal. Example: with widgets 0 to 4, deleting index 1
    			// leaves four widgets, and the ones that stored 2, 3 and 4 are renumbered 1, 2 and
    			// 3.
    			INormalizationRuleForm rule = (INormalizationRuleForm) event.getRule();
    			int ruleIndex = rule.getIndex();
    			rulesContainer.remove((Widget)rule);
    			// Update all remaining count-indices effected by removing a rule
    			if(ruleIndex < rulesContainer.getWidgetCount()){
    				for(int i=ruleIndex;i<rulesContainer.getWidgetCount();i++){
    					INormalizationRuleForm currRule = (INormalizationRuleForm) rulesContainer.getWidget(i);
    					currRule.setCurrentIndex(i);
    				}	
    			}    			
    		}
    	};
    }

    /**
     * Keeps looping after a failure, so every form's validate is called rather than stopping at
     * the first invalid one.
     */
    public boolean validate() {
       boolean result = true;
       for(Iterator<Widget> it = rulesContainer.iterator(); it.hasNext();){
          INormalizationRuleForm rule = (INormalizationRuleForm) it.next();
          if(!rule.validate())
        	  result=false;
       }
       return result;
     }
    
    private Widget buildButtons(){
    	 HorizontalPanel container = new HorizontalPanel();    	 
    	 container.add(buildReorderButton());
    	 container.add(createButton(myConstants.createRuleButtonLabel()));
    	 // Unboxes the static flag, which is always set before buildUi runs on every constructor
    	 // path.
    	 if(allowCustomRules) {
    	     container.add(addCustomButton());
    	 }
    	 container.setStyleName("cms_button_container");
    	 return container;
     }
   
    private Button buildReorderButton(){
        reorderEnabled = false;
        // Each click flips the mode, swaps the icon style and pushes the new mode to every rule
        // widget now in the container.
        reorderButton = new Button("",new ClickHandler(){

            public void onClick(ClickEvent event) {
                reorderEnabled=!reorderEnabled;
                
                if(reorderEnabled){
                       myConstants.disableReorder();
                   } else {
                       myConstants.enableReorder();
                   }

                // Change button icon
               
                if(reorderEnabled){
                    // The gwt-Button style is removed again on each click. The icon classes are
                    // swapped so the button shows stop while reordering is on and reorder while it
                    // is off.
                    reorderButton.removeStyleName("gwt-Button");
                    reorderButton.addStyleName("ebBtn");
                    
                    reorderButton.removeStyleName("reorder_button_icon");
                    reorderButton.addStyleName("stop_button_icon");
                   
                }else{
                    reorderButton.removeStyleName("gwt-Button");
                    reorderButton.addStyleName("ebBtn");

                    reorderButton.removeStyleName("stop_button_icon");
                    reorderButton.addStyleName("reorder_button_icon");
                    }
                for(Iterator<Widget> it = rulesContainer.iterator(); it.hasNext();){
                    INormalizationRuleForm rule = (INormalizationRuleForm) it.next();
                    rule.enableReorder(reorderEnabled);
                }
            }
        });
        
        reorderButton.removeStyleName("gwt-Button");
        reorderButton.addStyleName("ebBtn");
        reorderButton.addStyleName("reorder_button_icon");

        return reorderButton;
    }

     private Button createButton(String buttonName){
         Button button =  new Button(buttonName, new ClickHandler(){
             public void onClick(ClickEvent event) {
            	// Appends a blank standard rule at the end, using the current widget count as its
            	// index and the panel's current reorder mode.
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

     private Button addCustomButton() {
         String buttonName = myConstants.addCustomRule();
         
         Button button =  new Button(buttonName, new ClickHandler(){
             public void onClick(ClickEvent event) {

                 // Appends a blank custom rule at the end. Unlike standard rules, it gets no
                 // sourceIsMso flag.
                 CustomNormalizationRule vrule = new CustomNormalizationRule(
                         rulesContainer.getWidgetCount(),reorderEnabled);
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
     
    
    private RuleReorderHandler buildReorderHandler(){
       return new RuleReorderHandler(){
            public void reorder(RuleReorderEvent event){
            	INormalizationRuleForm rule = event.getRule();
                int newPos = event.getNewIndex();
                
                // Nothing moves when the requested index equals the current one.
                if(newPos == rule.getIndex()){
                    return;
                }
                // Clamps the target to the range 0 to count-1, so a request past either end moves
                // the rule to the first or last position.
                if(newPos < 0){
                    newPos = 0;
                }
                else if(newPos > rulesContainer.getWidgetCount()-1){
                    newPos = rulesContainer.getWidgetCount()-1;
                }
                
                // We need to add the position one further down the container if we reorder from the top down
                int containerPos = newPos;
                // Example: with five widgets, moving the rule at 1 to 3 inserts before position 4.
                // Taking the widget out of slot 1 shifts the rest up one, so it lands at 3.
                if(newPos>rule.getIndex()){
                     containerPos +=1; 	
                }
                rulesContainer.insert((Widget)rule, containerPos);
                
                // Update all effected count-indices
                if(rule.getIndex()<newPos)
                   for(int i=rule.getIndex();i<rulesContainer.getWidgetCount();i++){
                      ((INormalizationRuleForm)rulesContainer.getWidget(i)).setCurrentIndex(i);                      
                   }
                else for(int i=newPos;i<rulesContainer.getWidgetCount();i++){
                	  ((INormalizationRuleForm)rulesContainer.getWidget(i)).setCurrentIndex(i);                      
                    }
           }
       };
    }
    
    /**
     * Reports the mode that is given to rule widgets created from now on.
     */
    public boolean isReorderEnabled(){
    	return reorderEnabled;
    }
}
