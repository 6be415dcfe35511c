/*
 * Declares the asynchronous GWT RPC interface the rules UI uses to list, load, save, order,
 * delete, run, enable and disable rule sets, and to query package type, custom rules and the
 * current user's partner link. Each method takes an AsyncCallback as its last argument and returns
 * nothing; the result or error reaches that callback later.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

public interface UiRulesServiceAsync
{
	void getRuleSets(SearchCriteria criteria, AsyncCallback<List<UIRuleListItem>> async);

	void saveRuleSetOrder(String origKey, java.util.List<UIRuleListItem> ruleSets, AsyncCallback<?> async);

	void getRuleSet(int ruleSetId, AsyncCallback<UIRuleSet> async);
	
	/**
	 * Two saveRuleSet overloads exist; the second adds a mustUpdate flag, and both deliver an
	 * Integer to the callback.
	 */
	void saveRuleSet(UIRuleSet ruleSet, AsyncCallback<Integer> async);
	
	void saveRuleSet(UIRuleSet ruleSet, boolean mustUpdate, AsyncCallback<Integer> async);

	void deleteRuleSet(List<Integer> ruleSetIds, AsyncCallback<?> async);

	void saveAndRunRuleSet(UIRuleSet ruleSet, AsyncCallback<?> async);

	void enableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> async);
	
	void disableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> async);
	
	void getPackageType(int contractId, AsyncCallback<Packages> async);
	
	void getCustomRules(String packageName, AsyncCallback<UiCustomRuleTree> async) throws NeptuneException;
	
	void customRulesExist(String packageName, AsyncCallback<Boolean> async) throws NeptuneException;
	
	void isCurrentUserAssociatedSelfPartner(AsyncCallback<Boolean> async);

}
