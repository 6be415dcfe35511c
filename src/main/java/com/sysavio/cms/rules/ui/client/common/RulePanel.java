/*
 * Base panel for viewing and editing one rule set. setRule stores the rule set, clears four load
 * flags and calls load, which re-adds the header and starts four asynchronous requests for field
 * specification, licensing, content-class and enhancement data. Each successful response sets its
 * flag and calls checkLoaded, and once all four are set it clears the two field-selector caches
 * and calls the subclass's createPanel. The shared ruleSet field is then used for headers,
 * rollback validation, saving, licence-field checks and naming copies, and user messages go
 * through a listener registered from outside.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.cms.rules.ui.client.LicensingDataProviderResults;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProvider;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProviderAsync;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProviderAsync;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.site.SiteSelectionPanel;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.error.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.error.RuleServiceException;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.rules.ui.client.normalization.ActionDataTypeSpecificFieldSelector;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses implement createPanel and handleNeptuneFailure. Most methods read the protected
 * ruleSet field, so setRule must run before the header, rollback, save-callback, history or site
 * helpers are used.
 */
public abstract class RulePanel extends VerticalContainer implements IMessageEmitter
{
    protected I18nRulesConstants myConstants = new I18nRulesConstants();
    protected I18nRulesMessages ruleMessages = new I18nRulesMessages();

