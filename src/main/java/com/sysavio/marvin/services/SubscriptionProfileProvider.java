package com.sysavio.marvin.services;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetTree;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.engine.Evaluator;
import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * EJB to support the Enhanced Subscribers use case.
 */
@Stateless
public class SubscriptionProfileProvider implements ISubscriptionProfileProvider {
	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;

	@EJB
	private ISiteManager siteManager;

	/**
	 * Uses every enabled NORMALIZATION rule set with an enhancement action, and takes the site
	 * from the title.
	 */
	@TransactionAttribute
	public Collection<Long> getSubscriptionProfiles(Title title) {
		List<TreRuleSet> ruleSets = getRuleSets(null);
		return getSubscriptionProfilesHelper(ruleSets, title, null);
	}

	@TransactionAttribute
	public Collection<Long> getSubscriptionProfilesByRuleSet(Title title, Integer ruleSetId) {
		List<TreRuleSet> ruleSets = getRuleSets(ruleSetId);
		return getSubscriptionProfilesHelper(ruleSets, title, null);
	}

	@TransactionAttribute
	public Collection<Long> getSubscriptionProfiles(Title title, TreEvent event) {
		List<TreRuleSet> ruleSets = getRuleSetByEvent(event);
		return getSubscriptionProfilesHelper(ruleSets, title, null);
	}

	/**
	 * The given site replaces the title's own site, and only TARGETED rule sets are used.
	 */
	@TransactionAttribute
	public Collection<Long> getSubscriptionProfilesBySite(Title title, Integer siteId) {
		List<TreRuleSet> ruleSets = getRuleSetByEvent(TreEvent.TARGETED);
		return getSubscriptionProfilesHelper(ruleSets, title, siteId);
	}

