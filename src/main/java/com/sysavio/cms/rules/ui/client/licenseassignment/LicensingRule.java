/*
 * Builds the form for a licensing rule: a criteria tree plus a drop-down of licenses, and turns
 * the form back into a UiStandardRule with one license-assignment action. The constructor calls
 * putTheUiTogether to lay out the widgets and pre-select the rule's current license. getRule reads
 * the criteria and the chosen license into a clone of the static blank action. That action must be
 * cached through setCachedBlankAction before getRule is called, and cachedLoaded reports whether
 * this has happened.
 */
package com.sysavio.cms.rules.ui.client.licenseassignment;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic criteria list UI.
 */
public class LicensingRule extends CriteriaListingPanel implements IRuleForm
{
    private I18nRulesConstants myConstants = new I18nRulesConstants();
    /**
     * Stays -1 when no rule is given, meaning a new rule, and is passed unchanged into the rule
     * that getRule builds.
     */
    private int ruleId = -1;
    private ListBoxWidget<Long> licenses = new ListBoxWidget<Long>();

    /**
     * Stays null with the default constructor, so the drop-down then holds only the empty entry.
     */
    private List<UiLicense> availableLicenses;

    /**
     * Shared by all instances and set once through setCachedBlankAction; getRule clones it for
     * each rule it builds instead of editing it.
     */
    private static UIAction blankAction;

    public LicensingRule(List<UiLicense> allLicenses, UiStandardRule rule)
    {
        super(UiCriteriaMode.EPISODE);

        if (rule != null)
            ruleId = rule.getId();

        // With a RulesOperatorFull provider, getLhsCriteriaType gives SEARCH_CONDITION_LHS.
        this.operatorProvider = new RulesOperatorFull();

        this.availableLicenses = allLicenses;
        putTheUiTogether(rule);
    }

    /**
     * The default constructor that allows creation of simple UIs
     */
    public LicensingRule()
    {
        super(UiCriteriaMode.EPISODE);

        this.operatorProvider = new RulesOperatorFull();

        putTheUiTogether(null);
    }

    private void putTheUiTogether(UiStandardRule rule)
    {
        //this is a place holder where the warning messages are added
        getContainer().add(super.getWarningMessageBox());
        getContainer().add(new Label(myConstants.validationActionLabel()));

        IUITitleFilterNode node = null;
        if (rule != null)
            node = rule.getUiTitleFilterNode();
        initializeTree(node);

        Long licId = null;
        if (rule != null)
        {
            // Only the first action is read, and it must carry a LICID parameter; its string value
            // is parsed as a long id.
            UIActionParam param = rule.getActions().get(0).getParam(ActionParams.LICID);

            if (param.getValue() != null)
                licId = Long.parseLong(param.getValue());
        }

        // This empty first entry has a null value, which is what validate checks for as no license
        // chosen.
        licenses.addItem("", null);

        if (availableLicenses != null)
        {
            for (UiLicense lic : availableLicenses)
            {
                //the already used one is only included when it's assigned to this rule
                if ((lic.isAlreadyUsed()) && ((licId == null) || (!lic.getId().equals(licId))))
                    continue;

                licenses.addItem(lic.getName(),lic.getId());
            }
        }

        if (licId != null)
            licenses.setSelectedItem(licId);

        //the assigned license is not among the selectable ones
        if ((licId != null) && (licenses.getIndex(licId) == -1))
        {
            this.addWarningMessage("The current assigned license [" + licId + "] is invalid. Please " +
                    "select a different license.");
        }

        getContainer().add(new Label(myConstants.licenseToAssign()));
        getContainer().add(licenses);
        getContainer().setStyleName("criteria-panel-container");
        setStyleName("criteria-panel");
    }

    public UiRule getRule(boolean isCopy)
    {
        UITitleFilterListNode tree = getCriteria();

        // The blank action must already be cached, otherwise this dereferences null.
        UIAction action = blankAction.clone();
        UIActionParam param = action.getParam(ActionParams.LICID);

        // Needs a selected license, so validate should have passed first; a copy instead gets a
        // null license that must be chosen again.
        if (!isCopy)
            param.setValue(licenses.getSelectedItem().toString());
        else
        //in the case of copying
            param.setValue(null);

        List<UIAction> actions = new ArrayList<UIAction>();
        actions.add(action);

        return new UiStandardRule(ruleId, tree, actions);
    }

    /**
     * Normal rule to return without branching.
     */
    @Override
    public UiRule getRule()
    {
        return getRule(false);
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler)
    {
        return addHandler(handler, RuleDeleteEvent.TYPE);
    }

    /**
     * This is to know whether the blank action for licensing rule is loaded
     * @return
     */
    public static boolean cachedLoaded()
    {
        // Becomes true once setCachedBlankAction has stored a non-null action.
        if (blankAction != null)
            return true;
        else
            return false;
    }

    /**
     * Set the cached blank action that has been loaded from the server but can be reused for later rules
     *
     * @param blankAction
     */
    public static void setCachedBlankAction (UIAction blankAction)
    {
        LicensingRule.blankAction = blankAction;
    }

    @Override
    public boolean validate()
    {
        // The parent's result is kept and the license check still runs, so both kinds of warnings
        // can appear together.
        boolean result = super.validate();

        if (licenses.getSelectedItem() == null)
        {
            addWarningMessage("Please select a License");
            result = false;
        }

        return result;
    }

    public CriteriaType getLhsCriteriaType()
    {
        CriteriaType critType = CriteriaType.SEARCH_CONDITION_LHS;
        // A limited operator provider switches the left-hand criteria to the licensing-rule type.
        if(operatorProvider instanceof RulesOperatorLimited)
        {
            critType = CriteriaType.RULE_CONDITION_LHS_LICRULE;
        }
        return critType;
    }

    public CriteriaType getRhsCriteriaType()
    {
        return CriteriaType.CONDITION_RHS_LICRULE;
    }

}
