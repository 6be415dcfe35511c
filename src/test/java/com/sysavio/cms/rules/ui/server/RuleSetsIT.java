package com.sysavio.cms.rules.ui.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * RU2 (create a rule set), RU1 (list and search a package's rule sets, PostgreSQL full text),
 * RU5 (disable, delete), RU8 (the revision saved with each save, "service/rules/uiRuleSetRevisionService")
 * through the rules console's RPC service "service/rules/uiRulesService"
 * (UiRulesServiceImpl, RuleManagerImpl, the rulesds unit and the rule full-text migration started
 * with the application); RU3 editor lookups: the actions of a package (EN10, the @Action methods
 * of NormalizationActions through "service/rules/uiActionService") and the custom rules of a
 * package (EN11, the 084-086 rules loaded as plug-ins).
 */
public class RuleSetsIT {

    private static final String PATH = "service/rules/uiRulesService";
    private static final String SERVICE = "com.sysavio.cms.rules.ui.client.UiRulesService";

    @Test
    public void createListSearchDisableDelete() throws Exception {
        String name = "itrules" + System.currentTimeMillis();
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.NORMALIZATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        String saved = ObjectRpcCall.call(PATH, SERVICE, "saveRuleSet", UIRuleSet.class, ruleSet);
        Matcher m = Pattern.compile("^200 //OK\\[(\\d+),").matcher(saved);
        assertTrue(saved, m.find());
        int id = Integer.parseInt(m.group(1));
        RpcCall revisions = RpcCall.admin("service/rules/uiRuleSetRevisionService",
                "com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService", "fetchRuleSetRevisions", id);
        assertTrue(revisions.body, revisions.ok() && revisions.body.contains("\"admin\""));

        SearchCriteria byName = new SearchCriteria(Packages.NORMALIZATION.name());
        byName.setSearchValue(name);
        String found = ObjectRpcCall.call(PATH, SERVICE, "getRuleSets", SearchCriteria.class, byName);
        assertTrue(found, found.startsWith("200 //OK") && found.contains(name));
        SearchCriteria otherName = new SearchCriteria(Packages.NORMALIZATION.name());
        otherName.setSearchValue("nosuchname" + name);
        String notFound = ObjectRpcCall.call(PATH, SERVICE, "getRuleSets", SearchCriteria.class, otherName);
        assertTrue(notFound, notFound.startsWith("200 //OK") && !notFound.contains(name));

        List<Integer> ids = new ArrayList<Integer>(Arrays.asList(id));
        String disabled = ObjectRpcCall.call(PATH, SERVICE, "disableRuleSets", List.class, ids);
        assertTrue(disabled, disabled.startsWith("200 //OK"));
        String got = ObjectRpcCall.call(PATH, SERVICE, "getRuleSet", int.class, id);
        assertTrue(got, got.startsWith("200 //OK") && got.contains(name));

        String deleted = ObjectRpcCall.call(PATH, SERVICE, "deleteRuleSet", List.class, ids);
        assertTrue(deleted, deleted.startsWith("200 //OK"));
        assertFalse(ObjectRpcCall.call(PATH, SERVICE, "getRuleSet", int.class, id).startsWith("200 //OK"));
    }

    @Test
    public void editorLookups() throws Exception {
        String actions = ObjectRpcCall.call("service/rules/uiActionService",
                "com.sysavio.cms.rules.ui.client.UiActionService", "getActions", Packages.class, Packages.NORMALIZATION);
        assertTrue(actions, actions.startsWith("200 //OK") && actions.contains("replaceRegex"));
        String custom = ObjectRpcCall.call(PATH, SERVICE, "getCustomRules", String.class, "VALIDATION");
        assertTrue(custom, custom.startsWith("200 //OK") && custom.contains("DirectorNameValidation"));
    }
}
