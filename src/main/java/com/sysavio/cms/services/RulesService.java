/*
 * Serves rule-set export, lookup by UUID, import and cache reload as JAX-RS responses, and each
 * public handler first runs a permission check. Export and lookup gather TreRuleSet objects from
 * the rule manager or the rule cache and marshal them into an XML RuleSetsListing. Import
 * unmarshals a RuleSetToSave from the request body. saveRuleSetWithLogin then maps failures to
 * HTTP statuses, while saveRuleSetWithPackageManager rejects expired schedules, cleanses the rule
 * set, remaps its sites and MSOs onto local records and saves it into its package. After an import
 * that really saves and changes status, saveRuleSet writes an audit entry. The rule cache and rule
 * manager are looked up once in the constructor and shared by every call.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.SchedulerException;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.timers.Daily;
import com.ericsson.cms.scheduler.timers.EveryNDays;
import com.ericsson.cms.scheduler.timers.EveryNHourMins;
import com.ericsson.cms.scheduler.timers.OnDate;
import com.ericsson.cms.scheduler.timers.OnDayEveryNWeeks;
import com.sysavio.cms.data.RuleSetToSave;
import com.sysavio.cms.data.RuleSetsListing;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.audit.RulesetStatusAuditor;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.exception.ScheduleExpiredException;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.ejb.EJBTransactionRolledbackException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * The rulesets set is copied to the front of every listing built by getRuleSets and
 * getRuleSetsByUuid, ahead of the rule sets fetched for that request.
 */
public class RulesService implements IRulesService {
	
	private static final Logger logger = Logger.getLogger(RulesService.class.getName());
	/**
	 * Rule sets are fetched from here by UUID string, both to answer UUID lookups and to detect on
	 * import whether a rule set already exists.
	 */
	private IRuleManagerCache ruleCache;
	
	/**
	 * Export and reload check the view permission, while import and UUID lookup check the create
	 * and modify permissions together in one call.
	 */
	private static final String PERMISSION_RULES_EXPORT = "RulesManagement_View";
	private static final String PERMISSION_RULES_CREATE = "RulesManagement_Create";
	private static final String PERMISSION_RULES_MODIFY = "RulesManagement_Modify";
	/**
	 * Checked separately during import: lacking it does not reject the request, but it forbids
	 * importing a rule set that still keeps matching local sites.
	 */
	private static final String PERMISSION_SITES_MODIFY = "Sites_Modify";
	/**
	 * Source tag passed to ruleManager.saveRuleSet for every import made through this service.
	 */
	private static final String RULESET_IMPORT_BY_REST_API = "ruleset.importby.restapi";
	private static final String XML_MEDIA = "application/xml";
	private IRuleManager ruleManager;
	/**
	 * Sentinel id: if the requested list contains it, every rule set of each type in
	 * TrePackage.RULE_TYPES is returned and the other ids are ignored, e.g. ruleSetIds=5,-101
	 * returns all rule sets.
	 */
	private static final int RULESET_ID_FOR_ALL = -101;
	
	/**
	 * Both listing paths copy this set into a new list before adding fetched results, so appending
	 * results does not modify the set itself.
	 */
	private Set<TreRuleSet> rulesets = new HashSet<>();
	/**
	 * The auditor builds the status-change record and the audit manager writes it together with
	 * the request; both come from shared getInstance singletons.
	 */
	private RulesetStatusAuditor auditor = RulesetStatusAuditor.getInstance();
	private AbstractAuditManager auditManager = AbstractAuditManager.getInstance();
	
