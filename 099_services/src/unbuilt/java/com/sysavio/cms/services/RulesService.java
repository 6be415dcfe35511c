/*
 * Exposes rule-set export, import and a login check as a service. Each request authenticates with
 * its own user name and password through the JBoss security client, and drops that login in a
 * finally block. Reads check the export permission, look up the rule manager through JNDI and
 * return rule sets after passing each through initializeRuleSet. Saves check the import
 * permission, remap the rule set's sites to the target system and either update a stored rule set
 * or add a new one to its package. Authorization and schedule failures surface as their own
 * exceptions for the registered mappers, and other failures become RuntimeExceptions.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.cms.data.RuleSetToSave;
import com.sysavio.cms.data.RuleSetsListing;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.ejb.EJBTransactionRolledbackException;
import javax.naming.InitialContext;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

public class RulesService implements IRulesService {

	private static final Logger logger = Logger.getLogger(RulesService.class.getName());

	/**
	 * These permission names are passed to Authorizer.hasPermission after login. The export one
	 * gates both read paths, and the import one gates saving.
	 */
	private static final String PERMISSION_RULES_EXPORT = "RulesManagement_View";
	private static final String PERMISSION_RULES_IMPORT = "RulesManagement_Create";

	// Rule set id requesting all rule sets of every package
	private static final int RULESET_ID_FOR_ALL = -101;
	
	private static final boolean ADD_DUMMY_RULESETS = false;

	/**
	 * Its contents are copied to the front of every read listing, ahead of the rule manager's
	 * results. The application registers one shared instance of this service, so this set is
	 * shared by all requests.
	 */
	private Set<TreRuleSet> rulesets = new HashSet<TreRuleSet>();

	/**
	 * Validates credentials by logging in and fetching rule set id 0 through the rule manager. The
	 * fetched rule sets are discarded, and any exception from login, lookup or the fetch becomes a
	 * 401 plain-text response. No permission check is made here.
	 */
	@Override
	public Response authenticate(String userName, String password) {

		SecurityClient securityClient = null;
		try {

			securityClient = SecurityClientFactory.getSecurityClient();
			securityClient.setSimple(userName, password);
			securityClient.login();

			InitialContext ctx = new InitialContext();
			IRuleManager ruleManager = (IRuleManager) ctx
					.lookup("cms/RuleManagerImpl/local");

			// The single id 0 serves as a probe: only whether the fetch throws matters.
			List ruleSetIds = new ArrayList();
			ruleSetIds.add(0);

			getRuleSetsFromRuleManager(ruleManager, ruleSetIds);

		} catch (Exception e) {
			logger.warn("Exception occurred getting rule sets from RuleManager : " + e, e);
			return Response.status(Response.Status.UNAUTHORIZED).type("text/plain").build();
		} finally {
			// Clear the security information from the ThreadLocal
			securityClient.logout();
		}

		return Response.status(Response.Status.OK).type("text/plain").build();
	}

	@Override
	public RuleSetsListing getRuleSets(String userName, String password, List<Integer> ruleSetIds) {
		return getRuleSetsListingWithLogin(userName, password, ruleSetIds);
	}

	@Override
	public RuleSetsListing getRuleSetsByUuid(String userName, String password, String uuid) {
		return getRuleSetsByUuidWithLogin(userName, password, uuid);
	}

	/**
	 * Credentials travel inside the request body rather than as separate parameters, so they are
	 * unpacked here before the login.
	 */
	@Override
	public void saveRuleSet(boolean overwrite, RuleSetToSave ruleSetToSave) {
		String userName = ruleSetToSave.getUserName();
		String password = ruleSetToSave.getPassword();
		TreRuleSet treRuleSet = ruleSetToSave.getRuleSet();

		saveRuleSetWithLogin(userName, password, treRuleSet, overwrite);
	}

	private RuleSetsListing getRuleSetsListingWithLogin(String userName, String password,
			List<Integer> ruleSetIds) {

		// Because this copy runs first, the shared rulesets entries always precede the rule
		// manager's results in the listing.
		List treRuleSetsList = new ArrayList();
		treRuleSetsList.addAll(rulesets);

		SecurityClient securityClient = null;
		try {

			securityClient = SecurityClientFactory.getSecurityClient();
			securityClient.setSimple(userName, password);
			securityClient.login();

			String permission = PERMISSION_RULES_EXPORT;
			// The check names no user, so it depends on the login just made above it.
			if( !Authorizer.hasPermission(permission) ) {
				throw new AuthorizationException("Caller is unauthorized to export rules.");
			}

			InitialContext ctx = new InitialContext();
			IRuleManager ruleManager = (IRuleManager) ctx
					.lookup("cms/RuleManagerImpl/local");

			treRuleSetsList.addAll(getRuleSetsFromRuleManager(ruleManager, ruleSetIds));

		} catch (AuthorizationException ae) {
			// If AuthorizationException, propagate it to the mapper
			throw ae;
		} catch (Exception e) {
			logger.warn("Exception occurred getting rule sets from RuleManager : " + e, e);
			// Any other failure, including a rejected login or a failed JNDI lookup, is wrapped
			// unchecked. This differs from authenticate, which turns every failure into a 401.
			throw new RuntimeException(e);
		} finally {
			// Clear the security information from the ThreadLocal
			securityClient.logout();
		}

		logger.info("Finished getting ruleSets for ruleSetIds : " + ruleSetIds);

		RuleSetsListing ruleSetsListing = new RuleSetsListing(treRuleSetsList);

		return ruleSetsListing;
	}

	/**
	 * Chooses between two fetches, and each result then goes through initializeRuleSet. If the id
	 * list holds the sentinel -101 anywhere, every other id is ignored and the rule sets of five
	 * named packages are concatenated in a fixed order. For example, ids [7, -101] return all five
	 * packages' rule sets, while [7, 12] go to getRuleSetsWithSchedule and return only those ids.
	 */
	@Transactional
	private List<TreRuleSet> getRuleSetsFromRuleManager(IRuleManager ruleManager, List<Integer> ruleSetIds){
		logger.info("Getting ruleSets from RuleManager for ruleSetIds : " + ruleSetIds);

		List<TreRuleSet> treRuleSets = new ArrayList<TreRuleSet>();

		// The int constant is boxed to an Integer, which equals an Integer -101 held in the list.
		if( ruleSetIds.contains(RULESET_ID_FOR_ALL) ) {
			logger.info("Getting ALL ruleSets in the system...");

			List normalizationRuleSets = ruleManager.getRuleSetsByPackageWithSchedule("NORMALIZATION");
			List validationRuleSets = ruleManager.getRuleSetsByPackageWithSchedule("VALIDATION");
			List processingRuleSets = ruleManager.getRuleSetsByPackageWithSchedule("PROCESSING");
			List targetingRuleSets = ruleManager.getRuleSetsByPackageWithSchedule("TARGETING");
			List prioritizationRuleSets = ruleManager.getRuleSetsByPackageWithSchedule("PRIORITIZATION");

			treRuleSets.addAll(normalizationRuleSets);
			treRuleSets.addAll(validationRuleSets);
			treRuleSets.addAll(processingRuleSets);
			treRuleSets.addAll(targetingRuleSets);
			treRuleSets.addAll(prioritizationRuleSets);
		} else {
			// An empty id list also lands here, not in the all-packages branch.
			treRuleSets = ruleManager.getRuleSetsWithSchedule(ruleSetIds);
		}

		for(TreRuleSet treRuleSet:treRuleSets){
			//Load data lazily
			RulesServiceUtils.initializeRuleSet(treRuleSet);
		}

		logger.info("Finished getting ruleSets from RuleManager for ruleSetIds : " + ruleSetIds);

		return treRuleSets;
	}

	private RuleSetsListing getRuleSetsByUuidWithLogin(String userName, String password, String uuid) {
		// TODO-SECURITY Add all security stuff
		List treRuleSetsList = new ArrayList();
		// As with the lookup by id, the shared rulesets entries lead the listing.
		treRuleSetsList.addAll(rulesets);

		SecurityClient securityClient = null;
		try {

			securityClient = SecurityClientFactory.getSecurityClient();
			securityClient.setSimple(userName, password);
			securityClient.login();

			String permission = PERMISSION_RULES_EXPORT;
			if( !Authorizer.hasPermission(permission) ) {
				throw new AuthorizationException("Caller is unauthorized to export rules.");
			}

			InitialContext ctx = new InitialContext();
			IRuleManager ruleManager = (IRuleManager) ctx
					.lookup("cms/RuleManagerImpl/local");

			// The uuid string is passed on as received, with no parsing or format check here.
			treRuleSetsList.addAll(getRuleSetsByUuidFromRuleManager(ruleManager, uuid));

		} catch (AuthorizationException ae) {
			// If AuthorizationException, propagate it to the mapper
			throw ae;
		} catch (Exception e) {
			// As with the lookup by id, any other failure becomes an unchecked RuntimeException.
			logger.warn("Exception occurred getting rule sets from RuleManager : " + e, e);
			throw new RuntimeException(e);
		} finally {
			// Clear the security information from the ThreadLocal
			securityClient.logout();
		}

		logger.info("Finished getting ruleSets for uuid : " + uuid);

		RuleSetsListing ruleSetsListing = new RuleSetsListing(treRuleSetsList);

		return ruleSetsListing;
	}

	/**
	 * Returns every rule set the manager finds for the uuid, with no sentinel handling. The save
	 * path also calls it to decide whether an import is an update.
	 */
	@Transactional
	private List<TreRuleSet> getRuleSetsByUuidFromRuleManager(IRuleManager ruleManager, String uuid){
		logger.info("Getting ruleSets from RuleManager for uuid : " + uuid);

		List<TreRuleSet> treRuleSets = ruleManager.getRuleSetsByUuid(uuid);

		for(TreRuleSet treRuleSet:treRuleSets){
			//Load data lazily
			RulesServiceUtils.initializeRuleSet(treRuleSet);
		}

		logger.info("Finished getting ruleSets from RuleManager for uuid : " + uuid);

		return treRuleSets;
	}

	/**
	 * Logs in, requires the import permission, then looks up the package, rule and site managers
	 * before handing the rule set to saveRuleSetWithPackageManager.
	 */
	private void saveRuleSetWithLogin(String userName, String password, TreRuleSet ruleSet, boolean overwrite) {

		logger.info("In saveRuleSetWithLogin with userName : " + userName + ", ruleSet : " + ruleSet + ", overwrite : " + overwrite) ;

		SecurityClient securityClient = null;
		try {
			securityClient = SecurityClientFactory.getSecurityClient();
			securityClient.setSimple(userName, password);
			securityClient.login();

			String permission = PERMISSION_RULES_IMPORT;
			if( !Authorizer.hasPermission(permission) ) {
				throw new AuthorizationException("Caller is unauthorized to import rules.");
			}

			InitialContext ctx = new InitialContext();
			IPackageManager packageManager = (IPackageManager) ctx
					.lookup("cms/PackageManagerImpl/local");
			IRuleManager ruleManager = (IRuleManager) ctx
					.lookup("cms/RuleManagerImpl/local");
			ISiteManager siteManager = (ISiteManager) ctx
					.lookup("cms/SiteManager/local");

			logger.info("Saving TreRuleSet with Package Manager : " + ruleSet);

			saveRuleSetWithPackageManager(packageManager, ruleManager, siteManager, ruleSet, overwrite);

			logger.info("Finished saving TreRuleSet with RuleManager : " + ruleSet);
		} catch (AuthorizationException ae) {
			// If AuthorizationException, propagate it to the mapper
			throw ae;
		} catch(Exception e) {
			logger.warn("Exception occurred saving ruleSet with login : " + e, e);
			// If the transaction rolled back because of an InvalidScheduleException, rethrow it for its mapper
			Throwable cause = (e instanceof EJBTransactionRolledbackException) ? e : e.getCause(); // EJBTransactionRolledbackException
			if( cause instanceof EJBTransactionRolledbackException ) {
				Throwable subCause = cause.getCause();
				if( subCause instanceof InvalidScheduleException ) {
					InvalidScheduleException ise = (InvalidScheduleException)subCause;
					// Thrown with no throws clause, so InvalidScheduleException is unchecked, and
					// it reaches the mappers the application registers.
					throw ise;
				} else {
					throw new RuntimeException(e);
				}
			} else {
				throw new RuntimeException(e);
			}
		} finally {
			// Clear the security information from the ThreadLocal
			securityClient.logout();
		}
	}

	/**
	 * Merges an imported rule set into the target system. It cleanses the rule set, keeps only the
	 * sites that match by name and type, picks update or insert, and saves through the rule
	 * manager.
	 */
	@Transactional
	private void saveRuleSetWithPackageManager(IPackageManager packageManager, IRuleManager ruleManager, ISiteManager siteManager, TreRuleSet ruleSet, boolean overwrite){

		logger.info("Saving TreRuleSet with PackageManager : " + ruleSet + ", overwrite : " + overwrite);

		// The uuid and package name are read before cleanseRuleSet, whose result may be a
		// different object, so both come from the rule set as received. A rule set with no package
		// fails at this point.
		UUID uuid = ruleSet.getUuid();
		boolean foundRuleSetWithUuid = false;
		TreRuleSet origRuleSetWithSameUuid = null;

		String packageName = ruleSet.getTpackage().getName().trim();

		logger.debug("Got packageName : " + packageName);
		logger.debug("Cleansing ruleSet : " + ruleSet);

		// From here on, ruleSet refers to the cleansed object, which the site filtering and the
		// insert path both use.
		ruleSet = RulesServiceUtils.cleanseRuleSet(ruleSet);

		Set<Site> importingSites = ruleSet.getSites();

		logger.debug("Got importingSites : " + importingSites);

		// Keep only the sites that exist with the same name and type in the target system
		Set<Site> filteredImportingSites = new HashSet<Site>();
		for (Site importingSite : importingSites) {
			String importingSiteName = importingSite.getName();
			SiteType importingSiteType = importingSite.getType();

			Site targetSystemSite = siteManager.getSiteByName(importingSiteName);

			logger.debug("Got targetSystemSite : " + targetSystemSite + " for importingSiteName : " + importingSiteName);

			if (targetSystemSite != null ) {	// Site found in the target system
				SiteType targetSystemSiteType = targetSystemSite.getType();
				if ( targetSystemSiteType.equals(importingSiteType) ){	// They are of the same type
					// Create a new Site object with id of the targetSystemSite
					Site clonedSite = null;
					if( SiteType.LOGICAL.equals(targetSystemSiteType) )
						clonedSite = new LogicalSite();
					else if( SiteType.DISTRIBUTION.equals(targetSystemSiteType) )
						clonedSite = new DistributionSite();
					if( clonedSite != null ) {
						clonedSite.setId(targetSystemSite.getId());
						filteredImportingSites.add(clonedSite);
					}
				} else {
					logger.warn("targetSystemSiteType differs from importingSiteType. Site will not be associated with Rule Set being imported. importingSite : " + importingSite + ", targetSystemSite : " + targetSystemSite);
				}
			} else { // if no match, then ignore this Site
				logger.debug("No target system site found for importingSiteName : " + importingSiteName);
			}
		}

		logger.debug("Got filteredImportingSites : " + filteredImportingSites);

		// importingSites came from this same getter, so the filtered set is fully built before the
		// sites are cleared and refilled in place.
		ruleSet.getSites().clear();
		ruleSet.getSites().addAll(filteredImportingSites);

		/*
		 * Algo:
		 * - For a local ruleset, call getRuleSetsByUuidFromRuleManager(ruleManager, uuid); and get the rule set matching the uuid
		 * - If ruleset found with the uuid, then it's an update request
		 * - If not, then it's a save request
		 */
		if( overwrite && uuid != null ) {	// If overwrite flag not set, then it will always be a new ruleset
			// Any non-empty result marks an update. The first match kept here is replaced during
			// the package scan below.
			List ruleSets = getRuleSetsByUuidFromRuleManager(ruleManager, uuid.toString());
			int numRuleSets = ruleSets.size();
			if( numRuleSets > 0 ) {
				foundRuleSetWithUuid = true;
				origRuleSetWithSameUuid = (TreRuleSet) ruleSets.get(0);
			}
		}

		try{
			//TODO - Replace with package id
			TrePackage pack = packageManager.getPackageByNameFirstMatching(packageName);

			if( foundRuleSetWithUuid ) {
				// Each rule set in the package whose uuid string matches, ignoring case, receives
				// the incoming details through copyRuleSetDetails and is saved. If none matches,
				// nothing is saved on this path.
				for(TreRuleSet pRuleSet : pack.getRuleSets()) {
					if(uuid.toString().equalsIgnoreCase(pRuleSet.getUuid().toString())){
						origRuleSetWithSameUuid = pRuleSet;
						TreRuleSet copiedRuleSet = RulesServiceUtils.copyRuleSetDetails(origRuleSetWithSameUuid, ruleSet);
						logger.debug("Got copiedRuleSet : " + copiedRuleSet);
						ruleManager.saveRuleSet(copiedRuleSet);
					}
				}
			} else {
				// This insert path is taken when overwrite is false, the uuid is null or no stored
				// rule set has that uuid. The cleansed rule set joins the package's list before it
				// is saved.
				pack.getRuleSets().add(ruleSet);
				ruleManager.saveRuleSet(ruleSet);
			}
		} catch (EJBTransactionRolledbackException e) {
			logger.error("Exception occurred adding/updating ruleSet : " + ruleSet + " : " + e, e);

			// It is rethrown unchanged so that saveRuleSetWithLogin can look inside it for an
			// InvalidScheduleException.
			throw e;
		} catch (Exception e){

			logger.error("Exception occurred adding/updating ruleSet : " + ruleSet + " : " + e, e);

			// saveRuleSetWithLogin then sees a RuntimeException whose cause is the original
			// exception, and wraps it a second time.
			throw new RuntimeException(e);
		}
	}

}
