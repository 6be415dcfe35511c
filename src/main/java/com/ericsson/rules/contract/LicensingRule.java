/*
 * Immutable pair of a rule set's id and name, as LicensingRuleImpl builds it from a query row;
 * both fields are final and set only by the constructor.
 */
package com.ericsson.rules.contract;

import java.io.Serializable;

/**
 * A licence-assignment rule: its id and name.
 */
public class LicensingRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long ruleId;
    private final String ruleName;

    public LicensingRule(final Long ruleId, final String ruleName) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }
}
