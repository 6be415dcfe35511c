/*
 * Builds a form for a site's normalization rules: a header, a list box of rule sets with a preview
 * button, and an enhance checkbox that only users in the MetadataEnhancement_Enhance role get.
 * refresh records the site id and refills the list. A click then sends the site id, the selected
 * rule set id and its display text, plus the checkbox state, to the controller given through
 * setController. Clicks do nothing until a controller is set.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class SiteTitleFormPanel extends SimplePanel
{
    private static final String  CRITERIA_PANEL_STYLE = "criteria-panel";

    private IRulesPreviewController controller = null;

    /**
     * Stays 0 until refresh is called, and the click handler sends whatever value is current.
     */
    private int siteId;
    
    private I18nRulesPreviewMessages messages = new I18nRulesPreviewMessages("content");

    private ListBox lbRules;
    /**
     * Left null when the user lacks the role, and the click handler reads null as enhance off.
     */
    private CheckBox cbEnhance = null;
    
    
    private VerticalPanel rulesPanel = new VerticalPanel();
    private VerticalPanel normalizationPanel = new VerticalPanel();
    
    
    
    public SiteTitleFormPanel()
    {
        TextBoxWidget normalizationRulesHeader = new TextBoxWidget(messages.siteRules());
        SimpleContainer normalizationRulesHeaderContainer = new SimpleContainer();
        normalizationRulesHeaderContainer.setStyleName("rule-order-pos");
        normalizationRulesHeader.setStyleName("rule-order-noneditable-header");

        FlexTable table = new FlexTable();
        table.setCellSpacing( 10 );
        
        lbRules = new ListBox();

        table.setWidget(0, 0, new Label(messages.siteNormRules()));
        table.setWidget(0, 1, lbRules);
        

        Button btnRulePreview = new Button(messages.preview(), new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                if(SiteTitleFormPanel.this.controller == null)
                    return;
                
                // The option's text becomes the preview header and its value the rule set id. The
                // "all active rules" option parses to -1, and a value that is not numeric text
                // makes Integer.valueOf throw NumberFormatException.
                String displayName = lbRules.getItemText(lbRules.getSelectedIndex());
                String strRuleId = lbRules.getValue(lbRules.getSelectedIndex());
                
                Integer ruleSetId = Integer.valueOf(strRuleId);
                
                boolean enhance = (cbEnhance == null)? false : cbEnhance.getValue();
                
                SiteTitleFormPanel.this.controller.previewSiteRule(SiteTitleFormPanel.this.siteId, ruleSetId, displayName, enhance );
            }
        });      
        // Drops the default GWT button class so only the ebBtn and preview icon classes style the
        // button.
        btnRulePreview.removeStyleName("gwt-Button");
        btnRulePreview.addStyleName("ebBtn");
        btnRulePreview.addStyleName("preview_button_icon");
        table.setWidget(0, 2, btnRulePreview);
        
        NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
         
        // only render metadata enhancement checkbox if user has metadata enhancement enhance permission 
        boolean hasMetadataEnhancementPermission = security.isUserInRole("MetadataEnhancement_Enhance");
        if ( hasMetadataEnhancementPermission )
        {
            cbEnhance = new CheckBox();
            cbEnhance.setValue(false);
            
            // The checkbox goes in row 2, so row 1 of the table stays empty.
            table.setWidget(2, 0, new Label(messages.enhanceOnPreview()));
            table.setWidget(2, 1, cbEnhance);
        }
  
        normalizationRulesHeaderContainer.add(normalizationRulesHeader);
        
        normalizationPanel.add(normalizationRulesHeaderContainer);
        normalizationPanel.add(table);
        normalizationPanel.setStyleName(CRITERIA_PANEL_STYLE);
        
        rulesPanel.add(normalizationPanel);
   
        add(rulesPanel);
    }

    public void setController(IRulesPreviewController controller)
    {
        this.controller = controller;
    }
    
    /**
     * Replaces every list entry: first an "all active rules" option with value "-1", then one
     * option per rule in the order of data.rules. Both data and data.rules must be non-null,
     * because both are dereferenced.
     */
    public void refresh ( RulePreviewInitData data )
    {
        this.siteId = data.siteId;
        lbRules.clear();
        lbRules.addItem(messages.allActiveRules(), "-1");
          
        
        for(NameValuePair nvp: data.rules){
            lbRules.addItem(nvp.getName(), nvp.getValue());
        }         
    }
}
