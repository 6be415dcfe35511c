package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

import java.util.List;

/**
 *Asynchronus implementation of the rules service. Returns objects that are serializable to
 *be used by GWT
 */
public interface UiRulesServiceAsync {
	
	/**
	 * Retrieves a list of UI rule set definitions belonging to a given package 
	 */
	
	public void getRuleSetsByPackage(String packageName, AsyncCallback<List<UIRuleListItem>> callback);
	
	/**
	 * Sets the order of a list of UI rule set definitions belonging to a given package 
	 */
	
	public void saveRuleSetOrder(String packageName, List<UIRuleListItem> uiRuleSets, AsyncCallback<?> callback);
	
	/**
	 * Retrieves the UIRuleSet object corresponding to the provided ruleID
	 * from the backing service
	 */
	public void getRuleSet(int ruleID, AsyncCallback<UIRuleSet> callback);
	
	/**
	 * Saves a UIRuleSet to the back end instances. If this represents a new
	 * UIRuleSet it will be created OR it will replace the currently persisted
	 * instance of the UIRuleSet with the given ID. The id associated
	 * with the saved UIRuleSet will also be returned(Asynchronusly).
	 */
	public void saveRuleSet(UIRuleSet ruleSet, AsyncCallback<Integer> callback);
	
	/**
	 * Deletes the given rule from the currently persisted datastore
	 */
	public void deleteRuleSet(List<Integer> ruleIDs, AsyncCallback<?> callback);
	
	/**
	 * Given a valid UIRuleSet this will write out the rule to the CMS database and run the newly
	 * constructed rule on the provided ContentProcessor. If the rule passed in is deemed "invalid"
	 * in some way(ex. No children, no name, No rules at all) nothing will be persisetd to the CMS
	 * and no rules will be executed.
	 * @param uerRule
	 */
	public void saveAndRunRuleSet(UIRuleSet uerRule, AsyncCallback<?> callback);
	
	/**
	 * Sets a list of rulesets to the enabled state
	 * @param ruleSetIds
	 */
	public void enableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> callback);
	
	/**
	 * Sets a list of rulesets to the disabled state
	 * @param ruleSetIds
	 */
	public void disableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> callback);
	
	/**
	 * Retrieves the package enum of a specific ruleset
	 * @param ruleSetId
	 */
	public void getPackageType(int ruleSetId, AsyncCallback<Packages> callback);
	
}
