/*
 * Runs stored rule sets against a title and gathers the outcome in a RuleResults. Most public
 * entry points pick rule sets, either by package name or id from the rule cache or from a caller's
 * collection, look up the title's distribution site, and pass them to runRulerHelper. For each
 * enabled set, that helper builds a TitleExt, checks the set's filter, and then either collects
 * target sites or evaluates the rules. MSOOVERRIDE sets are refused there and run only through the
 * two MSO methods. A failure in any rule set ends the run and is rethrown as
 * RuleExecutionException.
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
 *
 * Simple rule system: runs the rule sets of a package, a list of rule set ids
 * or the MSO override rules against a title.
 *
 */
@Stateless
public class EventHandler implements IRuleExecutionHandler
{
	
	/** Logger. */
	private static final Logger logger = Logger.getLogger(EventHandler.class);

	/**
	 * Used only by testNormalizationTargeting, to fetch rule sets by site, package and event.
	 */
	private IRuleManager ruleManager;
	/**
	 * When null, siteLookup returns null, so runRulerHelper runs only global rule sets for
	 * non-targeting packages.
	 */
	private ISiteManager siteManager;
	/**
	 * Source of cached rule sets by id, id list or package name for every entry point except
	 * testNormalizationTargeting.
	 */
	private IRuleManagerCache ruleCache;

	/**
	 * Looks each collaborator up through InjectionUtil. A failed lookup is logged and leaves the
	 * field null instead of failing construction.
	 */
	public EventHandler()
	{
		//create the local instances of the injected ejbs.  if they fail to load, we will set to null.
		try
		{
			// Both lookups share one try, so if the first throws, ruleCache is never assigned
			// either.
			ruleManager = InjectionUtil.injectInstance( "cms/RuleManagerImpl/local", IRuleManager.class );
			ruleCache = InjectionUtil.injectInstance( "cms/RuleManagerCache/local", IRuleManagerCache.class );
		}
		catch ( Exception e )
		{
			siteManager = null;
			logger.error( "Could locate rule manager service within rules component.", e );
		}
		
		// Kept in its own try so a site lookup failure does not affect the rule services already
		// found above.
		try
		{
			siteManager = InjectionUtil.injectInstance( "cms/SiteManager/local", ISiteManager.class );
		}
		catch ( Exception e )
		{
			siteManager = null;
			logger.error( "Could locate site service within rules component.", e );
		}
	}
	
	/**
	 * Takes collaborators directly instead of looking them up; nulls are stored as given.
	 */
	public EventHandler( IRuleManager ruleManager, ISiteManager siteManager, IRuleManagerCache ruleCache )
	{
		this.ruleManager = ruleManager;                        
		this.siteManager = siteManager;
		this.ruleCache = ruleCache;	
	} 
	
	/**
	 * The package object only carries the name PROCESSING. The event is passed on so that only
	 * sets listening to it run.
	 */
	public RuleResults runRuler( Title title, TreEvent event )
	{
		logger.debug( "Running rules for event: " + (event == null? "null" : event.name()) );

		// create a fake Package 
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		
		return( runRuler( title, event, tp ) );
	}
	
	@Override
	public RuleResults runRuler( Title title, List<Integer> ruleSetIds )
	{
		return runRuler( title, ruleSetIds, null );
	}
	
	/**
	 * Shared by the id-list runRuler (null event) and runScheduledRuler (SCHEDULE). The helper
	 * treats both values as no event restriction, so they differ only in the event forwarded to
	 * Evaluator.evaluateRules.
	 */
	private RuleResults runRuler( Title title, List<Integer> ruleSetIds, TreEvent event )
	{
		logger.debug( "Running rule sets: " + (ruleSetIds == null? "null" : ruleSetIds) );
		
		// Sets are evaluated in the order this cache call returns them.
		Collection<TreRuleSetCachable> ruleSets = ruleCache.getRuleSets( ruleSetIds );
		
		DistributionSite s = siteLookup( title );

		return runRulerHelper( title, ruleSets, null, s, event );
	}	

	
	/**
	 * Result is discarded; only an exception signals a problem.
	 */
	public void testNormalization( Title title )
	{
		runRuler( title, new TrePackage( "NORMALIZATION" ));
	}
	
