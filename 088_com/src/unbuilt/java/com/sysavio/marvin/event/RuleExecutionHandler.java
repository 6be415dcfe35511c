/*
 * Runs cached rule sets against a title and collects what they produce in a RuleResults. The
 * public entry points choose rule sets by package name, id, event or an explicit collection, and
 * look up the title's distribution site. Most of them then pass into runRulerHelper. For each rule
 * set, the helper builds a TitleExt from the rules' actions and checks the set's title filter with
 * an Evaluator. It then either adds the set's sites (targeting) or evaluates the rules when the
 * site matches. The constructor fetches the three services once and every call shares them; a
 * failure in any rule set is rethrown as RuleExecutionException naming that set's id.
 */
package com.sysavio.marvin.event;

import com.ericsson.cms.criteria.ret.RetTree;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.cms.titlefilter.TitleFilter;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Each run creates its own RuleResults and Evaluator, so the only state kept between calls is the
 * three service references.
 */
public class RuleExecutionHandler implements IRuleExecutionHandler
{

	private static final Logger logger = Logger.getLogger(RuleExecutionHandler.class);

	/**
	 * Supplies rule sets filtered by site, package and event for testNormalizationTargeting; the
	 * other paths read from ruleCache.
	 */
	private IRuleManager ruleManager;
	/**
	 * May be null after construction; siteLookup checks for that, while the other uses call it
	 * directly.
	 */
	private ISiteManager siteManager;
	/**
	 * Source of TreRuleSetCachable objects by id, by a list of ids or by package name.
	 */
	private IRuleManagerCache ruleCache;

