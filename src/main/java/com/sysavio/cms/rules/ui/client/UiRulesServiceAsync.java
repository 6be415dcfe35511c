/*
 * Client-side twin of UiRulesService, obtained through GWT.create as RulesTab does. Each method
 * takes the service method's arguments plus an AsyncCallback that receives the result later, so
 * calls return at once. Primitive returns come back boxed, e.g. int saveRuleSet becomes
 * AsyncCallback<Integer> and long getRuleOrderVersion becomes AsyncCallback<Long>.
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

public interface UiRulesServiceAsync {

	void getRuleSets(SearchCriteria criteria, AsyncCallback<List<UIRuleListItem>> callback);

	void saveRuleSetOrder(String packageName, List<UIRuleListItem> orderedRules, long oldRuleOrderVersion, AsyncCallback<?> callback);

	void getRuleSet(int id, AsyncCallback<UIRuleSet> callback);

	void saveRuleSet(UIRuleSet ruleSet, AsyncCallback<Integer> callback);

	void saveRuleSet(UIRuleSet ruleSet, boolean isAddNewRevision, AsyncCallback<Integer> callback);

	void deleteRuleSet(List<Integer> ruleSetIdList, AsyncCallback<?> callback);

	/**
	 * The service returns a String here, but the wildcard callback passes it to callers untyped.
	 */
	void saveAndRunRuleSet(UIRuleSet ruleSet, AsyncCallback<?> callback);

	void enableRuleSets(List<Integer> ruleSetIdList, AsyncCallback<?> callback);

	void disableRuleSets(List<Integer> ruleSetIdList, AsyncCallback<?> callback);

	void getPackageType(int id, AsyncCallback<Packages> callback);

	/**
	 * Unlike the other methods, these two declare NeptuneException; server failures still reach
	 * the callback's failure method.
	 */
	void getCustomRules(String packageName, AsyncCallback<UiCustomRuleTree> callback) throws NeptuneException;

	void customRulesExist(String packageName, AsyncCallback<Boolean> callback) throws NeptuneException;

	void isCurrentUserAssociatedSelfPartner(AsyncCallback<Boolean> callback);

	void getRuleOrderVersion(AsyncCallback<Long> callback);
}
