/*
 * Runs rule sets from the rule manager against a title and merges each set's outcome into one
 * RuleResults. Most public entry points name a package, and sometimes an event, then use
 * siteLookup to find the title's distribution site. They fetch that site's rule sets, or the
 * global ones when there is no site, and pass them to runRulerHelper. For each enabled set whose
 * title filter passes, targeting sets add their site ids directly. Other sets run the Evaluator
 * only when the title's site matches the set's sites or, with no site, when the set runs on
 * global. A failure inside a set is rethrown as a RuleExecutionException naming that set.
 */
package com.sysavio.marvin.event;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.engine.Evaluator;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * This session bean is the main activity for a rule execution.
 *
 */
@Stateless
public class EventHandler implements IRuleExecutionHandler {

	private static final Logger logger = Logger.getLogger(EventHandler.class);

	private IRuleManager ruleManager;
	private ISiteManager siteManager;

	/**
	 * Both managers are looked up here and not again. A failed lookup is only logged and leaves
	 * the field null, so siteLookup then returns null and every title is handled as having no
	 * site.
	 */
	public EventHandler() {
		try {
			ruleManager = (IRuleManager) InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		} catch (Exception e) {
			siteManager = null;
			logger.error("Could locate rule manager service within rules component.", e);
		}
		try {
			siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			siteManager = null;
			logger.error("Could locate site service within rules component.", e);
		}
	}

	public RuleResults runRuler(Title title, TreEvent event) {
		logger.info("Running rules for event: " + (event == null ? "null" : event.name()));
		// Only the package name is set, because the lookups below use nothing else from the
		// TrePackage.
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler(title, event, tp);
	}

	@Override
	public RuleResults runRuler(Title title, List<Integer> ruleSetIds) {
		logger.info("Running rule sets: " + (ruleSetIds == null ? "null" : ruleSetIds));
		// The sets are run in the order the manager returns them. The site and global checks in
		// runRulerHelper still apply.
		Collection<TreRuleSet> ruleSets = ruleManager.getRuleSets(ruleSetIds);
		return runRuler(title, ruleSets);
	}
	
	public void testNormalization(Title title,Integer ruleSetId) {
		testNormalization(title, ruleSetId, null);
	}

