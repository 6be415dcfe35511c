/*
 * Runs groups of rules, named by package (normalization, processing, validation, targeting,
 * prioritization and MSO override), against a title and collects their outcome in a RuleResults.
 * Most entry points build a package name, look up the title's distribution site, fetch the
 * package's rule sets from the rule cache and pass them to runRulerHelper. That helper checks each
 * enabled set's events, title filter and site eligibility before handing its rules to an
 * Evaluator. MSO override sets are refused by the helper and have their own loop keyed by MSO id.
 * The testNormalization methods run one set or site for checking and report failures only by
 * throwing RuleExecutionException.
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

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The three service references are resolved once in the constructor and are then shared by every
 * call on the bean instance.
 */
@Stateless
public class EventHandler implements IRuleExecutionHandler {
    private static final Logger logger = Logger.getLogger(EventHandler.class);
    /**
     * Used only by testNormalizationTargeting, which loads rule sets by site, package and event
     * instead of reading the cache.
     */
    private IRuleManager ruleManager;
    /**
     * May be null when its lookup failed. siteLookup then returns null, and with no site only
     * global rule sets are evaluated.
     */
    private ISiteManager siteManager;
    /**
     * Source of the TreRuleSetCachable sets used by every other entry point.
     */
    private IRuleManagerCache ruleCache;

