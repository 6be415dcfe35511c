/*
 * Client-side counterpart of UiRulesService: each call returns at once and delivers the result, or
 * a failure such as NeptuneException, later to its AsyncCallback. Primitive results are boxed, so
 * saveRuleSet's int arrives as Integer and customRulesExist's boolean as Boolean; void methods
 * take a wildcard callback whose result is null.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

public interface UiRulesServiceAsync {

    /**
     * Parameter names may differ from the synchronous interface; GWT matches methods only by name
     * and by the order and types of parameters.
     */
    void getRuleSetsByPackage(String packageType, AsyncCallback<List<UIRuleListItem>> callback);

    void saveRuleSetOrder(String packageType, List<UIRuleListItem> ruleSets, AsyncCallback<?> callback);

    void getRuleSet(int ruleSetId, AsyncCallback<UIRuleSet> callback);

    void saveRuleSet(UIRuleSet ruleSet, AsyncCallback<Integer> callback);
    void saveRuleSet(UIRuleSet ruleSet, boolean runAfterSave, AsyncCallback<Integer> callback);

    void deleteRuleSet(List<Integer> ruleSetIds, AsyncCallback<?> callback);

    void saveAndRunRuleSet(UIRuleSet ruleSet, AsyncCallback<?> callback);

    void enableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> callback);

    void disableRuleSets(List<Integer> ruleSetIds, AsyncCallback<?> callback);

    void getPackageType(int ruleSetId, AsyncCallback<Packages> callback);

    void getCustomRules(String pkgType, AsyncCallback<UiCustomRuleTree> callback) throws NeptuneException;

    void customRulesExist(String pkgType, AsyncCallback<Boolean> callback) throws NeptuneException;

    void isCurrentUserAssociatedSelfPartner(AsyncCallback<Boolean> callback);
}