	public void testNormalizationTargeting(Title title, Integer siteId) {
		// Only NORMALIZATION sets tied to this site and the TARGETED event are run. Unlike
		// runRulerHelper, there is no global fallback, so the site must match the set's sites.
		Collection<TreRuleSet> ruleSets = ruleManager.getRuleSetBySitePackageEvent(siteId, "NORMALIZATION", TreEvent.TARGETED);
		RuleResults results = new RuleResults(title);
		Evaluator e = new Evaluator();
		
		for (TreRuleSet rs : ruleSets) {
			try {
				TitleExt titleExt = buildTitleExt(rs, title, null);
				
				// The check sits inside the loop, so a null siteId goes unnoticed when no sets
				// come back. Otherwise the catch below wraps it in a RuleExecutionException.
				if (null == siteId) {
					throw new IllegalArgumentException("You must provide a siteId");
				}
				if (rs.getEnabled() && e.evaluateTitleFilter(rs, titleExt)) {
					Site s = siteManager.getSite(siteId);
					if (siteValidForRule(s,rs.getSites())) {
						results.merge(e.evaluateRules(rs, titleExt));
					}
				}
				
				
			} catch (Exception ex) {
				RuleExecutionException ex1 = new RuleExecutionException(
						"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;
			}
		}
		
	}
	/**
	 * Runs one NORMALIZATION set by id. Unlike the other paths, it does not check getEnabled. With
	 * a null siteId, or an id getSite can't resolve, the set runs only if it is marked
	 * run-on-global.
	 */
	public void testNormalization(Title title,Integer ruleSetId,Integer siteId) {
		logger.info("Running rule sets: " + (ruleSetId == null ? "null" : ruleSetId));
		Collection<TreRuleSet> ruleSets = ruleManager.getRuleSets(Arrays.asList(new Integer[] { ruleSetId }));
		// An unknown id gives zero sets and fails here. These argument errors are thrown before
		// the try, so they reach the caller unwrapped.
		if(1 != ruleSets.size()) {
			throw new IllegalArgumentException("The ruleSet id you provided is not valid. RuleSetId = "+ruleSetId);
		}
		TreRuleSet rs = ruleSets.iterator().next();
		TrePackage trePackage = rs.getTpackage();
		if(!"NORMALIZATION".equalsIgnoreCase(trePackage.getName())) {
			throw new IllegalArgumentException("The ruleSet you provided is not a normalization rule set. It is a "+trePackage.getName());
		}
		RuleResults results = new RuleResults(title);
		Evaluator e = new Evaluator();
		try {
			TitleExt titleExt = buildTitleExt(rs, title, null);
			if (e.evaluateTitleFilter(rs, titleExt)) {
				Site s = null;
				if(null != siteId) {
					s = siteManager.getSite(siteId);
				}
				if((s == null && rs.isRunOnGlobal()) || (s != null && siteValidForRule(s,rs.getSites()))) {
					results.merge(e.evaluateRules(rs, titleExt));
				}
			}
		} catch (Exception ex) {
			RuleExecutionException ex1 = new RuleExecutionException(
					"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
			throw ex1;
		}
	}

	@Override
	public RuleResults runRuler(Title title, TrePackage tpackage) {
		logger.info("Running rules of type: " + (tpackage == null ? "null" : tpackage.getName()));
		// The log line tolerates a null package, but this call needs tpackage to be non-null.
		String packName = tpackage.getName();
		Site s = siteLookup(title);
		List<TreRuleSet> setOfRuleSets;
		// A title with a distribution site gets that site's sets, and a new or unmapped title gets
		// the global sets.
		if (s != null) {
			setOfRuleSets = ruleManager.getRuleSetBySitePackage(s.getId(), packName);
		} else {
			setOfRuleSets = ruleManager.getGlobalRuleSetsByPackage(packName);
		}
		return runRuler(title, setOfRuleSets);
	}

	public RuleResults runRuler(Title title, TreEvent event, TrePackage tpackage) {
		logger.info("Running rules of type: " + (tpackage == null ? "null" : tpackage.getName()) + " for event: "
				+ (event == null ? "null" : event.name()));
		String packageName = tpackage.getName();
		Site s = siteLookup(title);
		List<TreRuleSet> setOfRuleSets;
		if (s != null) {
			setOfRuleSets = ruleManager.getRuleSetBySitePackageEvent(s.getId(), packageName, event);
		} else {
			// Only this global branch calls event.name(), so a null event fails here but is passed
			// unchanged in the site branch.
			setOfRuleSets = ruleManager.getGlobalRSByPackAndEvnt(packageName, event.name());
		}
		return runRuler(title, setOfRuleSets);
	}

	public RuleResults runNationalizeRuler(Title title) {
		TrePackage tp = new TrePackage();
		// Runs the NORMALIZATION package with no event filter.
		tp.setName("NORMALIZATION");
		return runRuler(title, tp);
	}

	public RuleResults runNationalizeRuler(Title title, TreEvent event) {
		TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler(title, event, tp);
	}

	/**
	 * The lookup matches the event overload of runRuler, but refId is passed into every TitleExt
	 * built for the run.
	 */
	public RuleResults runNormalizeRule(Title title, TreEvent event, String refId) {
		String packageName = "NORMALIZATION";
		logger.info("Running rules of type: normalization for event: " + (event == null ? "null" : event.name()));
		Site s = siteLookup(title);
		List<TreRuleSet> setOfRuleSets;
		if (s != null) {
			setOfRuleSets = ruleManager.getRuleSetBySitePackageEvent(s.getId(), packageName, event);
		} else {
			setOfRuleSets = ruleManager.getGlobalRSByPackAndEvnt(packageName, event.name());
		}
		return runRulerHelper(title, setOfRuleSets, refId);
	}

	public RuleResults runProcessContentRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler(title, tp);
	}

	public RuleResults runValidateRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("VALIDATION");
		return runRuler(title, tp);
	}