	/**
	 * Resolves each service by name through InjectionUtil and logs lookup failures instead of
	 * throwing, so the handler is still built when a service is missing. The rule manager and the
	 * cache share one try block, so a failure on the first lookup also skips the cache lookup.
	 */
	public RuleExecutionHandler()
	{
		try
		{
			ruleManager = (IRuleManager) InjectionUtil.injectInstance(
					"cms/RuleManagerImpl/local",
					IRuleManager.class);
			ruleCache = (IRuleManagerCache) InjectionUtil.injectInstance(
					"cms/RuleManagerCache/local", IRuleManagerCache.class);
		} catch (Exception e)
		{
			siteManager = null;
			logger.error("Could not locate rule manager service within rules component.", e);
		}
		// Kept in its own try so a missing site service does not affect the rule services fetched
		// above.
		try
		{
			siteManager =
					(ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e)
		{
			siteManager = null;
			logger.error("Could not locate site service within rules component.", e);
		}

	}

	/**
	 * Runs the PROCESSING package, limited to rule sets whose events contain the given event; a
	 * null event removes that limit in runRulerHelper.
	 */
	public RuleResults runRuler(final Title title, final TreEvent event)
	{
		logger.debug("Running rules for event: " + (event == null ? "null" : event.name()));
		final TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return this.runRuler(title, event, tp);
	}

	/**
	 * Runs the cached sets for the given ids with no event limit and no refId, against the title's
	 * looked-up site.
	 */
	@Override
	public RuleResults runRuler(final Title title, final List<Integer> ruleSetIds)
	{
		logger.debug("Running rule sets: " + (ruleSetIds == null ? "null" : ruleSetIds));
		final Collection<TreRuleSetCachable> ruleSets = ruleCache.getRuleSets(ruleSetIds);
		final DistributionSite s = this.siteLookup(title);
		return this.runRulerHelper(title, ruleSets, null, s, null);
	}

	/**
	 * Runs every NORMALIZATION set through the package path and discards the results, so callers
	 * only observe exceptions.
	 */
	public void testNormalization(final Title title)
	{
		runRuler(title, new TrePackage("NORMALIZATION"));
	}
	/**
	 * Same as the package run except that refId is placed into each TitleExt; the results are
	 * discarded.
	 */
	public void testNormalization(final Title title, final String refId)
	{
		final String packName = "NORMALIZATION";

		final DistributionSite s = this.siteLookup(title);

		final List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage(packName);

		this.runRulerHelper(title, setOfRuleSets, refId, s, null);
	}
	/**
	 * A null siteId means only rule sets marked global get their rules evaluated.
	 */
	public void testNormalization(final Title title, final Integer ruleSetId)
	{
		testNormalization(title, ruleSetId, null, null);
	}
	public void testNormalization(final Title title, final Integer ruleSetId, final String refId)
	{
		testNormalization(title, ruleSetId, null, refId);
	}

	public void testNormalizationTargeting(final Title title, final Integer siteId)
	{
		testNormalizationTargeting(title, siteId, null);
	}

	/**
	 * Loads sets from the rule manager for the site, the NORMALIZATION package and the TARGETED
	 * event, not from the cache. Each enabled set whose filter matches and whose site list covers
	 * the site has its rules evaluated. The method returns nothing, so failures surface only as
	 * RuleExecutionException.
	 */
	public void testNormalizationTargeting(final Title title, final Integer siteId, final String refId)
	{
		final Collection<TreRuleSet> ruleSets = ruleManager.getRuleSetBySitePackageEvent(siteId, "NORMALIZATION", TreEvent.TARGETED);
		RuleResults results = new RuleResults(title);
		final Evaluator e = new Evaluator();
		for (final TreRuleSet rs : ruleSets)
		{
			try
			{
				TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
				TitleFilter filter = rs.getFilter();
				// The filter is converted to an optimized RetTree; a filter with no root node is
				// evaluated as an empty tree.
				RetTree filterTree = (filter.getRootNode() != null) ? filter.getRootNode().getAsOptimizedTree() : new RetTree();
				// This check runs inside the try, so a null siteId is wrapped in
				// RuleExecutionException with the set's id, and it is only reached when at least
				// one rule set is returned.
				if (siteId == null)
				{
					throw new IllegalArgumentException("You must provide a siteId");
				}
				if (rs.getEnabled() && e.evaluateTitleFilter(rs.getRuleSetId(), filterTree, titleExt, filter.getCriteriaMode()))
				{
					Site site = siteManager.getSite(siteId);
					List<Integer> siteIds = new ArrayList<Integer>();
					// siteValidForRule takes ids, so the set's Site objects are reduced to their
					// ids first.
					for(Site s : rs.getSites())
					{
						siteIds.add(s.getId());
					}
					if (siteValidForRule(site, siteIds))
					{
						e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
					}
				}

			} catch (Exception ex)
			{
				// Wraps every exception, including the IllegalArgumentException above, so the
				// first failing set stops the loop.
				final RuleExecutionException ex1 = new RuleExecutionException(
						"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;

			}
		}
	}

	public void testNormalization(
			final Title title,
			final Integer ruleSetId,
			final Integer siteId)
	{
		testNormalization(title, ruleSetId, siteId, null);
	}

	/**
	 * Wraps a rule set that did not come from the cache and runs it with no site, so it evaluates
	 * only if the set is global.
	 */
	public void testNormalization(final Title title, final TreRuleSet treRuleSet)
	{
		TreRuleSetCachable rs = new TreRuleSetCachable(treRuleSet);
		testNormalization(title, rs, null, null);
	}

	public void testNormalization(
			final Title title,
			final Integer ruleSetId,
			final Integer siteId,
			final String refId)
	{
		logger.debug("Running rule sets: " + (ruleSetId == null ? "null" : ruleSetId));
		// An unknown id fails here with IllegalArgumentException before any evaluation starts.
		TreRuleSetCachable rs = ruleCache.getRuleSet(ruleSetId);
		if(rs == null)
		{
			throw new IllegalArgumentException("The ruleSet id you provided is not valid. RuleSetId = " + ruleSetId);
		}
		testNormalization(title, rs, siteId, refId);
	}

	/**
	 * Requires a NORMALIZATION set. Rules are evaluated only if the filter matches and either no
	 * site is given and the set is global, or the site, or its parent, appears in the set's sites.
	 * Example: site 7 with parent 3 and set sites {3} passes.
	 */
	private void testNormalization(
			final Title title,
			final TreRuleSetCachable rs,
			final Integer siteId,
			final String refId)
	{
		TrePackage trePackage = rs.getTpackage();
		// Calling equalsIgnoreCase on the constant makes a null package name fail the check with
		// the message below rather than a NullPointerException.
		if (!"NORMALIZATION".equalsIgnoreCase(trePackage.getName()))
		{
			throw new IllegalArgumentException(
					"The ruleSet you provided is not a normalization rule set. It is a " + trePackage.getName());
		}


		RuleResults results = new RuleResults(title);
		final Evaluator e = new Evaluator();

		try
		{
			TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
			if (e.evaluateTitleFilter(rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode()))
			{
				Site s = null;
				// Without a siteId, s stays null, and the condition below then admits only global
				// sets.
				if(siteId != null)
				{
					s = siteManager.getSite(siteId);
				}
				if ((s == null && rs.isGlobal()) || (s != null && siteValidForRule(s, rs.getSites())))
				{
					e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
				}
			}

		} catch (Exception ex)
		{
			final RuleExecutionException ex1 = new RuleExecutionException(
					"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
			throw ex1;

		}
	}

	/**
	 * Runs every cached set of the named package against the title's site and logs the time each
	 * phase takes at debug level.
	 */
	@Override
	public RuleResults runRuler(final Title title, final TrePackage tpackage)
	{
		long t0 = System.currentTimeMillis();
		final String packName = tpackage.getName();

		final DistributionSite s = this.siteLookup(title);
		long t1 = System.currentTimeMillis();
		logger.debug("Time taken to siteLookup - time:" + (t1-t0) + "   :" + " type="
                + (tpackage == null ? "null" : tpackage.getName()) + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );


		final List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage(packName);
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to getRuleSetsByPackage - time:" + (t2-t1) + "   :" + " type="
                + (tpackage == null ? "null" : tpackage.getName()) + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );
		
		RuleResults rs = this.runRulerHelper(title, setOfRuleSets, null, s, null);
		long t3 = System.currentTimeMillis();
		logger.debug("Time taken to runRulerHelper - time:" + (t3-t2) + "   :" + " type="
                + (tpackage == null ? "null" : tpackage.getName()) + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );
		
		// For VALIDATION (any letter case), every set in the package gets its email flag recorded
		// by rule set id, whether or not it was enabled or matched.
		if(tpackage.getName().equalsIgnoreCase("VALIDATION")){
			Map<Integer,Boolean> ruleSetEmailNotificationMap = rs.getRuleSetEmailNotifyMap();
			for(TreRuleSetCachable tre : setOfRuleSets){
				TreRuleSet ruleSet = tre.getRuleSet();
				ruleSetEmailNotificationMap.put(ruleSet.getRuleSetId(), ruleSet.getIsEmailNotify());
			}	
		}
		
		return rs;
	}

	/**
	 * Like the package run, but restricted to sets listening for the event; only the total time is
	 * logged.
	 */
	public RuleResults runRuler(final Title title, final TreEvent event, final TrePackage tpackage)
	{
		long t0 = System.currentTimeMillis();
		final String packageName = tpackage.getName();

		final DistributionSite s = this.siteLookup(title);

		final List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage(packageName);
		RuleResults rs = this.runRulerHelper(title, setOfRuleSets, null, s, event);

		long t1 = System.currentTimeMillis();
		logger.debug("********** runRuler = " + (t1-t0) + " ms" + " type="
                + (tpackage == null ? "null" : tpackage.getName()) + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );

		return rs;
	}

	public RuleResults runNationalizeRuler(final Title title)
	{
		final TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler(title, tp);
	}
	
	public RuleResults runNationalizeRuler(final Title title, final TreEvent event){
		final TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler(title, event,tp);
	}

	/**
	 * NORMALIZATION run with both an event limit and a refId. Each phase is timed separately and
	 * then in total.
	 */
	public RuleResults runNormalizeRule(final Title title, final TreEvent event, final String refId){
		long t0 = System.currentTimeMillis();
		final String packageName = "NORMALIZATION";

		final DistributionSite s = this.siteLookup(title);
		long t1 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleSiteLookup = " + (t1-t0) + " ms" + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );
		
		final List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage(packageName);
		long t2 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleGetRuleSets = " + (t2-t1) + " ms" + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );
		
		RuleResults rs = this.runRulerHelper(title, setOfRuleSets, refId, s, event);
		long t3 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleRunRulerHelper = " + (t3-t2) + " ms" + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );

		logger.debug("********** runNormalizeRuleTotal = " + (t3-t0) + " ms" + " titleID = "
                + title.getId() + " originalTitleId = " + title.getOriginalId() );

		return rs;
	}
	
	public RuleResults runProcessContentRuler(final Title title)
	{
		final TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler(title, tp);
	}

	/**
	 * The VALIDATION name also makes runRuler fill the email notification map.
	 */
	public RuleResults runValidateRuler(final Title title)
	{
		final TrePackage tp = new TrePackage();
		tp.setName("VALIDATION");
		return runRuler(title, tp);
	}

	public RuleResults runTargetingRuler(final Title title)
	{
		final TrePackage tp = new TrePackage();
		tp.setName("TARGETING");
		return runRuler(title, tp);
	}

	public RuleResults runPrioritizationRuler(final Title title)
	{
		final TrePackage tp = new TrePackage();
		tp.setName("PRIORITIZATION");
		return runRuler(title, tp);
	}

	/**
	 * Targeting sets whose filter matches add their site ids without evaluating rules. The set
	 * returned is the union of those ids.
	 */
	public Set<Integer> getTargetedSites(final Title title)
	{
		final RuleResults ruleResults = runTargetingRuler(title);
		return ruleResults.getSiteIds();
	}

	/**
	 * Wraps plain TreRuleSets as cachable ones so they pass through the same helper as cached
	 * sets.
	 */
	public RuleResults runRuler(final Title title, final Collection<TreRuleSet> ruleSet)
	{
		final List<TreRuleSetCachable> cachableRuleSets = new ArrayList<TreRuleSetCachable>();

		final DistributionSite s = this.siteLookup(title);
		for (final TreRuleSet rs : ruleSet)
		{
			cachableRuleSets.add(new TreRuleSetCachable(rs));
		}
		return this.runRulerHelper(title, cachableRuleSets, null, s, null);
	}

	/**
	 * Rule sets are processed in collection order and all of them write into one RuleResults. The
	 * first exception stops the run and discards the partial results.
	 */
	private RuleResults runRulerHelper(
			final Title title,
			final Collection<TreRuleSetCachable> ruleSet,
			final String refId,
			final DistributionSite site,
			final TreEvent restrictRulesToEvent)
	{
		final RuleResults results = new RuleResults(title);
		final Evaluator e = new Evaluator();

		for (final TreRuleSetCachable rs : ruleSet)
		{
			try
			{
				// This check comes before the enabled test, so even a disabled MSOOVERRIDE set in
				// the collection aborts the run. The comparison is case-sensitive.
				if (rs.getTpackage().getName().equals("MSOOVERRIDE"))
				{
					throw new RuntimeException("This api doesn't support MSO Override rules.  Please use runMsoOverrideRuler.");
				}
				// A null event admits every enabled set; otherwise the set's events must contain
				// it.
				if (rs.isEnabled() && (restrictRulesToEvent == null || rs.getEvents().contains(restrictRulesToEvent)))
				{
					logRuleSetStart(rs, title);
					TrePackage trePackage = rs.getTpackage();
					// The package is recorded as run before the filter is checked, so it counts
					// even when the filter rejects the title.
					results.addRuleTypeRun(trePackage);
					long t0 = System.currentTimeMillis();
					TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
					long t1 = System.currentTimeMillis();
					logger.trace("********** buildTitleExt = " + (t1-t0) + " ms" + " RuleName = " + rs.getRuleName() + " titleID = "
			                + title.getId() + " originalTitleId = " + title.getOriginalId() );
					if (e.evaluateTitleFilter(
							rs.getRuleSetId(),
							rs.getFilter(),
							titleExt,
							rs.getCriteriaMode()))
					{
						long t2 = System.currentTimeMillis();
						logger.trace("********** evaluateTitleFilter = " + (t2-t1) + " ms" + " RuleName = " + rs.getRuleName() + " titleID = "
				                + title.getId() + " originalTitleId = " + title.getOriginalId() );

						// Example: a matching TARGETING set with sites {5, 8} adds 5 and 8 to the
						// results and skips the site check and rule evaluation.
						if ("TARGETING".equalsIgnoreCase(trePackage.getName()))
						{
							final Set<Integer> sites = rs.getSites();
							results.getSiteIds().addAll(sites);
						} else if ((site == null && rs.isGlobal()) || (site != null && siteValidForRule(site, rs.getSites())))
						{
							// Reached only when the site test passes. With no site (no original
							// id, no id, no site manager or no associated site), only global sets
							// apply; otherwise the site's id or its parent's id must be in the
							// set's sites.
							e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
							long t3 = System.currentTimeMillis();
							logger.trace("********** evaluateRules = " + (t3-t2) + " ms" + " RuleName = " + rs.getRuleName() + " titleID = "
					                + title.getId() + " originalTitleId = " + title.getOriginalId() );
						}
					}
					// Logged even when the filter rejected the title, but skipped when an
					// exception is thrown.
					logRuleSetEnd(rs, title);
				}

			} catch (Exception ex)
			{
				final RuleExecutionException ex1 = new RuleExecutionException(
						"An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;

			}
		}
		return results;
	}

	/**
	 * The debug check avoids building the message when debug logging is off; titles without an id
	 * are shown as NEW TITLE.
	 */
	private void logRuleSetStart(TreRuleSetCachable rs, final Title title)
	{
		if (logger.isDebugEnabled())
		{
			String titleIdStr = title.getId() != null ? title.getId().toString() : "NEW TITLE";
			logger.debug("Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() +"\" Enabled:" + " titleId = " + titleIdStr);
		}
	}
	private void logRuleSetEnd(TreRuleSetCachable rs, final Title title)
	{
		if (logger.isDebugEnabled())
		{
			String titleIdStr = title.getId() != null ? title.getId().toString() : "NEW TITLE";
			logger.debug("Finished Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() + " titleId = " + titleIdStr);
		}
	}

	/**
	 * Collects the actions of all given rules and wraps them with the title and
	 * the optional refId.
	 */
	private TitleExt buildTitleExt(
			final Collection<TreRule> rules,
			final Title title,
			final String refId)
	{
		List<TreAction> actions = new ArrayList<TreAction>();
		// Null rules give an empty action list rather than failing; actions keep the order of the
		// rules they come from.
		if (rules != null)
		{
			for (TreRule rule : rules)
			{
				actions.addAll(rule.getActions());
			}
		}
		return new TitleExt(title, actions, refId);
	}

	private boolean siteValidForRule(
			final Site site,
			final Collection<Integer> rsIds)
	{
		// Stays -1 when the site is not a DistributionSite or has no parent, so only a -1 in the
		// list would match through this value.
		Integer logicalSiteId = -1;
		if (site instanceof DistributionSite && ((DistributionSite) site).getParent() != null)
		{
			logicalSiteId = ((DistributionSite) site).getParent().getId();
		}
		// Example: site 12 with parent 4 and ids [4, 9] returns true through the parent. An empty
		// list always returns false.
		for (final Integer id : rsIds)
		{
			if (id.equals(logicalSiteId) || id.equals(site.getId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for titles without an original id, titles without an id, or when the site
	 * service is missing. The helper then treats the run as siteless, so only global sets evaluate
	 * rules.
	 */
	private DistributionSite siteLookup(final Title t)
	{
		if (t.getOriginalId() == null)
		{
			return null;
		}
		if(siteManager != null && t.getId() != null){
			return siteManager.getAssociatedDistributionSite(t.getId());
		}
		else{
			return null;
		}
	}

	@Override
	public RuleResults runMsoOverrideRuler(final Title title, final int msoId)
	{
		// The rules run against this clone and the results are built on it, not on the caller's
		// Title instance.
		final Title originalTitle = title.clone();
		final List<TreRuleSetCachable> ruleSet = ruleCache.getRuleSetsByPackage("MSOOVERRIDE");
		RuleResults results = new RuleResults(originalTitle);
		final Evaluator e = new Evaluator();
		for (final TreRuleSetCachable rs : ruleSet)
		{
			try
			{
				// Only enabled sets whose MSO list contains msoId run. There is no site check, and
				// a matching filter leads straight to rule evaluation.
				if (rs.isEnabled() && rs.getMsos().contains(msoId))
				{
					logRuleSetStart(rs, originalTitle);
					results.addRuleTypeRun(new TrePackage("MSOOVERRIDE"));
					TitleExt titleExt = buildTitleExt(rs.getRules(), originalTitle, null);
					if (e.evaluateTitleFilter(
							rs.getRuleSetId(),
							rs.getFilter(),
							titleExt,
							rs.getCriteriaMode()))
					{
						e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
					}
					logRuleSetEnd(rs, originalTitle);
				}

			} catch (Exception ex)
			{
				final RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;

			}
		}

		return results;
	}
	
	@Override
	public RuleResults runMsoOverrideRulerTest(final Title title, int ruleSetId)
	{
		// Runs one set by id whatever its enabled flag, MSO list or package. Unlike
		// runMsoOverrideRuler, it uses the caller's title directly without cloning it.
		TreRuleSetCachable rs = ruleCache.getRuleSet(ruleSetId);
		if(rs == null)
		{
			throw new IllegalArgumentException("The ruleSet id you provided is not valid. RuleSetId = " + ruleSetId);
		}
		RuleResults results = new RuleResults(title);
		final Evaluator e = new Evaluator();

		try
		{
			logRuleSetStart(rs, title);
			results.addRuleTypeRun(new TrePackage("MSOOVERRIDE"));
			TitleExt titleExt = buildTitleExt(rs.getRules(), title, null);
			if (e.evaluateTitleFilter(
					rs.getRuleSetId(),
					rs.getFilter(),
					titleExt,
					rs.getCriteriaMode()))
			{
				e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
			}
			logRuleSetEnd(rs, title);
			return results;
			
		} catch (Exception ex)
		{
			// Any failure, including one raised by the Evaluator, is wrapped with the set's id.
			final RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
			throw ex1;

		}
		
	}



}