    /**
     * Default no-arg constructor
     */
    public EventHandler() {
        // Attempt to locate the IRuleManager and IRuleManagerCache services
        try {
            // If this first lookup throws, the second assignment is skipped, so ruleCache can be
            // left null as well as ruleManager.
            ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            ruleCache = (IRuleManagerCache)InjectionUtil.injectInstance("cms/RuleManagerCache/local", IRuleManagerCache.class);
        } catch (Exception ex) {
            // A lookup failure is logged and not rethrown.
            siteManager = null;
            logger.error("Could locate rule manager service within rules component.", ex);
        }

        // Attempt to locate the site manager
        try {
            // Kept in its own try so the site service is still located even when the rule services
            // could not be.
            siteManager = (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        } catch (Exception ex) {
            // A lookup failure is logged and not rethrown.
            siteManager = null;
            logger.error("Could locate site service within rules component.", ex);
        }
    }

    //----------------
    // Public methods
    //----------------
    /**
     * Runs the PROCESSING rule sets for the title, restricted to the given event.
     */
    public RuleResults runRuler(Title title, TreEvent event) {
        // A null event is logged as "null" and later means no event restriction at all.
        logger.debug("Running rules for event: " + ((event == null) ? "null" : event.name()));
        TrePackage tp = new TrePackage();
        tp.setName("PROCESSING");
        return runRuler(title, event, tp);
    }

    /**
     * Runs the rule sets with the given ids for the title.
     */
    @Override
    public RuleResults runRuler(Title title, List<Integer> ruleSetIds) {
        logger.debug("Running rule sets: " + ((ruleSetIds == null) ? "null" : ruleSetIds));

        // Obtain the current list of rules
        Collection<TreRuleSetCachable> ruleSets = ruleCache.getRuleSets(ruleSetIds);
        // Obtain site information
        DistributionSite s = siteLookup(title);
        // A null refId and a null event mean every enabled set in the list is considered, whatever
        // events it is bound to.
        return runRulerHelper(title, ruleSets, null, s, null );
    }

    public void testNormalization(Title title) {
        // Any RuleResults produced is discarded, so a caller sees only whether an exception was
        // thrown.
        this.runRuler(title, new TrePackage("NORMALIZATION"));
    }

    public void testNormalization(Title title, String refId) {
        String packName = "NORMALIZATION";
        DistributionSite s = siteLookup(title);
        List<TreRuleSetCachable> setOfRuleSets = this.ruleCache.getRuleSetsByPackage(packName);
        // Unlike the overload above, the refId is passed on to each TitleExt, and there is still
        // no event restriction.
        runRulerHelper(title, setOfRuleSets, refId, s, null );
    }

    public void testNormalization(Title title, Integer ruleSetId) {
        // With no siteId, the private overload evaluates the set only if it is global.
        testNormalization(title, ruleSetId, null, null );
    }

    public void testNormalization(Title title, Integer ruleSetId, String refId) {
        testNormalization(title, ruleSetId, null, refId );
    }

    public void testNormalizationTargeting(Title title, Integer siteId) {
        testNormalizationTargeting(title, siteId, null );
    }

    /**
     * Loads the normalization rules associated with the site specified and
     * its package. The only event used here is TARGETED.
     * @param title
     * @param siteId
     * @param refId
     */
    public void testNormalizationTargeting(Title title, Integer siteId, String refId) {
        // These sets come straight from the rule manager as TreRuleSet, so the filter tree and the
        // site id list are built by hand below rather than taken from a cachable wrapper.
        Collection<TreRuleSet> ruleSets = ruleManager.getRuleSetBySitePackageEvent(siteId, "NORMALIZATION", TreEvent.TARGETED);
        RuleResults results = new RuleResults(title);
        Evaluator e = new Evaluator();
        for (TreRuleSet rs : ruleSets) {
            try {
                TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
                TitleFilter filter = rs.getFilter();
                // A filter without a root node is evaluated against an empty RetTree.
                RetTree filterTree = (filter.getRootNode() != null) ? filter.getRootNode().getAsOptimizedTree() : new RetTree();
                // This check sits inside the loop, so an empty result from the rule manager never
                // raises it. When it does fire, the catch below wraps it as a
                // RuleExecutionException.
                if (siteId == null) {
                    throw new IllegalArgumentException("You must provide a siteId");
                }
                // A disabled set, or one whose filter does not match, is skipped before any site
                // is fetched.
                if (rs.getEnabled() && e.evaluateTitleFilter(rs.getRuleSetId(), filterTree, titleExt, filter.getCriteriaMode())) {
                    Site site = siteManager.getSite(siteId);

                    // siteValidForRule compares ids, so the set's Site entities are reduced to
                    // their ids first.
                    List<Integer> siteIds = new ArrayList<>();
                    for (Site s : rs.getSites()) {
                        siteIds.add(s.getId());
                    }
                    if (siteValidForRule(site, siteIds)) {
                        e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(),
                                rs.getRules(), titleExt, results);
                    }
                }
            } catch (Exception ex) {
                // The first failing set stops the loop. The original exception is kept as the
                // cause and the set id is added to the message.
                RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
                throw ex1;
            }
        }
    }

    public void testNormalization(Title title, Integer ruleSetId, Integer siteId) {
        testNormalization(title, ruleSetId, siteId, null );
    }

    public void testNormalization(Title title, Integer ruleSetId, Integer siteId, String refId) {
        logger.debug("Running rule sets: " + ((ruleSetId == null) ? "null" : ruleSetId));

        TreRuleSetCachable rs = this.ruleCache.getRuleSet(ruleSetId);
        // An id unknown to the cache is rejected before any evaluation.
        if (rs == null) throw new IllegalArgumentException("The ruleSet id you provided is not valid. RuleSetId = " +ruleSetId);
        testNormalization(title, rs, siteId, refId);
    }