    /**
     * Used by validateRollback to save a rule set that passed rollback validation.
     */
    protected final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);
    private final IContentClassProviderAsync contentClassProvider = (IContentClassProviderAsync) GWT.create(IContentClassProvider.class);
    private final UiEnhancementRulesDataProviderAsync enhancementDataProvider = (UiEnhancementRulesDataProviderAsync) GWT
            .create(UiEnhancementRulesDataProvider.class);
    protected static final String SITE_TYPE_SITE = "site";
    protected static final String SITE_TYPE_MSO = "mso";
    /**
     * Compared in buildRuleSetBasicInfo, where any other operation string is treated as a copy.
     */
    public static final String RULE_SAVE = "save";
    protected static final String RULE_COPY = "copy";

    protected UIRuleSet ruleSet;
    protected HeaderPanel headerPanel = new HeaderPanel("");
    protected MessageContainer messageContainer = new MessageContainer();
    protected BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Asks for contract data in load; a successful reply sets loadedContract.
     */
    UiLicenseDataProviderAsync licFetcher = GWT.create(UiLicenseDataProvider.class);

    /**
     * Exactly one success callback in load sets each of these four flags, and loadedFlagReset
     * clears them. createPanel runs only while all four are true.
     */
    private boolean loadedSpec = false;
    private boolean loadedFieldOptions = false;
    private boolean loadedContract = false;
    protected boolean loadedEnhancementOptions = false;

    /**
     * Changed only through setCopy and read only through isCopy in this class.
     */
    protected boolean isCopy = false;

    /**
     * Stays null unless addHistoryPanel ran for a rule set that is not new.
     */
    protected RuleSetHistoryPanel historyPanel;
    /**
     * Null until registerMessageListener is called; until then every show and reset method does
     * nothing.
     */
    protected IMessageListener messageListener;

    public RulePanel()
    {
        setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        setStylePrimaryName("rules-RulePanel");
    }

    /**
     * The flags are reset before load because flags left true by an earlier load would let the
     * first new response call createPanel before the other three arrived.
     */
    public void setRule(UIRuleSet theRuleSet)
    {
        ruleSet = theRuleSet;
        loadedFlagReset();
        load();
    }

    //to show the message popup
    @Override
    public void registerMessageListener(IMessageListener messageListener)
    {
        this.messageListener = messageListener;
    }

    public void showInfoMessage(String infoMsg)
    {
        if (messageListener != null)
        {
            messageListener.setInfoMessage(infoMsg);
        }
    }

    public void showErrorMessage(String errorMessage)
    {
        if (messageListener != null)
        {
            messageListener.setErrorMessage(errorMessage);
        }
    }

    public void showErrorHTML(String errorHTML)
    {
        if (messageListener != null)
        {
            messageListener.setErrorHTML(errorHTML);
        }
    }

    public void showWarningMessage(String warningMessage)
    {
        //for warnings, we use the same message panel as errors do
        showErrorMessage(warningMessage);
    }

    public void resetMessagePanel()
    {
        if (messageListener != null)
        {
            messageListener.reset();
        }
    }

    /**
     * A null or empty list gives an empty string, so nothing is shown and the current messages
     * stay.
     */
    public void showErrorMessages(List<String> messages)
    {
        String errorHTML = getHTML(messages);
        if (errorHTML != null && !errorHTML.isEmpty())
        {
            showErrorHTML(errorHTML);
        }
    }

    /**
     * Messages are inserted without escaping, so callers must escape plain text first. For
     * example, ["A", "B"] gives "A<br/>B<br/>".
     */
    protected String getHTML(List<String> messages)
    {
        StringBuilder html = new StringBuilder();
        if (messages != null && !messages.isEmpty())
        {
            html.append("");
            for (String message : messages)
            {
                html.append(message);
                html.append("<br/>");
            }
        }
        return html.toString();
    }

    /**
     * The four requests run at the same time and may finish in any order; only the last success
     * triggers createPanel. Three of them pass a last-update date from TreeCreator, and the
     * reply's update flag decides whether the stored data is replaced.
     */
    protected void load()
    {
        clear();
        add(headerPanel);

        //get field info if needed
        IMdmFieldProviderAsync specManagerService = GWT.create(IMdmFieldProvider.class);
        specManagerService.getFields(TreeCreator.getSpecLastUpdateDate(), new NeptuneAsyncCallback<FieldProviderResults>()
        {

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // The spec flag stays false, so createPanel is not called for this load.
                showErrorMessage("Error loading metadata specification.");
            }

            @Override
            public void onNeptuneSuccess(FieldProviderResults result)
            {
                // If no update is needed, the data already held by TreeCreator is kept, but the
                // flag is set either way.
                if (result.requiresUpdate())
                {
                    TreeCreator.setSpec(result);
                }
                loadedSpec = true;
                checkLoaded();
            }
        });

        //get contract info
        licFetcher.getContractField(TreeCreator.getContractLastUpdateDate(),
                new NeptuneAsyncCallback<LicensingDataProviderResults>()
                {

                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        showErrorMessage("Error loading Licensing Information.");
                    }

                    @Override
                    public void onNeptuneSuccess(LicensingDataProviderResults result)
                    {
                        if (result.needsUpdate())
                        {
                            TreeCreator.setContractData(result.getTree(), result.getLastUpdateDate());
                        }
                        loadedContract = true;
                        checkLoaded();
                    }
                });

        //get Content Classes
        contentClassProvider.getContentClassInfo(new NeptuneAsyncCallback<ContentClassInfo>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                showErrorMessage("Error loading Content Classes.");
            }

            @Override
            public void onNeptuneSuccess(ContentClassInfo result)
            {
                // Content-class data has no date check and is stored on every successful response.
                PMMFieldProvider.setContentClasses(result.getContentClasses());
                AssetFieldTreeObject.setFieldOptions(result.getContentClassOptions());

                loadedFieldOptions = true;
                checkLoaded();
            }

        });

        //get Metadata Enhancement data
        enhancementDataProvider.getSubscritionProvides(TreeCreator.getMeLastUpdateDate(),
                new NeptuneAsyncCallback<UiSubscriptionProfilesList>()
                {

                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        // Like the other failures, this leaves its flag false and blocks
                        // createPanel for this load.
                        showErrorMessage("Error metadata enhancement fields.");
                    }

                    @Override
                    public void onNeptuneSuccess(UiSubscriptionProfilesList result)
                    {
                        if (result.isRefreshed())
                        {
                            TreeCreator.setSubscriptionProfiles(result.getUiSubscriptionProfiles(), result.getLastUpdatedDate());
                        }

                        loadedEnhancementOptions = true;
                        checkLoaded();
                    }
                });

    }

    /**
     * Called after each success. The field-selector caches are cleared just before the panel is
     * built from the data stored by the four responses.
     */
    private void checkLoaded()
    {
        if (loadedSpec && loadedContract && loadedFieldOptions && loadedEnhancementOptions)
        {
            FieldSelector.clearCache();
            ActionDataTypeSpecificFieldSelector.clearCache();
            createPanel();
        }
    }

    /**
     * Each deleted site becomes "name(id)" and the entries are joined with ", ". For example, a
     * deleted site North with id 3 and a deleted child East with id 7 give "North(3), East(7)". No
     * deleted sites gives an empty message, meaning nothing is missing.
     */
    protected void validateRollback(TabbedWizard tabbedWizard)
    {
        List<String> missingSites = constructMissingSites();
        String missingSitesMsg = missingSites.isEmpty() ? "" : ruleMessages.siteNotExistInThisRevision(Joiner.on(", ").join(missingSites));
        validateRollback(tabbedWizard, missingSitesMsg);
    }

    /**
     * Three outcomes. If wizard validation fails, the rollback is marked unsuccessful and errors
     * are shown. If only a collection is missing, it is marked unsuccessful and an info message is
     * shown. Otherwise it is marked successful and saved. Nothing is saved in either failure case.
     */
    protected void validateRollback(TabbedWizard tabbedWizard, String missingCollectionMsg)
    {
        // if fail validation...
        boolean isCollectionMissing = !StringUtils.isEmpty(missingCollectionMsg);
        if (isCollectionMissing || !tabbedWizard.validateAllItems())
        {
            ruleSet.setRollbackSuccessful(false);

            // validateAllItems is called again here to tell the failure caused by validation apart
            // from the one caused only by a missing collection.
            if (!tabbedWizard.validateAllItems())
            {
                List<String> validationMessages = new ArrayList<String>();
                if (isCollectionMissing)
                {
                    validationMessages.add(myConstants.infoIndicator());
                    // The missing-collection text is escaped because getHTML inserts messages into
                    // HTML as they are. It sits between the info and error indicators, ahead of
                    // the wizard's own messages.
                    validationMessages.add(escapeHtml(missingCollectionMsg));
                    validationMessages.add(myConstants.errorIndicator());
                }
                validationMessages.addAll(tabbedWizard.getValidationMessages());

                // show error message for failing validation
                showErrorMessages(validationMessages);
            }
            else if (isCollectionMissing)
            {
                //show info message for collection missing
                showInfoMessage(missingCollectionMsg);
            }
        }
        else
        {
            ruleSet.setRollbackSuccessful(true);

            // The success message is stored before the save starts; when the save succeeds, the
            // callback moves to the rule listing.
            RulesComponent.getInstance().setRollbackSuccessfulMsg(ruleMessages.rollbackSuccessMsg(ruleSet.getId(), ruleSet.getRevision()));
            rulesService.saveRuleSet(ruleSet, saveRuleSetCallback());
        }
    }

    /**
     * Top-level sites and their direct children are checked; deeper levels are not visited.
     * String.valueOf turns a null name into "null". A null or empty site list gives an empty
     * result.
     */
    private List<String> constructMissingSites()
    {
        List<String> missingSites = new ArrayList<String>();

        List<UISite> uiSites = ruleSet.getSites();
        if (uiSites == null || uiSites.isEmpty())
        {
            return missingSites;
        }

        for (UISite uiSite : uiSites)
        {
            if (uiSite.isDeleted())
            {
                String info = new StringBuilder(String.valueOf(uiSite.getName())).append("(").append(uiSite.getId()).append(")").toString();
                missingSites.add(info);
            }
            constructMissingChildSites(missingSites, uiSite);
        }

        return missingSites;
    }

    /**
     * getChildren must not be null. An empty list returns without changes, and otherwise deleted
     * direct children are added in "name(id)" form.
     */
    private void constructMissingChildSites(List<String> missingSites, UISite uiSite)
    {
        if (uiSite.getChildren().isEmpty())
        {
            return;
        }
        for (UISite childSite : uiSite.getChildren())
        {
            if (childSite.isDeleted())
            {
                String info = new StringBuilder(String.valueOf(childSite.getName())).append("(").append(childSite.getId()).append(")").toString();
                missingSites.add(info);
            }
        }
    }

    /**
     * An empty name uses newRule alone; otherwise the header is oldRule, a space and the name. A
     * revision above zero adds the suffix. For example, with oldRule "Edit", name "Movies" and
     * revision 3, the header is "Edit Movies" plus revisionHeaderSuffix(3).
     */
    public void setHeaderLabel(String newRule, String oldRule)
    {
        String header = StringUtils.isEmpty(ruleSet.getName()) ? newRule : new StringBuilder(String.valueOf(oldRule)).append(" ").append(
                ruleSet.getName()).toString();
        if (ruleSet.getRevision() > 0)
        {
            header = new StringBuilder(String.valueOf(header)).append(ruleMessages.revisionHeaderSuffix(ruleSet.getRevision())).toString();
        }
        headerPanel.setLabel(header);
        headerPanel.getLabel().setStyleName("rules-header-style");
    }

    //cancel action
    protected ClickHandler getDefaultCancelHandler()
    {
        return new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                {
                    RulesComponent.getInstance().setRuleListingAnchor(ruleSet.getPackageId());
                }
            }
        };
    }

    /**
     * The returned handler does nothing when clicked.
     */
    protected ClickHandler getDefaultSaveHandler()
    {
        return new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
            }
        };
    }

    /**
     * With no button, nothing is re-enabled, and a null rule set is passed on to
     * handleNeptuneFailure.
     */
    protected AsyncCallback<Integer> saveRuleSetCallback()
    {
        return saveRuleSetCallback(null, null);
    }

    protected AsyncCallback<Integer> saveRuleSetCallback(ButtonWidget button)
    {
        return saveRuleSetCallback(button, null);
    }

    protected AsyncCallback<Integer> saveRuleSetCallback(UIRuleSet uiRuleSet)
    {
        return saveRuleSetCallback(null, uiRuleSet);
    }

    /**
     * The button is re-enabled before the subclass failure handler runs, and the busy indicator is
     * hidden afterwards. On success, messages are cleared and the view moves to the listing of the
     * ruleSet field's package, not the uiRuleSet argument's.
     */
    protected AsyncCallback<Integer> saveRuleSetCallback(final ButtonWidget button, final UIRuleSet uiRuleSet)
    {
        return new NeptuneAsyncCallback<Integer>()
        {

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                if (button != null)
                {
                    button.setEnabled(true);
                }
                handleNeptuneFailure(button, uiRuleSet, caught);

                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(Integer result)
            {
                resetMessagePanel();
                if (button != null)
                {
                    button.setEnabled(true);
                }
                RulesComponent.getInstance().setRuleListingAnchor(ruleSet.getPackageId());
                busyIndicator.hide();
            }
        };
    }

    /**
     * Receives the same button and rule set that were given to saveRuleSetCallback, and either may
     * be null.
     */
    protected abstract void handleNeptuneFailure(ButtonWidget button, final UIRuleSet uiRuleSet, Throwable caught);

    /**
     * Called from checkLoaded once all four load requests have succeeded, after load has added the
     * header.
     */
    protected abstract void createPanel();

    /**
     * Rule service errors become a message list shown as HTML, and job-association errors go to
     * handleSiteJobAssoc. Anything else, including null, goes to a browser alert, where null shows
     * an empty string.
     */
    protected void executionOnNeptuneFailure(Throwable caught)
    {
        if (caught instanceof RuleServiceException)
        {
            List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
            showErrorMessages(messages);
        }
        else if (caught instanceof UiRuleSetsAssocWJobExpception)
        {
            handleSiteJobAssoc((UiRuleSetsAssocWJobExpception) caught);
        }
        else
        {
            Window.alert(caught == null ? "" : caught.getMessage());
        }
    }

    /**
     * The panel is reset before the empty check, so an exception with no issues still clears
     * earlier messages. Site and job names are escaped before going into the message, and each
     * line ends with "<br>".
     */
    protected void handleSiteJobAssoc(UiRuleSetsAssocWJobExpception caught)
    {
        List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = caught.getIssues();

        // reset the message panel.
        resetMessagePanel();
        if (issues.isEmpty())
        {
            return;
        }

        StringBuilder errorHTML = new StringBuilder("");
        for (UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue : issues)
        {
            String siteName = escapeHtml(issue.getSiteName());
            String jobNames = escapeHtml(issue.getJobNames());

            errorHTML.append(ruleMessages.ruleSiteAssocErr(siteName, jobNames));
            errorHTML.append("<br>");
        }

        showErrorHTML(errorHTML.toString());
    }

    /**
     * Returns null for null input; otherwise returns the HTML-escaped text.
     */
    private static String escapeHtml(String text)
    {
        return text == null ? null : SafeHtmlUtils.htmlEscape(text);
    }

    //only creates the button, the click handler is added by the caller
    protected ButtonWidget createCancelButton()
    {
        // The default GWT button style is replaced with the toolkit's button class; the save and
        // copy buttons do the same with extra colour and icon classes.
        ButtonWidget cancelButton = new ButtonWidget(myConstants.cancel());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        return cancelButton;
    }

    //contract rule validate
    protected boolean failsContractValidate(List<UiRule> rules)
    {
        if (rules == null)
        {
            return false;
        }

        //look at each rule
        for (UiRule rule : rules)
        {
            if (rule.getRuleType().equals(UiRuleType.STANDARD_RULE))
            {
                UiStandardRule sr = (UiStandardRule) rule;
                IUITitleFilterNode node = sr.getUiTitleFilterNode();
                boolean fails = contractValidateHelper(node) || contractValidateHelper(sr.getActions());
                if (fails)
                {
                    return true;
                }
            }
        }
        return false;
    }

    protected ButtonWidget createSaveButton()
    {
        ButtonWidget saveButton = new ButtonWidget(myConstants.save());
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        return saveButton;
    }
    
    protected ButtonWidget createCopyButton()
    {
        ButtonWidget btnCopy = new ButtonWidget(myConstants.copy());
        btnCopy.removeStyleName("gwt-Button");
        btnCopy.addStyleName("ebBtn");
        btnCopy.addStyleName("ebBtn_color_green");
        btnCopy.addStyleName("copy_button_icon");
        return btnCopy;
    }


    //true if the filter tree references a license field
    private boolean contractValidateHelper(IUITitleFilterNode node)
    {
        // Depth-first recursion through list nodes, stopping at the first licence match. A value
        // node checks its own field type, and an RHS field node matches if either side is a
        // licence. Other node types, and a null node (instanceof is false), return false.
        if (node instanceof UITitleFilterListNode)
        {
            UITitleFilterListNode list = (UITitleFilterListNode) node;
            for (IUITitleFilterNode child : list.getList())
            {
                if (contractValidateHelper(child))
                {
                    return true;
                }
            }
            return false;
        }
        else if (node instanceof UITitleFilterValueNode)
        {
            UITitleFilterValueNode value = (UITitleFilterValueNode) node;
            //if it is a license type, return true
            return (value.getFieldType().equals(UIFieldType.LICENSE));
        }
        else if (node instanceof UITitleFilterRHSFieldNode)
        {
            UITitleFilterRHSFieldNode rhsFieldNode = (UITitleFilterRHSFieldNode) node;
            if (rhsFieldNode.getFieldType().equals(UIFieldType.LICENSE) || rhsFieldNode.getFieldTypeRhs().equals(UIFieldType.LICENSE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * The list must not be null. Matching compares either section-type parameter's value with the
     * literal "LICENSE", and a missing parameter is skipped.
     */
    private boolean contractValidateHelper(List<UIAction> actions)
    {
        for (UIAction action : actions)
        {
            UIActionParam assetTypeLhs = action.getParam(ActionParams.SECTIONTYPE);
            UIActionParam assetTypeRhs = action.getParam(ActionParams.SECTIONTYPERHS);

            if ((assetTypeLhs != null && "LICENSE".equals(assetTypeLhs.getValue()))
                    || (assetTypeRhs != null && "LICENSE".equals(assetTypeRhs.getValue())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Protected so that subclasses calling load directly can reset the flags first, as setRule
     * does.
     */
    protected void loadedFlagReset()
    {
        loadedContract = false;
        loadedSpec = false;
        loadedFieldOptions = false;
        loadedEnhancementOptions = false;
    }

    /**
     * Names of 245 or more characters are cut to 244 characters plus "...", then " - copy" is
     * added. A 250-character name becomes 244 + 3 + 7 = 254 characters, and a 244-character name
     * becomes 251. null is returned unchanged.
     */
    protected String updateRuleCopyName(String oldName)
    {
        String name = oldName;
        if (name != null)
        {
            if (name.length() >= 245)
            {
                name = name.substring(0, 244) + "...";
            }
            name += " - copy";
        }
        return name;
    }

    public boolean isCopy()
    {
        return isCopy;
    }

    public void setCopy(boolean isCopy)
    {
        this.isCopy = isCopy;
    }

    protected void addHistoryPanel(final TabbedWizard tabbedWizard)
    {
        // New rule sets get no history tab, and historyPanel stays null for them.
        if (!ruleSet.isNew())
        {
            historyPanel = new RuleSetHistoryPanel(ruleSet, this);
            TabItem ruleHistoryTabItem = new TabItem("", historyPanel);
            tabbedWizard.addTab(ruleHistoryTabItem, myConstants.wizardRuleHistory());
            tabbedWizard.addSelectionHandler(new SelectionHandler<Integer>()
            {
                @Override
                public void onSelection(SelectionEvent<Integer> event)
                {
                    // The tab index is looked up by the same label used when adding the tab.
                    // Choosing the history tab refreshes it and passes false, true to
                    // setAllCommonBottomVisibility; other tabs pass true, true.
                    if (event.getSelectedItem().intValue() == tabbedWizard.getTabIndex(myConstants.wizardRuleHistory()))
                    {
                        historyPanel.refreshUI();
                        tabbedWizard.setAllCommonBottomVisibility(false, true);
                    }
                    else
                    {
                        tabbedWizard.setAllCommonBottomVisibility(true, true);
                    }
                }
            });
        }
    }

    protected SiteSelectionPanel getSiteSelectPanel()
    {
        SiteSelectionPanel siteSelectionPanel;
        // An empty panel is built only for a new rule set with no sites that is not run globally;
        // otherwise the current sites and global flag are passed in. getSites must not be null.
        if (ruleSet.isNew() && ruleSet.getSites().isEmpty() && !ruleSet.isRunOnGlobal())
        {
            siteSelectionPanel = new SiteSelectionPanel();
        }
        else
        {
            siteSelectionPanel = new SiteSelectionPanel(ruleSet.getSites(), ruleSet.isRunOnGlobal());
        }
        return siteSelectionPanel;
    }

    protected void buildRuleSetBasicInfo(UIRuleSet resultRuleSet, String oldName, String operation)
    {
        // operation must not be null. A save keeps the current id and oldName; any other operation
        // sets the id to -1 and uses the copy name, for example "Movies" becomes "Movies - copy".
        boolean isSaveRule = operation.equals(RULE_SAVE);

        resultRuleSet.setId(isSaveRule ? ruleSet.getId() : -1);
        resultRuleSet.setName(isSaveRule ? oldName : updateRuleCopyName(oldName));
    }
}