	/**
	 * Same work as runNormalizeRule but with no event restriction and a discarded result. The
	 * refId reaches every TitleExt.
	 */
	public void testNormalization( Title title, String refId )
	{
		String packName = "NORMALIZATION";
		
		DistributionSite s = siteLookup( title );
		
		List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage( packName );

		runRulerHelper( title, setOfRuleSets, refId, s, null );		
	}
	
	public void testNormalization( Title title, Integer ruleSetId )
	{
		testNormalization( title, ruleSetId, null, null );
	}
	
	public void testNormalization( Title title, Integer ruleSetId, String refId )
	{
		testNormalization( title, ruleSetId, null, refId );
	}
	
	public void testNormalizationTargeting( Title title, Integer siteId )		
	{
		testNormalizationTargeting( title, siteId, null );
	}

	/**
	 * Evaluates the NORMALIZATION sets the rule manager returns for this site and the TARGETED
	 * event. The sets are checked here directly rather than through runRulerHelper.
	 */
	public void testNormalizationTargeting( Title title, Integer siteId, String refId )
	{
		Collection<TreRuleSet> ruleSets = ruleManager.getRuleSetBySitePackageEvent( siteId, "NORMALIZATION", TreEvent.TARGETED);
		
		RuleResults results = new RuleResults( title );
		Evaluator e = new Evaluator();
		
		for ( TreRuleSet rs : ruleSets )
		{
			try
			{
				TitleExt titleExt = buildTitleExt( rs.getRules(), title, refId );
				
				TitleFilter filter = rs.getFilter();
				// An empty RetTree stands in when the filter has no root node, so
				// evaluateTitleFilter always receives a tree.
				RetTree filterTree = filter.getRootNode() != null ? filter.getRootNode().getAsOptimizedTree() : new RetTree();
				
				// This check sits inside the try, so the caller receives it wrapped in a
				// RuleExecutionException.
				if ( siteId == null )
				{
					throw new IllegalArgumentException("You must provide a siteId");
				}
				
				// The enabled flag is tested first, so a disabled set's filter is never evaluated.
				if ( rs.getEnabled() && e.evaluateTitleFilter( rs.getRuleSetId(), filterTree, titleExt, filter.getCriteriaMode() ) )
				{
					Site site = siteManager.getSite( siteId );
					
					// Here rs.getSites() yields Site entities, which are reduced to ids for
					// siteValidForRule.
					List<Integer> siteIds = new ArrayList<>();
					for (Site s: rs.getSites()) {
						siteIds.add(s.getId());
					}
					
					if ( siteValidForRule( site, siteIds ) )
					{
						e.evaluateRules( rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results );
					}
				}
			}
			catch ( Exception ex )
			{
				// The first failing set stops the loop; later sets are not run.
				throw new RuleExecutionException( "An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex );
			}
		}
	}

	public void testNormalization( Title title, Integer ruleSetId, Integer siteId )
	{	
		testNormalization( title, ruleSetId, siteId, null );
	}

	public void testNormalization( Title title, Integer ruleSetId, Integer siteId, String refId )
	{
		logger.debug( "Running rule sets: " + (ruleSetId == null? "null" : ruleSetId) );

		// An unknown id is rejected before any evaluation. Only the id-based overloads reach this
		// lookup.
		TreRuleSetCachable rs = ruleCache.getRuleSet( ruleSetId );
		
		if (rs == null)
		{
			throw new IllegalArgumentException( "The ruleSet id you provided is not valid. RuleSetId = " + ruleSetId );
		}
		
		testNormalization( title, rs, siteId, refId );
	}
	
	/**
	 * Shared by the id-based and TreRuleSet-based overloads. Only NORMALIZATION sets are accepted,
	 * compared case-insensitively, and the set's enabled flag is not checked.
	 */
	private void testNormalization( Title title, TreRuleSetCachable rs, Integer siteId, String refId )
	{
		TrePackage trePackage = rs.getTpackage();
		
		if ( ! "NORMALIZATION".equalsIgnoreCase(trePackage.getName()) )
		{
			throw new IllegalArgumentException( "The ruleSet you provided is not a normalization rule set. It is a " + trePackage.getName() );
		}
		
		RuleResults results = new RuleResults( title );
		Evaluator e = new Evaluator();
					
		try
		{
			TitleExt titleExt = buildTitleExt( rs.getRules(), title, refId );								
			
			if( e.evaluateTitleFilter( rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode() ) )
			{	
				Site s = null;
				// Without a siteId, s stays null and only a global set will go on to rule
				// evaluation.
				if ( siteId != null )
				{
					s = siteManager.getSite( siteId );
				}
				
				//if s is null and the rule set is global, or a site is given
				if ( s == null && rs.isGlobal() || s != null )
				{
					//if the site is valid for this rule
					if ( s == null || siteValidForRule( s, rs.getSites() )  )
					{
						// Reached when no siteId was given and the set is global, or when the site
						// or its parent logical site is listed on the set. A non-global set with
						// no siteId is skipped silently.
						e.evaluateRules( rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results );
					}
				}
			}
		}
		catch (Exception ex )
		{
			throw new RuleExecutionException( "An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex );
		}
	}
	
	/**
	 * Runs every set of the named package with no event restriction. The name is looked up as
	 * given, while the VALIDATION test below ignores case.
	 */
	@Override
	public RuleResults runRuler( Title title, TrePackage tpackage )
	{
		long t0 = System.currentTimeMillis();
		String packName = tpackage.getName();
		
		DistributionSite s = siteLookup( title );

		List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage( packName );
		
		RuleResults rs = runRulerHelper( title, setOfRuleSets, null, s, null );
		
		long t1 = System.currentTimeMillis();
		
		// Reached through runValidateRuler. Records each set's email-notify flag keyed by rule set
		// id. This covers every set in the package, including disabled ones and ones whose filter
		// rejected the title.
		if( tpackage.getName().equalsIgnoreCase( "VALIDATION" ) )
		{
			Map<Integer, Boolean> ruleSetEmailNotificationMap = rs.getRuleSetEmailNotifyMap();
			
			for( TreRuleSetCachable tre : setOfRuleSets )
			{
				TreRuleSet ruleSet = tre.getRuleSet();
				// The map from getRuleSetEmailNotifyMap is filled in place, so the entries appear
				// in the returned results.
				ruleSetEmailNotificationMap.put(ruleSet.getRuleSetId(), ruleSet.getIsEmailNotify());
			}
		}
		
		logger.debug("********** runRuler = " + (t1 - t0) + " ms type=" + (tpackage == null? "null" : tpackage.getName()) + " titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
		
		return rs;
	}

	/**
	 * Like runRuler(title, package) but forwards the event restriction and fills no email-notify
	 * map.
	 */
	public RuleResults runRuler( Title title, TreEvent event, TrePackage tpackage )
	{
		long t0 = System.currentTimeMillis();
		String packageName = tpackage.getName();
		
		DistributionSite s = siteLookup( title );

		List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage( packageName );
		
		RuleResults rs = runRulerHelper( title, setOfRuleSets, null, s, event );

        long t1 = System.currentTimeMillis();
		logger.debug("********** runRuler = " + (t1 - t0) + " ms type=" + (tpackage == null? "null" : tpackage.getName()) + " titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());

		return rs;
	}
	
    /**
     * @deprecated Use runRuler( title, tpackage ) instead.
     * @param title
     * @return
     */	
	@Deprecated
	public RuleResults runNationalizeRuler( Title title )
	{
		TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler( title, tp );
	}
	
	/**
     * @deprecated Use runRuler( title, tpackage ) instead.
     * @param title
     * @return
     */	
	@Deprecated
	public RuleResults runNationalizeRuler( Title title, TreEvent event )
	{
		TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler( title, event, tp );
	}

	/**
	 * NORMALIZATION run with an event restriction and a refId, logging the time spent in site
	 * lookup, cache fetch and evaluation separately.
	 */
	public RuleResults runNormalizeRule( Title title, TreEvent event, String refId )
	{
		long t0 = System.currentTimeMillis();
		String packageName = "NORMALIZATION";
		
		DistributionSite s = siteLookup( title );

		long t1 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleSiteLookup = " + (t1 - t0) + " ms titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
		
		List<TreRuleSetCachable> setOfRuleSets = ruleCache.getRuleSetsByPackage( packageName );

		long t2 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleGetRuleSets = " + (t2 - t1) + " ms titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
		
		RuleResults rs = runRulerHelper( title, setOfRuleSets, refId, s, event );
		
		long t3 = System.currentTimeMillis();
		logger.debug("********** runNormalizeRuleRunRulerHelper = " + (t3 - t2) + " ms titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
		logger.debug("********** runNormalizeRuleTotal = " + (t3 - t0) + " ms titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());

		return rs;
	}

	/**
	 * This and the next three wrappers differ only in the package name they hand to
	 * runRuler(title, package).
	 */
	public RuleResults runProcessContentRuler( Title title ) 
	{
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler( title, tp );
	}

	public RuleResults runValidateRuler( Title title )
	{
		TrePackage tp = new TrePackage();
		tp.setName("VALIDATION");
		return( runRuler( title, tp ) );
	}
	
	public RuleResults runTargetingRuler( Title title )
	{
		TrePackage tp = new TrePackage();
		tp.setName("TARGETING");
		return runRuler( title, tp ); 
	}
	
	public RuleResults runPrioritizationRuler( Title title )
	{
		TrePackage tp = new TrePackage();
		tp.setName("PRIORITIZATION");
		return runRuler( title, tp ); 
	}


    /**
     * Runs the targeting rules and returns the ids of the sites the title is targeted to.
     * @param title
     * @return
     */
	public Set<Integer> getTargetedSites( Title title )
	{		
		// Sites come only from TARGETING sets that are enabled and whose filter matched; the
		// title's own distribution site plays no part.
		RuleResults ruleResults = runTargetingRuler( title );
		return ruleResults.getSiteIds();
	}

    /**
     * Wraps caller-supplied sets in TreRuleSetCachable so they go through the same helper as
     * cached ones.
     */
    public RuleResults runRuler( Title title, Collection<TreRuleSet> ruleSet )
    {
        List<TreRuleSetCachable> cachableRuleSets = new ArrayList<TreRuleSetCachable>();
        
		DistributionSite s = siteLookup( title );
        
        for (TreRuleSet rs : ruleSet )
        {
        	cachableRuleSets.add( new TreRuleSetCachable( rs ) );
        }
        
        return runRulerHelper( title, cachableRuleSets, null, s, null );
    }		

	/**
	 * Core loop for every non-MSO entry point. The event restriction is also forwarded to
	 * evaluateRules, so it can narrow the rules evaluated inside each set.
	 */
	private RuleResults runRulerHelper( Title title, Collection<TreRuleSetCachable> ruleSet, String refId, DistributionSite site, TreEvent restrictRulesToEvent )
	{
		RuleResults results = new RuleResults( title );
		Evaluator e = new Evaluator();
		
		for (TreRuleSetCachable rs : ruleSet)
		{
			try 
			{
				// One MSOOVERRIDE set anywhere in the collection aborts the whole run through the
				// catch below, discarding results gathered from earlier sets.
				if (rs.getTpackage().getName().equals("MSOOVERRIDE") )
					throw new RuntimeException("This api doesn't support MSO Override rules.  Please use runMsoOverrideRuler." );
				
				// With null or SCHEDULE every enabled set runs. Any other event runs only the sets
				// whose events include it.
				if ( rs.isEnabled() && (restrictRulesToEvent == null || restrictRulesToEvent == TreEvent.SCHEDULE || rs.getEvents().contains( restrictRulesToEvent ) ) )
				{
					logRuleSetStart( rs, title );
					
					TrePackage trePackage = rs.getTpackage();
					// Recorded before the filter check, so a package counts as run even when no
					// set's filter matches.
					results.addRuleTypeRun( trePackage );
					
					long t0 = System.currentTimeMillis();
					
					// The TitleExt bundles the title, the actions of all the set's rules and the
					// refId.
					TitleExt titleExt = buildTitleExt( rs.getRules(), title, refId );

					long t1 = System.currentTimeMillis();
					logger.debug("********** buildTitleExt = " + (t1 - t0) + " ms RuleName = " + rs.getRuleName() + " titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
					
					if( e.evaluateTitleFilter( rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode() ) )
					{	
						long t2 = System.currentTimeMillis();
						logger.debug("********** evaluateTitleFilter = " + (t2 - t1) + " ms RuleName = " + rs.getRuleName() + " titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
						
						// Targeting sets add their site ids and evaluate no rules, with no site
						// check. Other packages evaluate only if the site is unknown and the set
						// is global, or the site or its parent is listed on the set. When a site
						// is known, the global flag is ignored, so a global set still needs a
						// listed site.
						if ("TARGETING".equalsIgnoreCase( trePackage.getName() ) )
						{							
							Set<Integer> sites = rs.getSites();							
							// getSiteIds is a Set, so a site targeted by several sets appears
							// once.
							results.getSiteIds().addAll(sites);
						}
						else
						{
							//if the site is null (meaning we do not know which site we are running this against) 
							//and the rule set is global (meaning it is OK to run against any site, evaluate the rules
							if ( site == null && rs.isGlobal() || site != null && siteValidForRule( site, rs.getSites() ) )
							{	
								// normal action allowed for current Site
								e.evaluateRules( rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results, restrictRulesToEvent );
								
								long t3 = System.currentTimeMillis();
								logger.debug("********** evaluateRules = " + (t3 - t2) + " ms RuleName = " + rs.getRuleName() + " titleID = " + title.getId() + " originalTitleId = " + title.getOriginalId());
							}
						}
					}
					
					// Logged only for sets that passed the enabled and event checks, whether or
					// not the filter matched.
					logRuleSetEnd( rs, title );
				}
			}
			catch ( Exception ex )
			{
				throw new RuleExecutionException( "An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex );
			}
		}
				
		return( results );
	}

	/**
	 * Builds the message only when debug logging is on; a title without an id is shown as NEW
	 * TITLE.
	 */
	private void logRuleSetStart( TreRuleSetCachable rs, Title title )
	{
		if ( logger.isDebugEnabled() )
		{
			String titleIdStr = title.getId() != null ? title.getId().toString() : "NEW TITLE";
			
			logger.debug("Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() + "\" Enabled: titleId = " + titleIdStr );
		}
	}
	
	private void logRuleSetEnd( TreRuleSetCachable rs, Title title )
	{
		if ( logger.isDebugEnabled() )
		{
			String titleIdStr = title.getId() != null ? title.getId().toString() : "NEW TITLE";
			
			logger.debug("Finished Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() + " titleId = " + titleIdStr );
		}
	}
	
	/**
	 * Flattens the actions of all rules in iteration order. A null rule collection gives an empty
	 * action list.
	 */
	private TitleExt buildTitleExt( Collection<TreRule> rules, Title title, String refId )
	{
		List<TreAction> actions = new ArrayList<TreAction>();
		
		if (rules != null)
		{
			for ( TreRule rule : rules )
			{
				actions.addAll( rule.getActions() );
			}
		}
		
		return new TitleExt( title, actions, refId );
	}
	
	/**
	 * Checks to see that the distribution site passed in has a valid id for the rule set. 
	 * This also checks the parent id which is a logical site.
	 * 
	 * @param site
	 * @param rsIds
	 * @return
	 */
	private boolean siteValidForRule( Site site, Collection<Integer> rsIds )
	{
		// Stays -1 when the site has no parent, so only the site's own id can match. For example,
		// site 12 with parent 3 matches ids [3] through the parent, but not [7].
		Integer logicalSiteId = -1;
				
		if( site instanceof DistributionSite && ((DistributionSite)site).getParent() != null)
		{
			logicalSiteId = ((DistributionSite)site).getParent().getId();
		}
		
		// An empty id collection returns false.
		for ( Integer id : rsIds )
		{
			//if the id of the logical site or the id of the site matches the rule set
			if ( id.equals( logicalSiteId ) || id.equals( site.getId() ) )
				return true;				
		}
		
		return false;
	}
	
	/**
	 * Returns null when the site manager is unavailable or the title has no id yet, which limits
	 * the helper to global sets.
	 */
	private DistributionSite siteLookup( Title t )
	{
		if(siteManager != null && t.getId() != null){
			return siteManager.getAssociatedDistributionSite( t.getId() );
		}
		else{
			return null;
		}
	}

	/**
	 * Runs every enabled MSOOVERRIDE set whose MSO list contains msoId against the object returned
	 * by title.clone(). Results are built on that object. No site or event checks apply.
	 */
	@Override
	public RuleResults runMsoOverrideRuler( Title title, int msoId )
	{
		title = title.clone();
		List<TreRuleSetCachable> ruleSet = ruleCache.getRuleSetsByPackage( "MSOOVERRIDE" );
		RuleResults results = new RuleResults(title);
		Evaluator e = new Evaluator();
		
		for (TreRuleSetCachable rs : ruleSet)
		{
			try
			{
				if ( rs.isEnabled() && rs.getMsos().contains(msoId) )
				{
					logRuleSetStart( rs, title );
					
					// Added once for each matching set, not once per run.
					results.addRuleTypeRun( new TrePackage("MSOOVERRIDE") );
					
					TitleExt titleExt = buildTitleExt( rs.getRules(), title, null );
					
					if( e.evaluateTitleFilter( rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode() ) )
					{
						e.evaluateRules( rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results );
					}
					
					logRuleSetEnd( rs, title );
				}
			}
			catch ( Exception ex )
			{
				throw new RuleExecutionException( "An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex );
			}
		}
		
		return results;
	}

	/**
	 * Runs one set by id on the title as passed. Its package, enabled flag and MSO list are not
	 * checked.
	 */
	@Override 
	public RuleResults runMsoOverrideRulerTest( Title title, int ruleSetId )
	{
		TreRuleSetCachable rs = ruleCache.getRuleSet( ruleSetId );
		if (rs == null)
		{
			throw new IllegalArgumentException( "The ruleSet id you provided is not valid. RuleSetId = " + ruleSetId );
		}
		
		RuleResults results = new RuleResults(title);
		Evaluator e = new Evaluator();
		
		try
		{
			logRuleSetStart( rs, title );
			
			results.addRuleTypeRun( new TrePackage("MSOOVERRIDE") );
			
			TitleExt titleExt = buildTitleExt( rs.getRules(), title, null );
			
			if( e.evaluateTitleFilter( rs.getRuleSetId(), rs.getFilter(), titleExt, rs.getCriteriaMode() ) )
			{
				e.evaluateRules( rs.getRuleSetId(), rs.getRuleName(), rs.getRules(), titleExt, results );
			}
			
			logRuleSetEnd( rs, title );
			
			return results;
		}
		catch ( Exception ex )
		{
			// Wraps every failure after the id check, including ones thrown by the debug logging
			// calls.
			throw new RuleExecutionException( "An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex );
		}
	}
	
	/**
	 * Wraps a caller's TreRuleSet; it must still belong to the NORMALIZATION package.
	 */
	public void testNormalization( Title title, TreRuleSet treRuleSet, Integer siteId )
	{		
		TreRuleSetCachable rs = new TreRuleSetCachable( treRuleSet );
		testNormalization( title, rs, siteId, null );
	}
	
	@Override
	public RuleResults runScheduledRuler( Title title, List<Integer> ruleSetIds )
	{
		// SCHEDULE lets every enabled set past the event check in runRulerHelper and is still
		// forwarded to evaluateRules.
		return runRuler( title, ruleSetIds, TreEvent.SCHEDULE );
	}
}