    /**
     * Evaluates a single normalization rule set against the title.
     *
     * @throws IllegalArgumentException if the rule set is not a NORMALIZATION rule set
     */
    private void testNormalization(Title title, TreRuleSetCachable rs, Integer siteId, String refId) {

        TrePackage trePackage = rs.getTpackage();
        // The package name is compared without regard to case. This exception is raised outside
        // the try below, so it reaches the caller unwrapped.
        if (!"NORMALIZATION".equalsIgnoreCase(trePackage.getName())) {
            throw new IllegalArgumentException("The ruleSet you provided is not a normalization rule set. It is a " + trePackage.getName());
        }

        RuleResults results = new RuleResults(title);
        Evaluator e = new Evaluator();

        try {
            TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
            // The filter is checked first, so a site is fetched only for a title that passes it.
            if (e.evaluateTitleFilter(rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode())) {
                Site s = null;
                if (siteId != null)
                    s = siteManager.getSite(siteId);
                // If there isn't any site and is a global ruleset then eval it or
                // if there is a site and is in the site list then eval it
                if ((s == null && rs.isGlobal()) || (s != null && siteValidForRule(s, rs.getSites()))) {
                    // For example, with no siteId a global set runs. With a site whose id is 12
                    // and whose parent id is 5, a set whose sites are {5} also runs.
                    e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
                }
            }
        } catch (Exception ex) {
            // Any failure during building, filtering or evaluation is wrapped with the set id.
            RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
            throw ex1;
        }
    }

    /**
     * Evaluates all rule sets that match the specified TrePackage.
     */
    @Override
    public RuleResults runRuler(Title title, TrePackage tpackage) {
        long t0 = System.currentTimeMillis();
        String packName = tpackage.getName();
        DistributionSite s = siteLookup(title);
        // Every set in the package is returned here, and the helper applies no event restriction
        // because it is passed a null event.
        List<TreRuleSetCachable> setOfRuleSets = this.ruleCache.getRuleSetsByPackage(packName);
        RuleResults rs = runRulerHelper(title, setOfRuleSets, null, s, null );
        long t1 = System.currentTimeMillis();
        // For VALIDATION, the result maps each set id in the package to its email-notify flag.
        // This includes sets that were disabled or whose filter did not match.
        if (tpackage.getName().equalsIgnoreCase("VALIDATION")) {
            Map<Integer, Boolean> ruleSetEmailNotificationMap = rs.getRuleSetEmailNotifyMap();
            for (TreRuleSetCachable tre : setOfRuleSets) {
                TreRuleSet ruleSet = tre.getRuleSet();
                ruleSetEmailNotificationMap.put(ruleSet.getRuleSetId(), ruleSet.getIsEmailNotify());
            }
        }
        // The elapsed time covers the site lookup, the cache fetch and the helper, but not the
        // VALIDATION map filling above.
        logger.debug("********** runRuler = "+(t1-t0) + " ms" + " type="+((tpackage!=null)?tpackage.getName():"null")
                +" titleID = " + title.getId()+" originalTitleId = " + title.getOriginalId());
        return rs;
    }

    /**
     * Evaluates all rule sets that match the specified TrePackage
     * and event.
     */
    public RuleResults runRuler(Title title, TreEvent event, TrePackage tpackage) {
        long t0 = System.currentTimeMillis();
        String packageName = tpackage.getName();
        DistributionSite s = siteLookup(title);
        List<TreRuleSetCachable> setOfRuleSets = this.ruleCache.getRuleSetsByPackage(packageName);
        // A non-null event limits evaluation to the sets whose events contain it.
        RuleResults rs = runRulerHelper(title, setOfRuleSets, null, s, event );
        long t1 = System.currentTimeMillis();
        logger.debug("********** runRuler = "+(t1-t0) + " ms" + " type="+((tpackage!=null)?tpackage.getName():"null")
                +" titleID = " + title.getId()+" originalTitleId = " + title.getOriginalId());
        return rs;
    }

