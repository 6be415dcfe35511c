/*
 * Finds which subscription-profile ids apply to a title, and lists the rule sets that reference a
 * given profile. getSubscriptionProfiles loads the enabled NORMALIZATION rule sets whose actions
 * carry fieldType ENHANCEMENT. For each set it checks the set's site scope against the title's
 * distribution site, then runs the set's title filter and each rule's conditions through one
 * shared Evaluator. It collects the sectionType action values of the rules that pass. The two
 * getAllRulesUsingThisProfile overloads query the same rule sets by sectionType value; the second
 * also requires an xpath parameter among the profile's field identifiers.
 */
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
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.engine.Evaluator;
import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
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

@Stateless
public class SubscriptionProfileProvider implements ISubscriptionProfileProvider {
	@PersistenceContext (unitName="rulesds")
	private EntityManager entityManager;

	@EJB
	private ISiteManager siteManager;
	
	@TransactionAttribute
	public Collection<Long> getSubscriptionProfiles(Title title) {
	
		// Rows come back ordered by tr.order_, and the joins through rules, actions and params can
		// return a rule set more than once; the id Set absorbs the repeated ids.
		List<TreRuleSet> ruleSets = getRuleSets();
		Set<Long> ids = new HashSet<Long>();
		Evaluator evaluator = new Evaluator();
		for (TreRuleSet ruleSet : ruleSets) {
			// A TitleExt is built per rule set and carries the actions of every rule in that set,
			// not only the rules that later pass.
			TitleExt titleExt = buildTitleExt(ruleSet, title);
			try {
                                // The site lookup sits inside the try, so its failures are also
                                // wrapped in a RuleExecutionException naming the rule set, and
                                // that ends the whole call.
                                Site site = siteLookup(title);
				// A set runs either when the title has no distribution site and the set is flagged
				// to run globally, or when the title's site appears in the set's sites directly or
				// beneath a logical site.
				if (((site == null) && 
				        ruleSet.isRunOnGlobal()) || 
				        ((site != null) && this.siteValidForRule(site, ruleSet.getSites()))) {
					if (evaluator.evaluateTitleFilter(ruleSet, titleExt)) {
						for (TreRule rule : ruleSet.getRules()) {
							Set<Long> idsFromRule = getIdsFromActions(rule);
							// Rules that yield no sectionType ids are not evaluated, since they
							// could add nothing to the result.
							if (idsFromRule.size() > 0) {
								// Any rule that yields ids is cast to TreStandardRule; another
								// TreRule subtype throws ClassCastException, which the catch below
								// wraps.
								ExpNode expnode = ((TreStandardRule) rule).getConditions();
								// When the rule has no conditions, node stays null and
								// evaluateNode receives null.
								RetNode node = null;
								if (expnode != null) {
									RetTree tree = expnode.getAsOptimizedTree();
									node = tree.getRoot();
								}

								EvaluatorResults evalResults = evaluator.evaluateNode(node, titleExt);
								if (evalResults.passed()) {
									ids.addAll(idsFromRule);
								}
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

	private Site siteLookup(Title t) {
		// With no injected site manager or a title with a null id, the method returns null, which
		// sends the caller to the run-on-global branch.
		if ((siteManager == null) || (t.getId() == null)) {
			return null;
		} else {
			return siteManager.getAssociatedDistributionSite(t.getId());
		}
	}
        
    /**
     * Sites match by id, and the method recurses into the children of LogicalSite entries; for
     * example, a set listing logical site L with child S of id 7 accepts a title site of id 7 on
     * the recursive call.
     */
    private boolean siteValidForRule(Site site, Collection<Site> rsSites) {

		for (Site rsSite : rsSites) {
			if (rsSite.getId().equals(site.getId())) {
			    return true;
			}
			if ((rsSite instanceof LogicalSite) && 
				 siteValidForRule(site, rsSite.getSiteChildren())) {
				return true;
			}
        }
		return false;
	}


	/**
	 * Collects the value of every sectionType parameter across all actions; action params
	 * sectionType "42" and fieldType "ENHANCEMENT" give {42}, while a non-numeric value throws
	 * NumberFormatException.
	 */
	private Set<Long> getIdsFromActions(TreRule rule) {
		Set<Long> idsFromRule = new HashSet<Long>();
		for (TreAction a : rule.getActions()) {
			for (TreActionParameterValue param : a.getParams()) {
				if (param.getName().equals("sectionType")) {
					idsFromRule.add(Long.parseLong(param.getValue()));
				}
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
		TitleExt titleExt = new TitleExt(title, actions, null);
		return titleExt;
	}


	private List<TreRuleSet> getRuleSets() {
	
		String queryString =
			"SELECT tr FROM\t TrePackage p JOIN\t p.ruleSets tr " +
			"JOIN  tr.rules r join  r.actions a join  a.params fieldType " +
			"WHERE p.name = 'NORMALIZATION' and " +
			"  fieldType.name = 'fieldType' and " +
			"  fieldType.value = 'ENHANCEMENT' " +
			" and " +
			" tr.enabled = true order by tr.order_";

		Query query = entityManager.createQuery(queryString);
		List<TreRuleSet> result = (List<TreRuleSet>) query.getResultList();

		return result;


	}


	@TransactionAttribute
	public Collection<ShallowRuleSet> getAllRulesUsingThisProfile(Long subscriptionProfileId) {

		//get the id in the udt like string format
		String queryString =
			"SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) FROM\t TrePackage p JOIN\t p.ruleSets tr " +
			"JOIN  tr.rules r join  r.actions a join  a.params fieldType join  a.params profile " +
			"WHERE p.name = 'NORMALIZATION' and " +
			"  fieldType.name = 'fieldType' and " +
			"  fieldType.value = 'ENHANCEMENT' and " +
			"  profile.name = 'sectionType' and " +
			"  profile.value = :profileId " +
			"group by tr.ruleSetId, tr.ruleName, p.name order by max(tr.order_)";	

		Query query = entityManager.createQuery(queryString);
		
		// Parameter values are compared as strings, so the Long is bound in its toString form, for
		// example 42L as "42".
		query.setParameter("profileId", subscriptionProfileId.toString());

		List<ShallowRuleSet> result = (List<ShallowRuleSet>)query.getResultList();
		
		return result;
	}

	@TransactionAttribute
	public Collection<ShallowRuleSet> getAllRulesUsingThisProfile(ISubscriptionProfile subscriptionProfile) {
	
		String profileId = subscriptionProfile.getId().toString();

		List<String> fields = new ArrayList<String> ();
		
		for (IMetadataEnhancementField d : subscriptionProfile.getFields()) {
			fields.add(d.getFieldIdentifier());
		}

		// Separate joins on a.params let each alias match a different parameter of the same
		// action; group by folds repeated rows into one per rule set, ordered by max(tr.order_).
		String queryString =
			"SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) FROM\t TrePackage p JOIN\t p.ruleSets tr " +
			"JOIN  tr.rules r join  r.actions a join  a.params fieldType join  a.params profile join  a.params field " +
			"WHERE p.name = 'NORMALIZATION' and " +
			"  fieldType.name = 'fieldType' and " +
			"  fieldType.value = 'ENHANCEMENT' and " +
			"  profile.name = 'sectionType' and " +
			"  profile.value = :profileId and " +
			"  field.name = 'xpath' and " +
			"  field.value in (:fields) " +
			"group by tr.ruleSetId, tr.ruleName, p.name order by max(tr.order_)";	


		Query query = entityManager.createQuery(queryString);
		
		query.setParameter("profileId", profileId);	
		query.setParameter("fields", fields);

		List<ShallowRuleSet> result = (List<ShallowRuleSet>)query.getResultList();
		
		return result;
	
	}

}
