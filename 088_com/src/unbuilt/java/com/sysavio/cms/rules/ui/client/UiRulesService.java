/*
 * Defines the synchronous GWT RPC contract for rule sets: listing them per package type, loading,
 * saving, ordering, enabling, disabling and deleting them, and reading custom rules. Clients call
 * it through UiRulesServiceAsync, whose methods must match these one for one in name and parameter
 * types plus a trailing callback; a NeptuneException thrown on the server reaches the callback's
 * onFailure.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The path is resolved against the GWT module base URL, so the server's servlet mapping must use
 * the same relative path.
 */
@RemoteServiceRelativePath("service/rules/uiRulesService")
public interface UiRulesService extends RemoteService{
    
    public List<UIRuleListItem> getRuleSetsByPackage(String packagestype) throws NeptuneException;
    
    public void saveRuleSetOrder(String packagestype,List<UIRuleListItem> ruleSets) throws NeptuneException ;
    
    public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException;
    
    public int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException;
    public int saveRuleSet(UIRuleSet ruleSet, boolean runAfterSave) throws NeptuneException;
    
    public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException;

    public void saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException;
    
    public void enableRuleSets(List <Integer> ruleSetIds) throws NeptuneException;
    public void disableRuleSets(List <Integer> ruleSetIds) throws NeptuneException;

    public Packages getPackageType(int ruleSetId) throws NeptuneException;

    public UiCustomRuleTree getCustomRules(String pkgType) throws NeptuneException;

    public boolean customRulesExist(String pkgType) throws NeptuneException;

    public boolean isCurrentUserAssociatedSelfPartner();
}