    /**
     * Runs the NORMALIZATION rule sets for the title.
     */
    public RuleResults runNationalizeRuler(Title title) {
        TrePackage tp = new TrePackage();
        tp.setName("NORMALIZATION");
        // This goes through the package-only overload, so normalization sets run for every event.
        return runRuler(title, tp);
    }
    /**
     * Runs the NORMALIZATION rule sets for the title, restricted to the given event.
     */
    public RuleResults runNationalizeRuler(Title title, TreEvent event) {
        TrePackage tp = new TrePackage();
        tp.setName("NORMALIZATION");
        return runRuler(title, event, tp);
    }
    /**
     * Runs the NORMALIZATION rule sets for the title, restricted to the given event,
     * using the given reference id.
     */
    public RuleResults runNormalizeRule(Title title, TreEvent event, String refId) {
        // The timings split the call into three phases, site lookup (t1-t0), cache fetch (t2-t1)
        // and evaluation (t3-t2), with t3-t0 as the total.
        long t0 = System.currentTimeMillis();
        String packageName = "NORMALIZATION";
        DistributionSite s = siteLookup(title);
        long t1 = System.currentTimeMillis();
        logger.debug("********** runNormalizeRuleSiteLookup = "+(t1-t0) + " ms" + " titleID = " + title.getId()
                +" originalTitleId = " + title.getOriginalId());

        List<TreRuleSetCachable> setOfRuleSets = this.ruleCache.getRuleSetsByPackage(packageName);
        long t2 = System.currentTimeMillis();
        logger.debug("********** runNormalizeRuleGetRuleSets = "+(t2-t1) + " ms" + " titleID = " + title.getId()
                +" originalTitleId = " + title.getOriginalId());

        // The refId reaches each TitleExt built for the normalization sets, and the event
        // restricts which of them run.
        RuleResults rs = runRulerHelper(title, setOfRuleSets, refId, s, event);
        long t3 = System.currentTimeMillis();
        logger.debug("********** runNormalizeRuleRunRulerHelper = "+(t3-t2) + " ms" + " titleID = " + title.getId()
                +" originalTitleId = " + title.getOriginalId());
        logger.debug("********** runNormalizeRuleTotal = "+(t3-t0) + " ms" + " titleID = " + title.getId()
                +" originalTitleId = " + title.getOriginalId());

        return rs;
    }

    public RuleResults runProcessContentRuler(Title title) {
        TrePackage tp = new TrePackage();
        tp.setName("PROCESSING");
        // Runs the PROCESSING package without any event restriction, unlike runRuler(title,
        // event).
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
        // Runs every PRIORITIZATION set through the shared helper, with the same enabled, filter
        // and site checks as processing.
        return runRuler(title, tp);
    }

    public Set<Integer> getTargetedSites(Title title) {
        // In the TARGETING path, matching sets contribute their site ids instead of having their
        // rules evaluated, so the result's site ids are the union over all matching sets.
        RuleResults ruleResults = runTargetingRuler(title);
        return ruleResults.getSiteIds();
    }

