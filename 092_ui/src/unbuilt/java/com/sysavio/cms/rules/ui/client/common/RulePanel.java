/*
 * Abstract base for rule set editor panels. setRule stores a rule set, resets four load flags and
 * calls load, which rebuilds the header and sends four asynchronous requests in parallel: field
 * specification, contract data, content classes and enhancement profiles. Each success callback
 * writes its data into shared static holders such as TreeCreator, sets its flag and calls
 * checkLoaded. Only when all four flags are true does checkLoaded clear two selector caches and
 * call the subclass's createPanel. Messages go through an optional registered listener, and
 * helpers build styled buttons, copy names and site selections and check rules for license
 * references.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfilesList;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.LicensingDataProviderResults;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProvider;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProviderAsync;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProviderAsync;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.normalization.ActionDataTypeSpecificFieldSelector;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationActionFieldSelector;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Iterator;
import java.util.List;

/**
 * Base class which handles common functionality for all rule set viewers.  This should not be instantiated
 * directly.  Rather, the LicAssignmentRuleSetPanel, NormalizationRuleSetPanel, etc should be used.
 *
 */
public abstract class RulePanel
extends VerticalContainer
implements IMessageEmitter {
    /**
     * GWT.create supplies the constant and message implementations and the asynchronous RPC
     * proxies used below; each panel instance creates its own.
     */
    protected RulesConstants myConstants = (RulesConstants) GWT
            .create(RulesConstants.class);
    protected RulesMessages ruleMessages = (RulesMessages) GWT
            .create(RulesMessages.class);
    protected final UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT
            .create(UiRulesService.class);
    private final IContentClassProviderAsync contentClassProvider = (IContentClassProviderAsync) GWT
            .create(IContentClassProvider.class);
    private final UiEnhancementRulesDataProviderAsync enhancementDataProvider = (UiEnhancementRulesDataProviderAsync) GWT
            .create(UiEnhancementRulesDataProvider.class);

    /**
     * Rule set being shown, set by setRule and read later (for example by the default cancel
     * handler), so it must be set before that handler runs.
     */
    protected UIRuleSet ruleSet;

    protected HeaderPanel   headerPanel = new HeaderPanel("");
    protected MessageContainer  messageContainer = new MessageContainer();

    /**
     * One flag per asynchronous request in load; checkLoaded builds the panel only when all four
     * are true, and loadedFlagReset sets them back to false.
     */
    private boolean loadedContract = false;
    private boolean loadedSpec = false;
    private boolean loadedFieldOptions = false;
    protected boolean loadedEnhancementOptions = false;
    /**
     * Copy mode flag exposed through isCopy and setCopy; nothing in this class reads it.
     */
    protected boolean isCopy = false;

    /**
     * Set by registerMessageListener; while it is null, every show and reset method below does
     * nothing.
     */
    protected IMessageListener messageListener;

    /*
     * The panel object is an empty panel, providing a place for the specific
     * package type's panel to insert itself.
     */
    public RulePanel() {
        setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        setStylePrimaryName("rules-RulePanel");
    }

    /**
     * The flags are reset before load so that the panel is built only after the four requests of
     * this load succeed, not from flags left true by an earlier one.
     */
    public void setRule(UIRuleSet rule) {
        this.ruleSet = rule;
        loadedFlagReset();
        load();
    }

    @Override
    public void registerMessageListener(IMessageListener listener) {
        this.messageListener = listener;
    }
      
    public void showInfoMessage(String infoMsg) {
       if(messageListener != null) {
           messageListener.setInfoMessage(infoMsg);
       }
    }
    
    public void showErrorMessage(String errorMessage) {
        if(messageListener != null) {
            messageListener.setErrorMessage(errorMessage);
        }
    }

    public void showErrorHTML(String errorHTML) {
        if(messageListener != null) {
            messageListener.setErrorHTML(errorHTML);
        }
    }    
    
    /**
     * Warnings are shown through the same listener call as errors.
     */
    public void showWarningMessage(String warningMessage) {
              showErrorMessage(warningMessage);
    }

    public void resetMessagePanel() {
        if(messageListener != null) {
            messageListener.reset();
        }
    }

    /**
     * Nothing is shown when getHTML returns null, which happens for a null or empty list.
     */
    public void showErrorMessages(List<String> messages) {
        String error = getHTML(messages);

        if(error != null && ! error.isEmpty()) {
            showErrorHTML(error);
        }
    }

    /**
     * Returns null for a null or empty list, otherwise each message followed by a line break tag,
     * so a list of a and b gives a<br>b<br>.
     */
    protected String getHTML(List<String> messages) {
        String html = null;
        if (messages != null && messages.size() > 0) {
            html = "";
            for (String message : messages)
                html += message + "<br>";
        }
        return html;
    }

    /*
     * This will make several asynch calls to get the field specification (metadata) so that
     * the field options can be setup.  Attached handlers will create the package specific
     * panel once the data has been loaded successfully.
     */
    protected void load() {
        // Clearing the container removes any panel built by an earlier load, and the header is
        // added back at the top before the requests are sent.
        clear();
        add(headerPanel);

        IMdmFieldProviderAsync specManagerService = (IMdmFieldProviderAsync) GWT
                .create(IMdmFieldProvider.class);
        // Sends the cached specification date; the shared specification is replaced only when
        // requiresUpdate is true, but the flag is set on every success.
        specManagerService.getFields(TreeCreator.getSpecLastUpdateDate(),new NeptuneAsyncCallback<FieldProviderResults>() {
            public void onNeptuneFailure(Throwable caught) {
                showErrorMessage("Error loading metadata specification.");
            }
            
            @Override
            public void onNeptuneSuccess(FieldProviderResults result) {
                if ( result.requiresUpdate() )
                    TreeCreator.setSpec(result);
                loadedSpec = true;

                checkLoaded();
            }
        });

        // Sends the cached contract date; the contract tree and its date are replaced only when
        // needsUpdate is true.
        UiLicenseDataProviderAsync licFetcher = (UiLicenseDataProviderAsync) GWT.create(UiLicenseDataProvider.class);
        licFetcher.getContractField(TreeCreator.getContractLastUpdateDate(), new NeptuneAsyncCallback<LicensingDataProviderResults>() {
            public void onNeptuneFailure(Throwable caught) {
                showErrorMessage("Error loading Licensing Information.");
            }

            @Override
            public void onNeptuneSuccess(LicensingDataProviderResults result) {
                if (result.needsUpdate())
                    TreeCreator.setContractData(result.getTree(), result.getLastUpdateDate());

                loadedContract = true;
                checkLoaded();
            }

        });


        // Content class data carries no date and is written to both shared holders on every
        // success.
        contentClassProvider.getContentClassInfo(new NeptuneAsyncCallback<ContentClassInfo>() {

            public void onNeptuneFailure(Throwable caught) {
                showErrorMessage("Error loading Content Classes.");
            }

            @Override
            public void onNeptuneSuccess(ContentClassInfo result) {
                PMMFieldProvider.setContentClasses(result.getContentClasses());
                AssetFieldTreeObject.setFieldOptions(result.getContentClassOptions());
                loadedFieldOptions = true;

                checkLoaded();
            }
        });

        // Sends the cached enhancement date; subscription profiles are replaced only when the
        // result reports isRefreshed.
        enhancementDataProvider.getSubscritionProvides(TreeCreator.getMeLastUpdateDate(), new NeptuneAsyncCallback<UiSubscriptionProfilesList>() {
            public void onNeptuneFailure(Throwable caught) {
                showErrorMessage("Error metadata enhancement fields.");
            }

            @Override
            public void onNeptuneSuccess(UiSubscriptionProfilesList result) {
               
                if (result.isRefreshed())
                    TreeCreator.setSubscriptionProfiles(result.getUiSubscriptionProfiles(), result.getLastUpdatedDate());
                loadedEnhancementOptions = true;

                checkLoaded();
            }

        });

    }

    /**
     * Called from each success callback; because the four responses can arrive in any order,
     * whichever arrives last triggers the build. A failed request leaves its flag false, so
     * createPanel is not called for that load.
     */
    private void checkLoaded() {
        if ( loadedSpec && loadedContract && loadedFieldOptions && loadedEnhancementOptions) {
            // The selector caches are cleared only after all shared field data has been updated,
            // and just before the subclass builds its panel.
            NormalizationActionFieldSelector.clearCache();
            ActionDataTypeSpecificFieldSelector.clearCache();
            createPanel();
        }
    }

    public void setHeaderLabel(String headerString){
        this.headerPanel.setLabel(headerString);
        this.headerPanel.getLabel().setStyleName("rules-header-style");
    }

    /**
     * The handler reads ruleSet when clicked, not when created, so it uses the rule set current at
     * click time and goes to the listing for its package id.
     */
    protected ClickHandler getDefaultCancelHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                RulesComponent.getInstance()
                .setRuleListingAnchor(ruleSet.getPackageId());
            }
        };
    }

    protected ClickHandler getDefaultSaveHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

            }
        };
    }

    /*
     * Called once all the data is loaded to create the package specific panel.
     */
    protected abstract void createPanel();
    
    /**
     * Clears earlier messages first, then builds one HTML line per job association issue from
     * ruleSiteAssocErr, with site and job names escaped; an empty issue list leaves the message
     * area cleared.
     */
    protected void handleSiteJobAssoc(UiRuleSetsAssocWJobExpception caught) {
        UiRuleSetsAssocWJobExpception e = caught;
        List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = e.getIssues();
        resetMessagePanel();
        
        if(issues.size() > 0) {
            String errorHTML ="";
            for(UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue: issues) {
                String siteName = escapeHtml(issue.getSiteName());
                String jobNames = escapeHtml(issue.getJobNames());
                errorHTML += ruleMessages.ruleSiteAssocErr(siteName, jobNames);
                errorHTML += "<br>";
            }
            
            showErrorHTML(errorHTML);
        }
    }

    /**
     * A null value is returned as null rather than escaped.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : SafeHtmlUtils.htmlEscape(text);
    }
    
    /**
     * Only rules whose type is STANDARD_RULE are cast and checked, and other rule types are
     * skipped. The first one whose filter tree or actions reference a license makes the whole list
     * fail.
     */
    protected boolean failsContractValidate(List<UiRule> rules) {
        for ( UiRule rule : rules ) {
            if ( rule.getRuleType().equals(UiRuleType.STANDARD_RULE) ) {
                UiStandardRule sr = (UiStandardRule)rule;
                IUITitleFilterNode node = sr.getUiTitleFilterNode();

                // The || stops at the filter tree, so actions are examined only when the filter
                // has no license reference.
                boolean fails = (contractValidateHelper(node) || contractValidateHelper(sr.getActions()));
                if ( fails )
                    return true;
            }
        }
        return false;
    }

    /**
     * Each button swaps the default GWT button style for ebBtn; save and copy also add a green
     * color and an icon class.
     */
    protected ButtonWidget createCancelButton() {
        ButtonWidget cancelButton = new ButtonWidget(myConstants.cancel());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        return cancelButton;
    }
    
    protected ButtonWidget createSaveButton() {
        ButtonWidget saveButton = new ButtonWidget(myConstants.save());
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        return saveButton;
    }
    
    protected ButtonWidget createCopyButton() {
        ButtonWidget btnCopy = new ButtonWidget(myConstants.copy());
        btnCopy.removeStyleName("gwt-Button");
        btnCopy.addStyleName("ebBtn");
        btnCopy.addStyleName("ebBtn_color_green");
        btnCopy.addStyleName("copy_button_icon");
        return btnCopy;
    }

    /**
     * Walks the filter tree depth first. A list node fails as soon as any child fails, a value
     * node fails when its field type is LICENSE, and a right hand side field node fails when
     * either side is LICENSE. Any other node, including null, passes.
     */
    private boolean contractValidateHelper(IUITitleFilterNode node) {
        if ( node instanceof UITitleFilterListNode ) {
            UITitleFilterListNode list = (UITitleFilterListNode)node;
            for ( IUITitleFilterNode child : list.getList() ) {
                boolean fails = contractValidateHelper(child);
                if ( fails )
                    return true;
            }
        } else if ( node instanceof UITitleFilterValueNode ) {
            UITitleFilterValueNode value = (UITitleFilterValueNode)node;
            return (value.getFieldType().equals(UIFieldType.LICENSE));
        } else if ( node instanceof UITitleFilterRHSFieldNode ) {
            UITitleFilterRHSFieldNode rhsFieldNode = (UITitleFilterRHSFieldNode)node;
            if ( rhsFieldNode.getFieldType().equals(UIFieldType.LICENSE)
                    || rhsFieldNode.getFieldTypeRhs().equals(UIFieldType.LICENSE)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * An action fails when its section type parameter on either side is present with the text
     * value LICENSE; a missing parameter counts as no match.
     */
    private boolean contractValidateHelper(List<UIAction> actions) {
    	
    	for(UIAction uiAction : actions) {
    		UIActionParam assetTypeLhs = uiAction.getParam(ActionParams.SECTIONTYPE);
    		UIActionParam assetTypeRhs = uiAction.getParam(ActionParams.SECTIONTYPERHS);
    		
    		if((assetTypeLhs != null && assetTypeLhs.getValue().equals("LICENSE")) 
    				|| (assetTypeRhs != null && assetTypeRhs.getValue().equals("LICENSE"))) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    /**
     * Clears all four load flags, so checkLoaded waits for a full new round of responses.
     */
    protected void loadedFlagReset() {
        loadedContract = false;
        loadedSpec = false;
        loadedFieldOptions = false;
        loadedEnhancementOptions = false;
    }

    /**
     * Marks each site of the rule set as selected exactly when currentSelected contains it (using
     * the sites' equals) and returns the list from ruleSet.getSites() with those flags changed.
     * Sites present only in currentSelected are not added.
     */
    protected List<UISite> copyCurrentUISites (UIRuleSet ruleSet, List<UISite> currentSelected) {
        List<UISite> oldSites = ruleSet.getSites();
        for(UISite oldSite: oldSites) {
            if(currentSelected.contains(oldSite)) {
                oldSite.setSelected(true);
            } else {
                oldSite.setSelected(false);
            }
        }
        return oldSites;
    }

    /**
     * Names of 245 characters or more are cut to their first 244 and given an ellipsis before the
     * suffix, so a 300 character name becomes 244 + 3 + 7 = 254 characters, while a 100 character
     * name becomes 107; null is returned as null.
     */
    protected String updateRuleCopyName(String oldName) {
        if(oldName != null) { 
            if(oldName.length() >= 245) {
                oldName = oldName.substring(0, 244) + "...";
            }
            return oldName + " - copy";
        }
        return oldName;
    }
   
    public boolean isCopy() {
        return isCopy;
    }
    
    public void setCopy(boolean isCopy) {
        this.isCopy = isCopy;
    }
}