	public RuleResults runTargetingRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("TARGETING");
		return runRuler(title, tp);
	}

	public RuleResults runPrioritizationRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("PRIORITIZATION");
		return runRuler(title, tp);
	}

	public Set<Integer> getTargetedSites(Title title) {
		Set<Integer> targetedSiteIds = new HashSet<Integer>();
		RuleResults ruleResults = runTargetingRuler(title);

		// The set returned by getSiteIds replaces the empty set created above.
		targetedSiteIds = ruleResults.getSiteIds();
		return targetedSiteIds;
	}

	public RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSet) {
		return runRulerHelper(title, ruleSet, null);
	}

	private RuleResults runRulerHelper(Title title, Collection<TreRuleSet> ruleSet, String refId) {
		RuleResults results = new RuleResults(title);

		Evaluator e = new Evaluator();
		for (TreRuleSet rs : ruleSet) {
			try {
				String titleIdStr = title.getId() != null ? title.getId().toString() : "NEW TITLE";
				logger.debug("Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName()
						+ "\" Enabled:" + rs.getEnabled() + " titleId = " + titleIdStr);

				TrePackage trePackage = rs.getTpackage();
				// The package is recorded before the enabled and filter checks, so skipped sets
				// still count as run.
				results.addRuleTypeRun(trePackage);
				TitleExt titleExt = buildTitleExt(rs, title, refId);
				if (rs.getEnabled() && e.evaluateTitleFilter(rs, titleExt)) {
					// A passing targeting set adds every one of its site ids to the results,
					// without calling evaluateRules or checking the title's site.
					if ("TARGETING".equalsIgnoreCase(trePackage.getName())) {
						// Special stuff for targeting
						RuleResults rr = new RuleResults(title);
						// Any time we get rules that we know filter, we can set the target set
						Set<Site> sites = rs.getSites();
						for (Site site : sites) {
							logger.debug("Got targetedSite site : " + site);
							Integer siteId = site.getId();
							rr.addSiteId(siteId);
						}
						results.merge(rr);

					} else {
						// The site is looked up again for each set, so a title with an id triggers
						// one siteManager query per non-targeting set.
						Site s = siteLookup(title);
						// For example, with the title's site id 7 and a set whose sites hold a
						// LogicalSite with child 7, the recursive match succeeds and the set's
						// rules run.
						if ((s == null && rs.isRunOnGlobal())
								|| (s != null && siteValidForRule(s, rs.getSites()))) {
							results.merge(e.evaluateRules(rs, titleExt));
						}
					}
				}
				logger.debug("Finished Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() 
							+ " titleId = " + titleIdStr);
			} catch (Exception ex) {
				RuleExecutionException ex1 = new RuleExecutionException(
						"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;
			}
		}

		return results;
	}

	private TitleExt buildTitleExt(TreRuleSet rs, Title title, String refId) {
		// Actions from every rule are collected in rule order, and a null rule list gives an empty
		// action list. Each rule's getActions must be non-null.
		List<TreAction> actions = new ArrayList<TreAction>();
		if (rs.getRules() != null) {
			for (TreRule rule : rs.getRules()) {
				actions.addAll(rule.getActions());
			}
		}

		return new TitleExt(title, actions, refId);
	}

	private boolean siteValidForRule(Site site, Collection<Site> rsSites) {

		for (Site rsSite : rsSites) {
			// Sites match by id. For a LogicalSite, the search also recurses into its children at
			// any depth, so a site two levels under a logical site still matches. An empty
			// collection gives false.
			if (rsSite.getId().equals(site.getId()) || 
					(rsSite instanceof LogicalSite && siteValidForRule(site, rsSite.getSiteChildren()))) {
				return true;
			}
		}
		return false;
	}

	private Site siteLookup(Title t) {
		// A title with no id (unsaved) or a missing site manager yields null, which callers treat
		// as the global case.
		if (siteManager != null && t.getId() != null) {
			return siteManager.getAssociatedDistributionSite(t.getId());
		}
		return null;
	}

}