    public RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSet) {
        List<TreRuleSetCachable> cachableRuleSets = new ArrayList<>();
        DistributionSite s = siteLookup(title);
        //Convert TreRuleSet to TreRuleSetCachable
        for (TreRuleSet rs : ruleSet) {
            // Each set is wrapped so the helper can use it, and the collection's iteration order
            // is kept.
            cachableRuleSets.add(new TreRuleSetCachable(rs));
        }
        return runRulerHelper(title, cachableRuleSets, null, s, null );
    }

    //-----------------
    // Private methods
    //-----------------
    /**
     * Runs the rule set for the given title and returns results.
     */
    private RuleResults runRulerHelper(Title title, Collection<TreRuleSetCachable> ruleSet, String refId, DistributionSite site, TreEvent restrictRulesToEvent) {
        // A single RuleResults gathers the outcome of every set in the collection, in iteration
        // order.
        RuleResults results = new RuleResults(title);
        Evaluator e = new Evaluator();

        for (TreRuleSetCachable rs : ruleSet) {
            try {
                // This exception is thrown inside the try, so it reaches the caller as a
                // RuleExecutionException. Results from sets processed earlier in the loop are not
                // returned.
                if (rs.getTpackage().getName().equals("MSOOVERRIDE")) {
                    throw new RuntimeException("This api doesn't support MSO Override rules.  Please use runMsoOverrideRuler.");
                }

                // A null event admits every enabled set. Otherwise the set must list that event.
                if (rs.isEnabled() && (restrictRulesToEvent == null || rs.getEvents().contains(restrictRulesToEvent))) {
                    logRuleSetStart(rs, title);

                    TrePackage trePackage = rs.getTpackage();
                    // The package is recorded as run before the filter is checked, so it counts as
                    // run even when no filter matches.
                    results.addRuleTypeRun(trePackage);

                    long t0 = System.currentTimeMillis();
                    // Each set gets its own TitleExt, carrying the actions of that set's rules
                    // only.
                    TitleExt titleExt = buildTitleExt(rs.getRules(), title, refId);
                    long t1 = System.currentTimeMillis();
                    logger.debug("********** buildTitleExt = "+(t1-t0) + " ms" + " RuleName = " + rs.getRuleName()
                            + " titleID = " + title.getId()+" originalTitleId = " + title.getOriginalId());
                    if (e.evaluateTitleFilter(rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode())) {
                        long t2 = System.currentTimeMillis();
                        logger.debug("********** evaluateTitleFilter = "+(t2-t1) + " ms" + " RuleName = " + rs.getRuleName()
                                + " titleID = " + title.getId() +" originalTitleId = " + title.getOriginalId());
                        // TARGETING sets only add their site ids. Their rules are not evaluated
                        // and the title's site is not checked.
                        if ("TARGETING".equalsIgnoreCase(trePackage.getName())) {
                            Set<Integer> sites = rs.getSites();
                            results.getSiteIds().addAll(sites);
                        } else {
                            // If there isn't any site and is a global ruleset then eval it or
                            // if there is a site and is in the site list then eval it
                            if ((site == null && rs.isGlobal()) || (site != null && siteValidForRule(site, rs.getSites() ))) {
                                e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
                                long t3 = System.currentTimeMillis();
                                logger.debug("********** evaluateRules = "+(t3-t2) + " ms"+ " RuleName = " + rs.getRuleName()
                                        + " titleID = " + title.getId() +" originalTitleId = " + title.getOriginalId());
                            }
                        }
                    }
                    // The end marker is logged for every enabled, event-matching set, whether or
                    // not its filter matched.
                    logRuleSetEnd(rs, title);
                }
            } catch (Exception ex) {
                RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
                throw ex1;
            }
        }
        return results;
    }

    private void logRuleSetStart(TreRuleSetCachable rs, Title title) {
        // The guard avoids building the message when debug logging is off. A title without an id
        // is logged as "NEW TITLE".
        if (logger.isDebugEnabled()) {
            String titleIdStr = (title.getId() != null) ? title.getId().toString() : "NEW TITLE";
            logger.debug("Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" +
                    rs.getRuleName() + "\" Enabled:" + " titleId = " + titleIdStr);
        }
    }
    private void logRuleSetEnd(TreRuleSetCachable rs, Title title) {
        if (logger.isDebugEnabled()) {
            String titleIdStr = (title.getId() != null) ? title.getId().toString() : "NEW TITLE";
            logger.debug("Finished Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" +
                    rs.getRuleName() + " titleId = " + titleIdStr);
        }
    }

    /**
     * Takes a collection of Rule objects and returns a TitleExt containing
     * the title and the actions of all the rules.
     */
    private TitleExt buildTitleExt(Collection<TreRule> rules, Title title, String refId) {
        // Actions are flattened in rule order. A null rule collection gives an empty action list
        // rather than an error.
        List<TreAction> actions = new ArrayList<>();

        if (rules != null) {
            for (TreRule rule : rules) {
                actions.addAll(rule.getActions());
            }
        }
        return new TitleExt(title, actions, refId);
    }

    /**
     * Determines whether the site specified falls into the list of valid
     * sites.  This method is aware of both the logical site hierarchy
     * and the physical site list.
     */
    private boolean siteValidForRule(Site site, Collection<Integer> rsIds) {
        // -1 stands for "no logical parent" and can only match a set whose ids include -1.
        Integer logicalSiteId = -1;

        // Only a DistributionSite can have a parent. Any other Site is matched on its own id
        // alone.
        if(site instanceof DistributionSite && ((DistributionSite)site).getParent() != null) {
            logicalSiteId = ((DistributionSite)site).getParent().getId();
        }
        for(Integer id : rsIds) {
            // For a site with id 12 and parent id 5, ids {7, 5} return true on the parent, {12}
            // returns true on the site itself, and {7} returns false.
            if( (id.equals(logicalSiteId)) || (id.equals(site.getId()))) {
                return true;
            }
        }
        return false;
    }

    private DistributionSite siteLookup(Title t) {
        // Returns null when the site service is missing or the title has no id yet, which limits
        // evaluation to global sets.
        if (siteManager != null && t.getId() != null) {
            return siteManager.getAssociatedDistributionSite(t.getId());
        } else {
            return null;
        }
    }

    @Override
    public RuleResults runMsoOverrideRuler(Title title, int msoId) {
        // Evaluation and the RuleResults work on title.clone() rather than on the title object the
        // caller passed in.
        title = title.clone();

        List<TreRuleSetCachable> ruleSet = ruleCache.getRuleSetsByPackage("MSOOVERRIDE");

        RuleResults results = new RuleResults(title);
        Evaluator e = new Evaluator();

        for (TreRuleSetCachable rs : ruleSet) {
            try {
                // Only enabled sets whose MSO list contains msoId are run. No event or site check
                // applies to them.
                if (rs.isEnabled() && rs.getMsos().contains(msoId) ) {
                    logRuleSetStart(rs, title);
                    // An MSOOVERRIDE entry is added for each matching set, even when its filter
                    // rejects the title.
                    results.addRuleTypeRun(new TrePackage("MSOOVERRIDE"));
                    TitleExt titleExt = buildTitleExt(rs.getRules(), title, null );
                    if (e.evaluateTitleFilter(rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode())) {
                        e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
                    }
                    logRuleSetEnd(rs, title);
                }
            } catch (Exception ex) {
                // As in the other loops, the first failure aborts the whole run and wraps the
                // cause with the set id.
                RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
                throw ex1;
            }
        }
        return results;
    }

    @Override
    public RuleResults runMsoOverrideRulerTest(Title title, int ruleSetId ) {
        // The set is evaluated whatever its package or enabled flag. An id unknown to the cache
        // is rejected before evaluation.
        TreRuleSetCachable rs = ruleCache.getRuleSet(ruleSetId);
        if (rs == null) throw new IllegalArgumentException("The ruleSet id you provided is not valid. RuleSetId = " +ruleSetId);
        // Unlike runMsoOverrideRuler, the results are built on the caller's title itself, not on a
        // clone.
        RuleResults results = new RuleResults(title);
        Evaluator e = new Evaluator();

        try {
            logRuleSetStart(rs, title);
            results.addRuleTypeRun(new TrePackage("MSOOVERRIDE"));
            TitleExt titleExt = buildTitleExt(rs.getRules(), title, null );
            if (e.evaluateTitleFilter(rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode())) {
                e.evaluateRules(rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results);
            }
            logRuleSetEnd(rs, title);
            // The results are returned from inside the try so that logging failures are wrapped as
            // well.
            return results;
        } catch (Exception ex) {
            RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
            throw ex1;
        }
    }

    public void testNormalization(Title title, TreRuleSet treRuleSet) {
        // The set is wrapped and then checked for the NORMALIZATION package. With no siteId it is
        // evaluated only if it is global.
        TreRuleSetCachable rs = new TreRuleSetCachable(treRuleSet);
        testNormalization(title, rs, null, null);
    }
}