	/**
	 * Returns the union of profile ids from rules whose conditions pass; the Set drops repeated
	 * ids. Any exception inside one rule set is wrapped with its id and ends the whole call, so
	 * there are no partial results.
	 */
	private Collection<Long> getSubscriptionProfilesHelper(List<TreRuleSet> ruleSets, Title title, Integer siteId) {

		Set<Long> ids = new HashSet<Long>();
		Evaluator e = new Evaluator();

		for (TreRuleSet ruleSet : ruleSets) {
			// The TitleExt carries the actions of every rule in the set, not only enhancement
			// ones.
			TitleExt titleExt = buildTitleExt(ruleSet, title);

			try {
				// Evaluate the title spec of the rule set.
				TitleFilter filter = ruleSet.getFilter();
				RetTree filterTree;
				if (filter.getRootNode() != null) {
					filterTree = filter.getRootNode().getAsOptimizedTree();
				} else {
					filterTree = new RetTree();
				}

				Site s;
				// siteManager.getSite can return null, which then counts as the global case.
				if (siteId != null) {
					s = siteManager.getSite(siteId);
				} else {
					s = siteLookup(title);
				}

				// With no site, only rule sets marked run-on-global apply. With a site, the rule
				// set must list it directly or under a logical site, even when it is marked
				// run-on-global.
				if ((s == null && ruleSet.isRunOnGlobal()) || (s != null && siteValidForRule(s, ruleSet.getSites()))) {
					if (e.evaluateTitleFilter(ruleSet.getRuleSetId(), filterTree, titleExt, filter.getCriteriaMode())) {
						// Now we need to evaluate each rule on target.
						for (TreRule rule : ruleSet.getRules()) {
							Set<Long> idsFromRule = getIdsFromActions(rule);

							// If this rule, does not contain a subscriber profile action, then we can skip.
							if (idsFromRule.size() == 0)
								continue;

							ExpNode expnode = ((TreStandardRule) rule).getConditions();
							// A rule without conditions is passed to evaluateNode as a null node.
							RetNode node = null;
							if (expnode != null) {
								RetTree tree = expnode.getAsOptimizedTree();
								node = tree.getRoot();
							}
							EvaluatorResults evalResults = e.evaluateNode(node, titleExt);
							// If passed add the ids to the list.
							if (evalResults.passed()) {
								ids.addAll(idsFromRule);
							}
						}
					}
				}
			} catch (Exception ex) {
				RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + ruleSet.getRuleSetId(), ex);
				throw ex1;
			}
		}
		return ids;
	}

	/**
	 * Allows for the lookup of the title's distribution site
	 * 
	 * @param t
	 *            The title for this lookup.
	 * @return The site of the title if host has a Site Manager EJB and title in question have a valid ID, the ability to find the associated Site, and
	 *         the associated Site is not null. Otherwise it will return null.
	 */
	private Site siteLookup(Title t) {
		if (siteManager != null && t.getId() != null) {
			return siteManager.getAssociatedDistributionSite(t.getId());
		}
		return null;
	}

	/**
	 * Determines if a Site is valid for a rule based on a collection of Sites bound to a rule
	 * 
	 * @param site
	 *            Site to examine for validity based on list of Sites from the rule.
	 * @param rsSites
	 *            Collection of Sites bound to the rule's configuration
	 * @return true if this Site is valid against a collection of Sites found on a rule. False otherwise. Note, this is BASED on Rule configuration, not
	 *         Rule labels.
	 */
	private boolean siteValidForRule(Site site, Collection<Site> rsSites) {
		// Check the ruleset contains the site we are looking to run.
		for (Site rsSite : rsSites) {
			// Matches on equal id, or recursively on any child of a logical site.
			if (rsSite.getId().equals(site.getId()) || (rsSite instanceof LogicalSite && siteValidForRule(site, rsSite.getSiteChildren()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the Metadata Enhancement identifiers that a rule impacts on via the enhanced subscriber profile action.
	 * 
	 * @param rule
	 *            The TreRule to examine
	 * @return A Set of Metadata Enhancement Identifiers. If the rule DOES NOT have an actions for enhanced subscriber profiles, the Set will be empty.
	 *         i.e. if the rule has no actions.
	 */
	private Set<Long> getIdsFromActions(TreRule rule) {
		// Only actions whose fieldType is ENHANCEMENT count, and their sectionType is parsed as a
		// long. Such an action without sectionType parses "" and throws NumberFormatException.
		Set<Long> idsFromRule = new HashSet<Long>();

		// Loop through the rule's actions. We are looking for METADATA_ENHANCEMENT actions.
		// If they exist we want to get the IDs (in sectionType) from them.
		for (TreAction a : rule.getActions()) {
			String sectionType = "";
			boolean isMetaDataEnhancement = false;
			// Look at the parameters on the actions. If they are the fieldType,
			// get the value the field type is set to. If it is a METADATA_ENHANCEMENT
			// action we are interested in it.
			for (TreActionParameterValue param : a.getParams()) {
				if (param.getName().equals("fieldType")) {
					// If fieldType appears more than once, the last one decides. Parameter order
					// does not matter otherwise.
					isMetaDataEnhancement = param.getValue().equals("ENHANCEMENT"); // todo: parameterize this "magic" value
				}
				if (param.getName().equals("sectionType")) {
					sectionType = param.getValue();
				}
			}
			if (isMetaDataEnhancement) {
				idsFromRule.add(Long.parseLong(sectionType));
			}
		}
		return idsFromRule;
	}

	private TitleExt buildTitleExt(TreRuleSet rs, Title title) {
		List<TreAction> actions = new ArrayList<TreAction>();
		if (rs.getRules() != null) {
			for (TreRule rule : rs.getRules()) {
				actions.addAll(rule.getActions());
			}
		}

		return new TitleExt(title, actions, null);
	}

	/**
	 * Given an id, the enabled flag is not checked; without an id, only enabled rule sets are
	 * returned. No DISTINCT is used, so a rule set can come back once per matching action. The
	 * helper's Set keeps the profile ids from repeating.
	 */
	public List<TreRuleSet> getRuleSets(Integer ruleSetId) {
		// Grab all ruleSets the "enhanced subscriber profile" feature will use.

		StringBuffer queryString = new StringBuffer(
				"SELECT tr " + "FROM	 TrePackage p " + "JOIN	 p.ruleSets tr " + "JOIN  tr.rules r " + "join  r.actions a " + "join  a.params fieldType "
						+ "WHERE p.name = 'NORMALIZATION' " + "and ");
		// The base query ends in "and ", so both branches must append a condition.
		if (ruleSetId != null) {
			queryString.append("tr.ruleSetId = :ruleSetId ");
		} else {
			// Has to be enabled
			queryString.append("tr.enabled = true ");
		}
		queryString.append("and   " + "fieldType.name = 'fieldType' " + "and   " + "fieldType.value = 'ENHANCEMENT' " + // todo: parameterize this "magic" value
				"order by tr.order_");
		
		Query query = entityManager.createQuery(queryString.toString());
		if (ruleSetId != null) {
			query.setParameter("ruleSetId", ruleSetId);
		}
		@SuppressWarnings("unchecked")
		List<TreRuleSet> result = query.getResultList();
		return result;
	}

	@TransactionAttribute
	public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long subscriptionProfileId) {

		// Select the rule set, its package and the field identifiers of the profile.
		String queryString = "SELECT tr.ruleSetId, tr.ruleName, p.name, field.value  " + // todo: parameterize the "magic" fields
				"FROM	 TrePackage p " + "JOIN	 p.ruleSets tr " + "JOIN  tr.rules r " + "join  r.actions a " + "join  a.params fieldType "
				+ "join  a.params profile "
				+ // todo: parameterize the "magic" fields
				"join  a.params field " + // todo: parameterize the "magic" fields
				"WHERE p.name = 'NORMALIZATION' " + "and   " + "fieldType.name = 'fieldType' " + "and   " + "fieldType.value = 'ENHANCEMENT' " + "and   " + // todo:
																																												 // parameterize
																																												 // "magic"
																																												 // value
				"profile.name = 'sectionType' " + "and   " + "profile.value = :profileId " + "and   " + "field.name = 'xpath' " + "group by tr.ruleSetId, tr.ruleName, p.name, field.value "
				+ // Have to group, as an action can have multiple xPaths. When it is grouped and field.value included, it will create a row for each xpath.
				"order by tr.ruleSetId";

		Query query = entityManager.createQuery(queryString);
		// sectionType values are stored as text, so the id is bound as a string.
		query.setParameter("profileId", subscriptionProfileId.toString());
		@SuppressWarnings("unchecked")
		List<Object[]> queryResult = query.getResultList();

		List<RuleSetSubscriptionProfile> result = new ArrayList<RuleSetSubscriptionProfile>();

		// In the for loop, we are looking to see if consecutive rows have the same ruleSetId.
		// if they do we are creating a list of xPaths from the field value.
		RuleSetSubscriptionProfile currentRuleSet = null;
		for (Object[] row : queryResult) {
			// The cast unboxes an Integer; any other numeric type throws ClassCastException.
			int rsId = (int) row[0];
			String fieldIndentifier = row[3].toString();
			if (currentRuleSet != null && currentRuleSet.getRuleSetId() == rsId) {
				currentRuleSet.getFieldIdentifiers().add(fieldIndentifier);
			} else {
				String ruleName = row[1].toString();
				String packageName = row[2].toString();
				List<String> fieldIdentifiers = new ArrayList<String>();
				fieldIdentifiers.add(fieldIndentifier);
				currentRuleSet = new RuleSetSubscriptionProfile(rsId, ruleName, packageName, subscriptionProfileId, fieldIdentifiers);
				result.add(currentRuleSet);
			}
		}
		return result;
	}

	@TransactionAttribute
	public Collection<ShallowRuleSet> getAllRulesUsingThisProfile(ISubscriptionProfile subscriptionProfile) {

		String subscriptionProfileId = subscriptionProfile.getId().toString();
		List<String> fields = new ArrayList<String>();
		for (IMetadataEnhancementField field : subscriptionProfile.getFields()) {
			fields.add(field.getFieldIdentifier());
		}

		// Select the rule sets using the profile's fields as shallow rule sets.
		String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) " + // todo: parameterize the "magic" fields
				"FROM	 TrePackage p " + "JOIN	 p.ruleSets tr " + "JOIN  tr.rules r " + "join  r.actions a " + "join  a.params fieldType "
				+ "join  a.params profile "
				+ // todo: parameterize the "magic" fields
				"join  a.params field " + // todo: parameterize the "magic" fields
				"WHERE p.name = 'NORMALIZATION' " + "and   " + "fieldType.name = 'fieldType' " + "and   " + "fieldType.value = 'ENHANCEMENT' " + "and   " + // todo:
																																												 // parameterize
																																												 // "magic"
																																												 // value
				"profile.name = 'sectionType' " + "and   " + "profile.value = :profileId " + "and   " + "field.name = 'xpath' " + "and   " + "field.value in (:fields) " + // The list of
																																														 // field identifiers
																																														 // of the profile.
				"group by tr.ruleSetId, tr.ruleName, p.name " + // Have to group, as an action can have multiple xPaths. When it is grouped, it will create a
																	// row.
				"order by max(tr.order_)"; // Have to order by something aggregrate, as we are grouping by the TreRule.

		Query query = entityManager.createQuery(queryString);
		query.setParameter("profileId", subscriptionProfileId);
		query.setParameter("fields", fields);

		@SuppressWarnings("unchecked")
		List<ShallowRuleSet> result = query.getResultList();

		return result;
	}

	/**
	 * The event is matched by its enum name. Only enabled rule sets with an enhancement action are
	 * returned, ordered by order_.
	 */
	public List<TreRuleSet> getRuleSetByEvent(TreEvent event) {
		// Get enabled rule sets by event ordered by rule set order
		String queryStr = "SELECT tr " + "FROM	 TrePackage p " + "JOIN	 p.ruleSets tr " + "JOIN	 tr.eventsHibernate e " + "JOIN  tr.rules r "
				+ "join  r.actions a " + "join  a.params fieldType " + "WHERE p.name = 'NORMALIZATION' " + "and   e.name = :eventName " + "and   "
				+ "tr.enabled = true " + "and   " + "fieldType.name = 'fieldType' and   " + "fieldType.value = 'ENHANCEMENT' " + // todo: parameterize this "magic" value
				"order by tr.order_";
		
		Query query = entityManager.createQuery(queryStr);
		query.setParameter("eventName", event.name());
		@SuppressWarnings("unchecked")
		List<TreRuleSet> ruleSets = query.getResultList();
		return ruleSets;
	}
}
