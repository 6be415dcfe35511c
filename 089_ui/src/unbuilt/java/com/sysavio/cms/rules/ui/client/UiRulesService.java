package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Path is relative to the GWT module base URL and must match the server servlet mapping.
 * UiRulesServiceAsync must mirror every method with an extra AsyncCallback parameter.
 */
@RemoteServiceRelativePath("service/rules/uiRulesService")
public interface UiRulesService  extends RemoteService{
	
	/**
	 * Retrieves a list of UI rule set definitions belonging to a given package 
	 */
	public List<UIRuleListItem> getRuleSetsByPackage(String packageName) throws NeptuneException;
	
	/**
	 * Sets the order of a number of ruleSets
	 */
	public void saveRuleSetOrder(String packageName, List<UIRuleListItem> uiRuleSets) throws NeptuneException;
	
	/**
	 * Retrieves the UIRuleSet object corresponding to the provided ruleID
	 * from the backing service
	 */
	public UIRuleSet getRuleSet(int ruleID) throws NeptuneException;
	
	/**
	 * Saves a UIRuleSet to the back end instances. If this represents a new
	 * UIRuleSet it will be created OR it will replace the currently persisted
	 * instance of the UIRuleSet with the given ID.
	 *Returns the ID of the saved object.
	 */
	public int saveRuleSet(UIRuleSet rule) throws NeptuneException;
	
	/**
	 * Deletes the ruleSets corresponding to the list passed in
	 */
	public void deleteRuleSet(List<Integer> rule) throws NeptuneException;
	
	/**
	 * Given a valid UIRuleSet this will write out the rule to the CMS database and run the newly
	 * constructed rule on the provided ContentProcessor. If the rule passed in is deemed "invalid"
	 * in some way(ex. No children, no name, No rules at all) nothing will be persisetd to the CMS
	 * and no rules will be executed.
	 * @param uerRule
	 */
	public void saveAndRunRuleSet(UIRuleSet uerRule)throws NeptuneException;
	
	/**
	 * Takes rule set ids. The client reports failure with errEnableRuleSets or errDisableRuleSets.
	 */
	public void enableRuleSets(List<Integer> ruleSetIds) throws NeptuneException;
	
	public void disableRuleSets(List<Integer> ruleSetIds) throws NeptuneException;
	
	/**
	 * Used to route an id-only link to the right package tab. A RuleSetDoesntExist failure is
	 * shown as an invalid id.
	 */
	public Packages getPackageType(int ruleSetId) throws NeptuneException;
	
}