	/**
	 * Both lookups happen once per instance, and the handlers later use these fields without null
	 * checks.
	 */
	public RulesService() {
        ruleCache = InjectionUtil.injectInstance("cms/RuleManagerCache/local",
                IRuleManagerCache.class);
        
        ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local",
                IRuleManager.class);
	}
	
	@Override
	public Response getRuleSets(HttpServletRequest servletRequest) {
		// A non-null builder means the check failed and already holds the rejection, which is
		// returned as is.
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil
				.authorizePermissions(servletRequest, null, PERMISSION_RULES_EXPORT);
		if(builder != null) { return builder.build(); }
		
		// ruleSetIds is a comma-separated list such as 3,7,12; a missing parameter gives a
		// NullPointerException, and an entry with spaces or letters makes parseInt throw
		// NumberFormatException.
		List<String> ids = Arrays.asList(servletRequest.getParameter("ruleSetIds").split(","));
		List<Integer> ruleSetIds = new ArrayList<>();
		for (String id : ids) {
			ruleSetIds.add(Integer.parseInt(id));
		}
		return getRuleSetsListingWithLogin(ruleSetIds);
	}
	
	@Override
	public Response getRuleSetsByUuid(HttpServletRequest servletRequest) {
		// Lookup by UUID checks the create and modify permissions, not the view permission used by
		// export.
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil
				.authorizePermissions(servletRequest, null, PERMISSION_RULES_CREATE, PERMISSION_RULES_MODIFY);
		if(builder != null) { return builder.build(); }
		
		Errors errors = new Errors();
		// Only the cache is searched for this UUID, so at most one fetched rule set follows the
		// rulesets entries; an unknown UUID yields a listing of just those entries.
		String uuid = servletRequest.getParameter("uuid");
		
		List<TreRuleSet> treRuleSetsList = new ArrayList<>();
		treRuleSetsList.addAll(rulesets);
		try {
			// A failed cache lookup is logged and returns a server error.
			TreRuleSetCachable rsc = ruleCache.getRuleSet(uuid);
			if (rsc != null) {
				treRuleSetsList.add(rsc.getRuleSet());
			}
		} catch (Exception e) {
			logger.warn("Exception occurred getting rule sets from RuleManager : " + e, e);
			errors.getErrors().add("Exception occurred getting rule sets from RuleManager : " + e.getMessage());
			return Response.serverError().entity(errors).build();
		}
		
		logger.info("Finished getting ruleSets for uuid : " + uuid);
		RuleSetsListing ruleSetsListing = new RuleSetsListing(treRuleSetsList);
		StringWriter strWriter = new StringWriter();
		try {
			// Unlike the id listing path, content classes are not renamed before marshalling here.
			JAXBContext jc = JAXBContext.newInstance(RuleSetsListing.class);
			Marshaller m = jc.createMarshaller();
			m.marshal(ruleSetsListing, strWriter);
		} 
		catch(JAXBException e) {
			errors.getErrors().add("Error: cannot get ruleset with uuid " + uuid);
			return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
		}
        return Response.ok(strWriter.toString()).type(XML_MEDIA).build();
	}
	
	@Override
	public Response saveRuleSet(HttpServletRequest servletRequest) {
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil
				.authorizePermissions(servletRequest, null, PERMISSION_RULES_CREATE, PERMISSION_RULES_MODIFY);
		if(builder != null) { return builder.build(); }
		
		// The site permission is only recorded at this point; saveRuleSetWithPackageManager
		// enforces it when local sites remain linked.
		builder = EndpointsAuthorizationUtil
				.authorizePermissions(servletRequest, null, PERMISSION_SITES_MODIFY);
		boolean hasSiteModifyPermission =  (builder == null);
		
		Errors errors = new Errors();
		RuleSetToSave rs = null;
		try {
			JAXBContext jc = JAXBContext.newInstance(RuleSetToSave.class);
			Unmarshaller u = jc.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(servletRequest.getInputStream());
			// Any failure here, including an empty or malformed body, is answered with 400 before
			// anything is looked up or saved.
			rs = (RuleSetToSave) u.unmarshal(xsr);
		} catch (Exception e) {
			logger.error("Cannot unmarshal rulese ", e);
			errors.getErrors().add("Cannot unmarshal ruleset");
			return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
		}
		
		TreRuleSet treRuleSet = rs.getRuleSet();
		// Fetched before the save so the audit can compare the stored status with the imported
		// one; null when the import carries no id or the id is unknown.
		TreRuleSet existingRuleSet = getExistingRuleSet(treRuleSet);
		boolean saveSkipped = false;
		// Skipped and real saves both return 200, so this flag, taken before the save, is what
		// tells them apart; a cache failure leaves it false.
		try {
			saveSkipped = !rs.isOverwrite() && treRuleSet.getUuid() != null
					&& ruleCache.getRuleSet(treRuleSet.getUuid().toString()) != null;
		} catch (Exception e) {
			logger.warn("Cannot look up imported ruleset in cache", e);
		}
		// Must run after existingRuleSet is read, because the save may replace the stored rule
		// set.
		Response response = saveRuleSetWithLogin(treRuleSet, rs.isOverwrite(), hasSiteModifyPermission);
		try {
			// Loads the package by the rule set's packId after the save and attaches it to the
			// object handed to the auditor; a lookup failure is only logged and leaves the
			// response unchanged.
			IPackageManager packageManager = InjectionUtil
					.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);
			TrePackage tpackage = packageManager.getPackageById(treRuleSet.getPackId());
			treRuleSet.setTpackage(tpackage);
		} catch (Exception e) {
			logger.error("Cannot set package for ruleset " + treRuleSet.getRuleSetId(), e);
		}
		
		// Audit only a successful save that changed status. A save skipped because overwrite is
		// false also returns OK, so it is detected before the save and not audited.
		if (!saveSkipped && response.getStatus() == Response.Status.OK.getStatusCode() && treRuleSet.statusChanges(existingRuleSet)) {
			if (existingRuleSet != null) {
				// The stored id is copied onto the imported object so the audit entry refers to
				// the existing record.
				treRuleSet.setRuleSetId(existingRuleSet.getRuleSetId());
			}
			auditManager.logAudit(auditor.audit(existingRuleSet, treRuleSet), servletRequest);
		}
			
		return response;

	}
	
	/**
	 * Returns the first rule set the manager finds for the id, or null when the input, its id or
	 * the result list is missing or empty.
	 */
	private TreRuleSet getExistingRuleSet(TreRuleSet treRuleSet) {
		if (treRuleSet != null && treRuleSet.getRuleSetId() != null) {
			List<TreRuleSet> ruleSets = ruleManager
					.getRuleSets(Arrays.asList(treRuleSet.getRuleSetId()));
			if (CollectionUtils.isEmpty(ruleSets)) {
				return null;
			}
			return ruleSets.get(0);
		}
		return null;
	}
	
	/**
	 * Builds the export listing: rulesets entries first, then fetched rule sets, each passed
	 * through renameContentClass before marshalling; a fetch or marshal failure becomes a 500 with
	 * the message in Errors.
	 */
	private Response getRuleSetsListingWithLogin(List<Integer> ruleSetIds) {
		List<TreRuleSet> treRuleSetsList = new ArrayList<>();
		treRuleSetsList.addAll(rulesets);
		Errors errors = new Errors();
		try {
			treRuleSetsList.addAll(getRuleSetsFromRuleManager(ruleManager, ruleSetIds));
		} catch (Exception e) {
			logger.warn("Exception occurred getting rule sets from RuleManager : " + e, e);
			errors.getErrors().add("Exception occurred getting rule sets from RuleManager : " + e.getMessage());
			return Response.serverError().entity(errors).build();
		}
		logger.info("Finished getting ruleSets for ruleSetIds : "  + ruleSetIds);
		
		for (TreRuleSet treRuleSet : treRuleSetsList) {
			RulesServiceUtils.renameContentClass(treRuleSet);
		}
		
		RuleSetsListing ruleSetsListing = new RuleSetsListing(treRuleSetsList);
		StringWriter strWriter = new StringWriter();
		try {
			JAXBContext jc = JAXBContext.newInstance(RuleSetsListing.class);
			Marshaller m = jc.createMarshaller();
			m.marshal(ruleSetsListing, strWriter);
		} 
		catch(JAXBException e) {
			errors.getErrors().add("Cannot marshal ruleset listing: " + e.getMessage());
			return Response.serverError().entity(errors).build();
		}
        return Response.ok(strWriter.toString()).type("application/xml").build();
	}
	
	/*
	 * Runs inside a transaction started by the AspectJ transaction aspect when none is active.
	 */
	@Transactional
	private List<TreRuleSet> getRuleSetsFromRuleManager(IRuleManager ruleManager, List<Integer> ruleSetIds) {
		logger.info("Getting ruleSets from RuleManager for ruleSetIds : " + ruleSetIds);
		List<TreRuleSet> treRuleSets = new ArrayList<>();
		// contains uses Integer equality, so -101 anywhere in the list switches to the
		// all-packages branch.
		if(ruleSetIds.contains(RULESET_ID_FOR_ALL) ){
			logger.info("Getting ALL ruleSets in the system...");
			// One query per package type, with results appended in RULE_TYPES order.
			for(String packType : TrePackage.RULE_TYPES){
				treRuleSets.addAll(ruleManager.getRuleSetsByPackageWithSchedule(packType));
			}
		} else {
			treRuleSets = ruleManager.getRuleSetsWithSchedule(ruleSetIds);
		}
		// Each returned rule set is initialized by RulesServiceUtils before the caller marshals
		// it.
		for (TreRuleSet treRuleSet : treRuleSets) {
			RulesServiceUtils.initializeRuleSet(treRuleSet);
		}
		logger.info("Finished getting ruleSets from RuleManager for ruleSetIds : " + ruleSetIds);
		return treRuleSets;
		
	}
	
	/*
	 * Runs inside a transaction started by the AspectJ transaction aspect when none is active.
	 */
	@Transactional
	private List<TreRuleSet> getRuleSetsByUuidFromRuleManager(IRuleManager ruleManager, String uuid) {
		logger.info("Getting ruleSets from RuleManager for uuid : " + uuid);
		// Every rule set matching the UUID is initialized before the list is returned.
		List<TreRuleSet> treRuleSets = ruleManager.getRuleSetsByUuid(uuid);
		for (TreRuleSet treRuleSet : treRuleSets) {
			RulesServiceUtils.initializeRuleSet(treRuleSet);
		}
		logger.info("Finished getting ruleSets from RuleManager for uuid : "  + uuid);
		return treRuleSets;
		
	}
	
	/*
	 * Same lookup without initializing the rule sets.
	 */
	@Transactional
	private synchronized List<TreRuleSet> getRuleSetsByUuidFromRuleManager(IRuleManager ruleManager, String uuid, boolean noInitialize) {
		logger.info("Getting ruleSets from RuleManager for uuid : " + uuid);
		List<TreRuleSet> treRuleSets = ruleManager.getRuleSetsByUuid(uuid);
		logger.info("Finished getting ruleSets from RuleManager for uuid : "  + uuid);
		return treRuleSets;
		
	}
	
	/**
	 * Runs the transactional save and turns its exceptions into responses; both a real save and a
	 * skipped one end in an empty 200.
	 */
	private Response saveRuleSetWithLogin(TreRuleSet ruleSet, boolean overwrite, boolean hasSiteModifyPermission) {
		Errors errors = new Errors();
		logger.info("In saveRuleSetWithLogin with ruleSet : " + ruleSet.getUuid() + ", overwrite : " + overwrite);
		try {
			IPackageManager packageManager = InjectionUtil
					.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);

			ISiteManager siteManager = InjectionUtil
					.injectInstance("cms/SiteManager/local", ISiteManager.class);

			// skip rule sets that already exist unless overwrite is set
			UUID uuid = ruleSet.getUuid();
			boolean foundRuleSetWithUuid = false;

			// With no UUID, or with overwrite set, the cache is not consulted and the save goes
			// ahead.
			if (uuid != null) {
				if (!overwrite) {
					TreRuleSetCachable treRsc = ruleCache.getRuleSet(uuid.toString());
					if (treRsc != null) {
						foundRuleSetWithUuid = true;
					}
				}
			}

			if (foundRuleSetWithUuid) {
				logger.info("Skipping saveRuleSet with uuid: " + uuid.toString() + ". RuleSet exists in DB and overwrite option is false. ");
			} else {
				logger.info("Saving TreRuleSet with Package Manager : " + ruleSet);
				saveRuleSetWithPackageManager(packageManager, ruleManager, siteManager, ruleSet, overwrite, hasSiteModifyPermission);
				logger.info("Finished saving TreRuleSet with RuleManager : " + ruleSet);
			}
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Insufficient Permissions for ruleset with uuid " 
					+ ruleSet.getUuid() + " : " + ae.getMessage());
			Response.ResponseBuilder builder = Response.status(Response.Status.FORBIDDEN).entity(errors);
			return builder.build();
		} catch (ScheduleExpiredException see) {
			errors.getErrors().add("Schedule has expired for ruleset with uuid " + ruleSet.getUuid() + " : " + see.getMessage());
			// 476 is a non-standard status used here only for an expired schedule.
			Response.ResponseBuilder builder = Response.status(476).entity(errors);
			return builder.build();
		} catch (EJBTransactionRolledbackException etre) {
			logger.warn("Exception occurred saving ruleSet with login : ", etre);
			Throwable cause = etre.getCause();
			if (cause instanceof InvalidScheduleException) { 
				errors.getErrors().add("Invalid Schedule for ruleset with uuid " + ruleSet.getUuid() + " : " + cause);
				Response.ResponseBuilder builder = Response.status(475).entity(errors);
				return builder.build();
			} else {
				errors.getErrors().add("Exception occurred saving ruleset with uuid " + ruleSet.getUuid() + " : " + etre.getMessage());
				Response.ResponseBuilder builder = Response.serverError().entity(errors);
				return builder.build();
			}
		} catch (RuntimeException re) {
			errors.getErrors().add("Exception occurred saving ruleset with uuid " + ruleSet.getUuid() + " : " + re.getMessage());
			Response.ResponseBuilder builder = Response.serverError().entity(errors);
			return builder.build();
		} catch (Exception e) {
			logger.warn("Exception occurred saving ruleSet : " + e, e);
			errors.getErrors().add("Exception occurred savingruleset with uuid " + ruleSet.getUuid() + " : " + e.getMessage());
			Response.ResponseBuilder builder = Response.serverError().entity(errors);
			return builder.build();
		}
		
		return Response.ok().build();
	}
	
	/*
	 * Runs inside a transaction started by the AspectJ transaction aspect when none is active.
	 */
	@Transactional
	private void saveRuleSetWithPackageManager(IPackageManager packageManager, IRuleManager ruleManager, ISiteManager siteManager,
			TreRuleSet ruleSet, boolean overwrite, boolean hasSiteModifyPermission) {
		logger.info("Saving TreRuleSet with PackageManager : " + ruleSet.getUuid() + ", overwrite : " + overwrite +
				" - Ignore Schedule: " + ruleSet.isIgnoreInvalidSchedule());

		// An end date before now, with ignoreInvalidSchedule false, stops the import before
		// anything is changed.
		boolean hasExpiredSchedule = hasExpiredSchedule(ruleSet);
		if (hasExpiredSchedule && !ruleSet.isIgnoreInvalidSchedule()) {
			throw new ScheduleExpiredException("Ruleset is schedulable but it's schedule has expired.");
		}

		UUID uuid = ruleSet.getUuid();
		boolean foundRuleSetWithUuid = false;
		// Read and trimmed before cleansing; a rule set with no package or package name throws
		// NullPointerException, which the caller answers with 500.
		String packageName = ruleSet.getTpackage().getName().trim();
		logger.info("Got packageName : " + packageName);

		logger.info("Cleansing ruleSet : " + ruleSet);

		// now cleanse the rule set
		ruleSet = RulesServiceUtils.cleanseRuleSet(ruleSet);

		if (packageName.equals("MSOOVERRIDE")) {
			// An MSO override package needs a TreMsoOverrrideRuleSet, otherwise this cast throws
			// ClassCastException.
			updateMsos((TreMsoOverrrideRuleSet)ruleSet);
		}
		
		Set<Site> importingSites = ruleSet.getSites();
		logger.info("Got importingSites : " + importingSites);
		
		// Each imported site is matched by name to a local site and kept only if that site exists
		// with the same type, as a fresh LogicalSite or DistributionSite carrying just the local
		// id; e.g. an imported logical site X whose local X is a distribution site is dropped.
		Set<Site> filteredImportingSites = new HashSet<>();
		for (Site importingSite : importingSites) {
			String importingSiteName = importingSite.getName();
			SiteType importingSiteType = importingSite.getType();
			Site targetSystemSite = siteManager.getSiteByName(importingSiteName);
			logger.info("Got targetSystemSite : " + targetSystemSite + " for importingSiteName : " + importingSiteName);
			if (targetSystemSite != null) {
				SiteType targetSystemSiteType = targetSystemSite.getType();
				if (targetSystemSiteType.equals(importingSiteType)) {
					Site site = null;
					if (SiteType.LOGICAL.equals(targetSystemSiteType)) {
						site = new LogicalSite(); 
					} else if (SiteType.DISTRIBUTION.equals(targetSystemSiteType)) {
						site = new DistributionSite();
					}
					// Site types other than logical and distribution create no object and are
					// dropped without a log message.
					if (site != null) {
						site.setId(targetSystemSite.getId());
						filteredImportingSites.add(site);
					}
				} else {
					logger.warn("targetSystemSiteType differs from importingSiteType. Site will not be associated "
							+ "with Rule Set being imported. importingSite : " + importingSite + ", targetSystemSite : " + targetSystemSite);
				}
			} else {
				logger.error("No target system site found for importingSiteName : " + importingSiteName);
			}
		}
		logger.info("Got filteredImportingSites : " + filteredImportingSites);
		// The rule set's own site set is emptied and refilled, so the filtered sites replace the
		// imported ones in place.
		ruleSet.getSites().clear();
		ruleSet.getSites().addAll(filteredImportingSites);
		
		int numFilteredImportingSites = filteredImportingSites.size();
		// Only matched sites count, so a rule set whose sites were all dropped imports without the
		// site permission.
		if (numFilteredImportingSites > 0 && !hasSiteModifyPermission) {
			throw new AuthorizationException("The importing ruleSet is associated with a site, while the caller does not have permissions to modify Site.");
		}
		
		// While the schedule still runs, meaning no end date or one after now, a past start date
		// is replaced by getStartDate of the ScheduleTime computed for the rule's type.
		ScheduleRule scheduleRule = ruleSet.getScheduleRule();
		if (scheduleRule != null) {
			Date startDate = scheduleRule.getStartDate();
			Date endDate = scheduleRule.getEndDate();
			Date now = new Date();
			if (endDate == null || endDate.after(now)) { // schedulable
				if (startDate != null && startDate.before(now)) { // start_date was set in the past; take it from the schedule time.
					ScheduleTime scheduleTime = getScheduleTime(scheduleRule);
					scheduleRule.setStartDate(scheduleTime.getStartDate());
				} 
			}
		}

		// With overwrite set, an existing cached rule set turns the save into an update of that
		// rule set rather than a new entry in the package.
		if (overwrite && uuid != null) {
			TreRuleSetCachable rsc = ruleCache.getRuleSet(uuid.toString());
			if (rsc != null) {
				foundRuleSetWithUuid = true;
				rsc.getRuleSet();
			}
		}
		
		try {
			// Looked up by the trimmed name taken before cleansing; if this returns null, the
			// calls below throw and the caller answers with 500.
			TrePackage pack = packageManager.getPackageByNameFirstMatching(packageName);
			
			if (foundRuleSetWithUuid) {
				logger.info("Looking for RuleSet: " + uuid.toString());
				TreRuleSetCachable rsc = ruleCache.getRuleSet(uuid.toString());
				if (rsc != null) {
					// The imported details are copied through copyRuleSetDetails onto the cached
					// rule set, and that result, not the imported object, is what gets saved.
					ruleSet = RulesServiceUtils.copyRuleSetDetails(rsc.getRuleSet(), ruleSet);
					ruleSet.setUiUpdate(false);
				}
			} else {
				// A new rule set is appended and given its zero-based position as order, e.g. a
				// package holding 4 rule sets after the add gives order 3.
				pack.getRuleSets().add(ruleSet);
				ruleSet.setOrder_(pack.getRuleSets().size()-1);
			}
			
			ruleSet.setTpackage(pack);
			ruleSet.setPackId(pack.getPackageId());
			
			logger.info("Saving RuleSet [" + ruleSet.getRuleName() + " (" +
					ruleSet.getRuleSetId() + ")] - " + ruleSet.isIgnoreInvalidSchedule());
			
			ruleManager.saveRuleSet(ruleSet, RULESET_IMPORT_BY_REST_API);
		} catch (RuntimeException e) {
			logger.error("Exception occurred adding/updating ruleSet : " + ruleSet + " : " + e, e);
			throw e;
		} catch (Exception e) {
			logger.error("Exception occurred adding/updating ruleSet : " + ruleSet + " : " + e, e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Response reloadCache(HttpServletRequest servletRequest) {
		// Either the view permission or the create and modify pair is enough; only when both
		// checks fail is the second rejection returned.
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil
				.authorizePermissions(servletRequest, null, PERMISSION_RULES_EXPORT);
		if(builder != null) {
			builder = EndpointsAuthorizationUtil
					.authorizePermissions(servletRequest, null, PERMISSION_RULES_CREATE, PERMISSION_RULES_MODIFY);
			if(builder != null) {
				return builder.build();
			}
		}
		// Exceptions from load are not caught here; on return the response is an empty text/plain
		// 200.
		ruleCache.load();
		return Response.status(Response.Status.OK).type("text/plain").build();
	}

	/**
	 * Replaces the rule set's MSOs by name with local records; an unknown name is saved as a new
	 * MSO, and a failed save aborts the import as a RuntimeException.
	 */
	private void updateMsos(TreMsoOverrrideRuleSet ruleSet) {
		// Get the msos
		IMSOManager msoManager = InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
		Set<MSO> msosToSave = new HashSet<>();
		Set<MSO> dirtyMsos = ruleSet.getMsos();
		for (MSO dmso : dirtyMsos) {
			MSO mso = msoManager.getMSOByName(dmso.getMsoName());
			if (mso == null) { // unknown MSO, insert it as a new one
				dmso.setId(null); // clear the databaseid, we will insert.
				mso = dmso;
				try {
					msoManager.saveMSO(mso);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			// msosToSave is a set, so two imported entries that resolve to the same local MSO
			// collapse into one if MSO equality treats them as equal.
			msosToSave.add(mso);
		} 
		// reset the msos
		ruleSet.setMsos(msosToSave);
		
	}

	/**
	 * An end date exactly equal to now is not expired, and a missing rule set, schedule or end
	 * date also counts as not expired.
	 */
	private boolean hasExpiredSchedule(TreRuleSet ruleSet) {
		boolean hasExpiredSchedule = false;
		if (ruleSet != null) {
			ScheduleRule scheduleRule = ruleSet.getScheduleRule();
			if (scheduleRule != null) {
				Date endDate = scheduleRule.getEndDate();
				Date now = new Date();
				if (endDate != null  && endDate.before(now)) {
					hasExpiredSchedule = true;
				}
			}
		}
		return hasExpiredSchedule;
	}
	
	/*
	 * Builds the schedule time matching the rule's schedule type.
	 */
	private ScheduleTime getScheduleTime(ScheduleRule rule) {
		// Each case passes the whole rule to its timer's static getTime; N_DAYS_FROM_METADATA uses
		// the Daily timer.
		switch(rule.getType()) {
		case ON_DATE: return OnDate.getTime(rule);
		case EVERY_N_DAYS: return EveryNDays.getTime(rule);
		case ON_DAY_EVERY_N_WEEKS: return OnDayEveryNWeeks.getTime(rule);
		case N_DAYS_FROM_METADATA: return Daily.getTime(rule);
		case EVERY_N_HOURMINS: return EveryNHourMins.getTime(rule);
		// SchedulerException is thrown here from a method with no throws clause, so it is
		// unchecked and reaches the catches in saveRuleSetWithLogin.
		default: 
			throw new SchedulerException("Unknown Schedule Rule Type: " + rule.getType());
		}
	}
	
}
