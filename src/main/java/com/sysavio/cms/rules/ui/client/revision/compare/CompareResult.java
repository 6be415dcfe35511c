/*
 * Carries the two compared rule-set revisions together with the Diff tree between them over GWT
 * RPC, exposed only through getters.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

public class CompareResult implements IsSerializable {

    private UIRuleSet ruleSet1;

    private UIRuleSet ruleSet2;

    private Diff diff;

    /**
     * GWT RPC serialization of an IsSerializable type needs this no-argument constructor.
     */
    public CompareResult() {

    }

    public CompareResult(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff) {
        this.ruleSet1 = ruleSet1;
        this.ruleSet2 = ruleSet2;
        this.diff = diff;
    }

    public UIRuleSet getRuleSet1() {
        return ruleSet1;
    }

    public UIRuleSet getRuleSet2() {
        return ruleSet2;
    }

    public Diff getDiff() {
        return diff;
    }
}
