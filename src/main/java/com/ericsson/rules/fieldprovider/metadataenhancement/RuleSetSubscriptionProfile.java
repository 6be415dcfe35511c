/*
 * Serializable holder that ties one rule set (id, name, package) to a subscription profile id and
 * the identifiers of the profile fields it uses; every field is final and set only by the
 * constructor.
 */
package com.ericsson.rules.fieldprovider.metadataenhancement;

import java.io.Serializable;
import java.util.List;

/**
 * A rule set that uses fields of a subscription profile, with the identifiers of those fields.
 */
public class RuleSetSubscriptionProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, unlike the Long profile id, so it cannot be null.
     */
    private final int ruleSetId;
    private final String ruleSetName;
    private final String packageName;
    private final Long subscriptionProfileId;
    /**
     * Stored as passed, not copied, so the caller and this object share one list; serializing
     * needs that list to be serializable.
     */
    private final List<String> fieldIdentifiers;

    public RuleSetSubscriptionProfile(int ruleSetId, String ruleSetName, String packageName, Long subscriptionProfileId,
            List<String> fieldIdentifiers) {
        this.ruleSetId = ruleSetId;
        this.ruleSetName = ruleSetName;
        this.packageName = packageName;
        this.subscriptionProfileId = subscriptionProfileId;
        this.fieldIdentifiers = fieldIdentifiers;
    }

    public int getRuleSetId() {
        return ruleSetId;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getSubscriptionProfileId() {
        return subscriptionProfileId;
    }

    /** The live list: callers add to it. */
    public List<String> getFieldIdentifiers() {
        return fieldIdentifiers;
    }
}
