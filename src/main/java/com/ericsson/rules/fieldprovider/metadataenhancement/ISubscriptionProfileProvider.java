package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

import javax.ejb.Local;

/**
 * Local view of the rules engine's subscription profile provider: which subscription profiles the
 * rule sets assign to a title, and which rule sets use a profile.
 */
@Local
public interface ISubscriptionProfileProvider {

    Collection<Long> getSubscriptionProfiles(Title title);

    Collection<Long> getSubscriptionProfilesByRuleSet(Title title, Integer ruleSetId);

    Collection<Long> getSubscriptionProfiles(Title title, TreEvent event);

    Collection<Long> getSubscriptionProfilesBySite(Title title, Integer siteId);

    Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long subscriptionProfileId);

    Collection<ShallowRuleSet> getAllRulesUsingThisProfile(ISubscriptionProfile subscriptionProfile);
}
