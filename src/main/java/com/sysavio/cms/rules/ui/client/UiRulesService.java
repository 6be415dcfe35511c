/*
 * Declares the server operations reached through GWT RPC at the relative path
 * service/rules/uiRulesService: listing, loading, saving, ordering, deleting, enabling and
 * disabling rule sets, plus package-type and custom-rule lookups. Clients call them through
 * UiRulesServiceAsync. Every method here except getRuleOrderVersion and
 * isCurrentUserAssociatedSelfPartner declares NeptuneException.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/rules/uiRulesService")
public interface UiRulesService extends RemoteService {

	List<UIRuleListItem> getRuleSets(SearchCriteria criteria) throws NeptuneException;

	void saveRuleSetOrder(String packageName, List<UIRuleListItem> orderedRules, long oldRuleOrderVersion) throws NeptuneException;

	public long getRuleOrderVersion();

	/**
	 * RulesTab turns a RuleSetDoesntExist failure from this call into the invalid-id message.
	 */
	UIRuleSet getRuleSet(int id) throws NeptuneException;

	int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException;

	int saveRuleSet(UIRuleSet ruleSet, boolean isAddNewRevison) throws NeptuneException;

	void deleteRuleSet(List<Integer> ruleSetIdList) throws NeptuneException;

	String saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException;

	void enableRuleSets(List<Integer> ruleSetIdList) throws NeptuneException;

	void disableRuleSets(List<Integer> ruleSetIdList) throws NeptuneException;

	Packages getPackageType(int id) throws NeptuneException;

	UiCustomRuleTree getCustomRules(String packageName) throws NeptuneException;

	boolean customRulesExist(String packageName) throws NeptuneException;

	boolean isCurrentUserAssociatedSelfPartner() ;
}
