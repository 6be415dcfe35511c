/*
 * Serves the rules management screens: most public calls first check a named permission through
 * the authorization service, then read or write rule sets through the rule and package managers.
 * Along the way they convert between the persisted Tre* entities and the UI data objects. Saving a
 * rule set fills the entity from the UI object field by field, reconciles its rule list, persists
 * it, and audits any status change against a copy taken beforehand. Reordering is serialized
 * across the cluster by a Hazelcast lock and guarded by a cluster-wide version counter that the
 * client must echo back, so a stale order is rejected. Backing services are looked up on first use
 * and cached in fields.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicLong;
import com.hazelcast.core.ILock;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.cms.rules.service.audit.RulesetStatusAuditor;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.UiInvalidScheduleException;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMSORuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMsoRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.customrules.DisplayCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.cms.rules.ui.client.data.customrules.UiDisplayCustRuleParam;
import com.sysavio.cms.rules.ui.client.error.RuleFtsUpgradeOngoingException;
import com.sysavio.cms.rules.ui.client.error.RuleOrderVersionNotLatestException;
import com.sysavio.cms.rules.ui.client.error.RuleServiceException;
import com.sysavio.cms.rules.ui.client.error.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.error.RuleTargetingDoesntHaveAllDependencySites;
import com.sysavio.cms.rules.ui.client.error.UIRuleServiceErrorMessage;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.server.util.LocalizedUtil;
import com.sysavio.cms.rules.ui.server.util.RulesServiceUtil;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.services.RuleFullTextMigrationService;
import com.sysavio.marvin.services.customrules.CustomRuleLoadException;
import com.sysavio.marvin.services.customrules.CustomRuleProvider;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UiRulesServiceImpl implements UiRulesService, NeptuneRemoteService {
	@SuppressWarnings("unused")
	private final static Logger logger = Logger.getLogger(UiRulesServiceImpl.class);
	/**
	 * Rollback description prefixes; convertUIRuleSetToRuleSet joins one with "-" and the
	 * revision, so a successful rollback to revision 3 is saved as "ruleset.rollback.from-3".
	 */
	private static final String RULE_SET_ROLLBACK_FROM = "ruleset.rollback.from";
	private static final String RULE_SET_ROLLBACK_FAIL = "ruleset.rollback.failure.from";
	/**
	 * Permission names checked on listing and reading (view) and on updates, reordering and
	 * enable/disable (modify).
	 */
	private static final String PERMISSION_RULES_VIEW = "RulesManagement_View";
	private static final String PERMISSION_RULES_MODIFY = "RulesManagement_Modify";
	/**
	 * Command name and id used by saveAndRunRuleSet to build the control message it sends.
	 */
	private static final String COMMAND_NAME = "create";
	private static final String UID = "re0101";

	/**
	 * Null until the matching getter injects and caches it; always go through the getter.
	 */
	private IRuleManager ruleManager;
	private IPackageManager packageManager;
	/**
	 * Created eagerly; used only to copy a UI title filter into the entity's TitleFilter.
	 */
	private UiTitleFilterService titleFilterService = new UiTitleFilterService();
	private IAuthorizationService authorizationService;
	private ISitesDepCacheService sitesDepCacheService;
	private IPartnerUserManager partnerUserManager;
	/**
	 * Shared singletons: the auditor builds the audit record from an old and a new rule set, and
	 * the manager logs it against the current request.
	 */
	private RulesetStatusAuditor auditor = RulesetStatusAuditor.getInstance();
	private AbstractAuditManager auditManager = AbstractAuditManager.getInstance();
	/**
	 * Resolved from the cluster service on first use; backs the order lock and the order version
	 * counter.
	 */
	private HazelcastInstance haz;
	RulesServiceUtil util = RulesServiceUtil.getInstance();

	@Override
    @Transactional
	public List<UIRuleListItem> getRuleSets(SearchCriteria searchCriteria) throws NeptuneException {
		// The permission check runs before the migration check, so an unauthorized caller gets the
		// permission error even during migration.
		if (!getAuthorizationService().isAuthorized(PERMISSION_RULES_VIEW)) {
			throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
		}
		// While the full-text migration is incomplete, listing fails with
		// RuleFtsUpgradeOngoingException rather than returning a result.
		if (!RuleFullTextMigrationService.migrateComplete()) {
			throw new RuleFtsUpgradeOngoingException();
		}
		List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();

		String packageName = searchCriteria.getPackageName();
        String searchText = searchCriteria.getSearchValue();
        searchText = searchText == null ? "" : searchText;
        String metadataFieldXpath = searchCriteria.getMetadataFieldXpath();
        metadataFieldXpath = metadataFieldXpath == null ? "" :metadataFieldXpath;
        // Search value and metadata xpath are joined by one space, with nulls read as empty; value
        // "news" and no xpath gives "news ", and both null gives " ".
        searchText = searchText + " " + metadataFieldXpath;
        List<TreRuleSet> rulesets = getRuleManager().getRuleSets(packageName, searchCriteria.getStatus(), searchText);
		for (TreRuleSet r : rulesets) {
			// Null entries in the manager's result are skipped rather than failing the whole list.
			if (r == null)
				continue;

			int id = r.getRuleSetId();
			String name = r.getRuleName();
			boolean enabled = r.getEnabled();
			List<UISite> sites = new ArrayList<UISite>();
			for(Site s: r.getSites()){
				int sid = s.getId();
				String sname = s.getName();
				boolean active = s.isActive();
				// Only DistributionSite instances become DISTRIBUTION; every other site is shown
				// as LOGICAL.
				SiteType stype = SiteType.LOGICAL;
				if(s instanceof DistributionSite){
					stype = SiteType.DISTRIBUTION;
				}
				UISite site = new UISite(sid, sname, stype, active);
				// A logical site with children carries them as nested UISites, all typed
				// DISTRIBUTION whatever their class.
				if(stype.equals(SiteType.LOGICAL) && !s.getSiteChildren().isEmpty()){
					List<UISite> uiChidrenList = new ArrayList<>();
					for(Site childSite : s.getSiteChildren()){
						uiChidrenList.add(new UISite(childSite.getId(),childSite.getName(), SiteType.DISTRIBUTION, childSite.isActive()));
					}
					site.setChildren(uiChidrenList);
				}
				sites.add(site);
			}
			String updateDate = GlobalDateFormatUtil.formatDateTime(r.getUpdateDate());
			// A missing uuid is sent as an empty string.
			String uuid = r.getUuid() != null ? r.getUuid().toString() : "";
			
			UIRuleListItem uiRuleListItem;
			// The package name is compared ignoring case. For MSOOVERRIDE each rule set must be a
			// TreMsoOverrrideRuleSet for the cast to succeed, and the item carries its MSOs
			// instead of the site list.
			if(StringUtils.equalsIgnoreCase(packageName, "MSOOVERRIDE")) {
				Set<UiMso> msos = new HashSet<>();
				if(((TreMsoOverrrideRuleSet)r).getMsos() != null) {
					for(MSO mso: ((TreMsoOverrrideRuleSet)r).getMsos()) {
						msos.add(new UiMso(mso.getId(), mso.getMsoName()));
					}
				}
				uiRuleListItem = new UIMsoRuleListItem(id, name, enabled, msos, updateDate, uuid);
			} else {
				uiRuleListItem = new UIRuleListItem(id, name, enabled, sites, updateDate, uuid);	
			}
			// For TARGETING, the item is flagged with whether its sites, with logical sites
			// expanded to their distribution children, cover every dependency site.
			if(StringUtils.equalsIgnoreCase(packageName, "TARGETING")) {
				boolean areAllDepSiteSelected = getSitesDepCacheService().areAllDependencySitesSelected(getAllSitesIdFromUISite(new ArrayList<>(uiRuleListItem.getSites())));
				uiRuleListItem.setAllDepSitesSelected(areAllDepSiteSelected);
			}
			result.add(uiRuleListItem);
		}

		return result;
	}

	@Override
    @Transactional
	public Packages getPackageType(int ruleSetId) throws NeptuneException {
		if (!getAuthorizationService().isAuthorized(PERMISSION_RULES_VIEW)) {
			throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
		}

		try {
			// Resolves the Packages value from the name of the rule set's package.
			return Packages.lookup(getRuleManager().getRuleSet(ruleSetId).getTpackage().getName());
		} catch (RuntimeException ex) {
			// A missing rule set surfaces as a runtime exception caused by NoResultException and
			// is reported as RuleSetDoesntExist; any other runtime exception is rethrown
			// unchanged.
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			} else
				throw ex;
		}
	}
	
	/**
	 * Saves rule sets order.
	 * @param pkgName package name.
	 * @param list rule set items in the new order.
	 * @throws NeptuneException 
	 */
    @Override
    @Transactional
	public void saveRuleSetOrder(String pkgName, List<UIRuleListItem> list, long oldRuleOrderVersion) throws NeptuneException{
    	if(!getAuthorizationService().isAuthorized(PERMISSION_RULES_MODIFY)){
    		throw new NeptuneException(LocalizedUtil.noRuleManagePermissionMessage());
    	}
    	// Distributed lock, so only one order save runs at a time across all nodes; it is released
    	// in the finally block whatever happens.
    	ILock lock = getMoveOrderLock();
    	lock.lock();
    	try{
        	// The order the user changed must be the latest one; another save since it was read
        	// makes this one fail.
        	if (getRuleOrderVersionCounter().get() != oldRuleOrderVersion) {
        		throw new RuleOrderVersionNotLatestException();
        	}
        	// The package's current rule sets; this list is rearranged in place to mirror the
        	// order being saved.
        	List<TreRuleSet> rulesets = getRuleManager().getRuleSetsByPackage(pkgName);
        	IRuleManagerCache ruleCache = InjectionUtil.injectInstance("cms/RuleManagerCache/local", IRuleManagerCache.class);
        	int i = 0;
        	// Items not found in the package are skipped and use no index, so the stored orders
        	// stay contiguous from 0. For ids [7, 99, 3] with 99 absent, 7 gets order 0 and 3 gets
        	// order 1.
        	for(UIRuleListItem item: list){
        		TreRuleSet ruleset = getByID(rulesets, item.getId());
        		if(ruleset != null){
        			// Moves the entity to position i of the local list so later lookups see the
        			// new arrangement.
        			rulesets.remove(rulesets.indexOf(ruleset));
        			rulesets.add(i, ruleset);
        			ruleset.setOrder_(i);
        			getRuleManager().saveRuleSetOrder(ruleset);
        			i++;
        		}
			}
        	// The rule cache is reloaded for this package only when the transaction commits, so it
        	// never picks up orders that end up rolled back.
        	TransactionalRegister.getInstance().registerCommitCallback((t) -> { ruleCache.loadCache(pkgName); });
        	// The version is bumped only after every order was saved, still under the lock; any
        	// client still holding the previous value is refused on its next save.
        	getRuleOrderVersionCounter().incrementAndGet();
        	
    	}catch(RuleOrderVersionNotLatestException e){
    		throw e;
    	}catch(Exception e){
    		logger.error(e);
    		RulePersistenceException ex = new RulePersistenceException();
    		ex.setStackTrace(e.getStackTrace());
    		throw ex;
    	} finally {
    		lock.unlock();
    	}
    }

    @Override
    @Transactional
	public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException {
		if (!getAuthorizationService().isAuthorized(PERMISSION_RULES_VIEW)) {
			throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
		}
		try {
			// Loads the rule set with its schedule so the UI object includes it, and passes the
			// package name along for the conversion.
			TreRuleSet rs = getRuleManager().getRuleSetWithSchedule(ruleSetId);
			return RulesServiceUtil.getInstance().convertRuleSetToUIRuleSet(rs, rs.getTpackage().getName(), false);
		} catch (RuntimeException ex) {
			logger.error(ex);
			// Same mapping as getPackageType: a NoResultException cause becomes
			// RuleSetDoesntExist, other runtime exceptions are rethrown.
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			} else
				throw ex;
		}
	}

    @Override
    public int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException {
    	// The one-argument form passes skipCheck as true, so it never runs the dependency-site
    	// check.
    	return saveRuleSet(ruleSet, true);
    }
    
	@Override
	@Transactional
	public int saveRuleSet(UIRuleSet ruleSet, boolean skipCheck) throws NeptuneException{
		// Creating a rule set needs the Create permission and updating one needs Modify; each case
		// checks only its own permission.
		if (ruleSet.isNew() && !getAuthorizationService().isAuthorized("RulesManagement_Create")) {
			throw new NeptuneException(LocalizedUtil.noRuleManagePermissionMessage());
		}
		if (!ruleSet.isNew() && !getAuthorizationService().isAuthorized(PERMISSION_RULES_MODIFY)) {
			throw new NeptuneException(LocalizedUtil.noRuleManagePermissionMessage());
		}
		// Only when skipCheck is false: rejects a rule set whose selected sites, with logical
		// sites expanded, do not cover every dependency site.
		if(!skipCheck && !getSitesDepCacheService().areAllDependencySitesSelected(getAllSitesIdFromUISite(ruleSet.getSites()))) {
			throw new RuleTargetingDoesntHaveAllDependencySites("Warning! Targeting Rule doesnt have all dependency sites.");
		}
		try{
			logger.debug("Saving RuleSet");
			TreRuleSet result = convertUIRuleSetToRuleSet(ruleSet);
			return result.getRuleSetId();
		}catch(RuntimeException re){
			// Exceptions wrapped in a runtime exception are unwrapped: job-association errors are
			// rethrown as is, and invalid schedules become UiInvalidScheduleException carrying the
			// same reasons.
			if(re.getCause() instanceof UiRuleSetsAssocWJobExpception) {
				throw (UiRuleSetsAssocWJobExpception)re.getCause();
			} else if(re.getCause() instanceof InvalidScheduleException) {
				InvalidScheduleException ise = (InvalidScheduleException)re.getCause();
				throw new UiInvalidScheduleException(ise.getReasons());
			} else {
				throw re;
			}
		}
	}
	
	@Transactional
	private List<Integer> getAllSitesIdFromUISite(List<UISite> selectedSites){
		List<Integer> siteIds = new ArrayList<>();
		for(UISite site: selectedSites) {
			if(site.getChildren().isEmpty() || !site.getSiteType().equals(SiteType.LOGICAL)) {
				siteIds.add(site.getId());
			} else {
				for(UISite childrenSite: site.getChildren()) {
					if(childrenSite.getSiteType().equals(SiteType.DISTRIBUTION)) {
						siteIds.add(childrenSite.getId());
					}
				}
			}
		}
		return siteIds;
	}

	/**
	 * Maps each status to a UI error message with the same code and parameters, keeping their
	 * order.
	 */
	private List<UIRuleServiceErrorMessage> convertErrorMessage(List<RuleServiceStatus> reasons) {
		List<UIRuleServiceErrorMessage> result = new ArrayList<UIRuleServiceErrorMessage>();
		for (RuleServiceStatus r : reasons) {
			result.add(new UIRuleServiceErrorMessage(r.getErrorCode(), r.getParameters()));
		}
		return result;
	}

	@Override
	public String getRelativePath() {
		// Path reported through NeptuneRemoteService for this service.
		return "service/rules/uiRulesService";
	}
	
	/**
	 * Converts UIRuleList to TreRuleSet.
	 * @param rs UIRuleSet.
	 * @return TreRuleSet.
	 * @throws NeptuneException 
	 */
	@Transactional
	TreRuleSet convertUIRuleSetToRuleSet(UIRuleSet rs) throws NeptuneException{
		// o is the entity being filled; oldRuleSet stays null for a new rule set and otherwise
		// holds a copy of the stored state, compared with the result for the status audit.
		Object o;
    	TreRuleSet oldRuleSet = null;
    	TrePackage pack = null;
		try {
			// The package is looked up by the string form of the UI package id; a retrieval
			// failure is logged and turned into RulePersistenceException.
			pack = getPackageManager().getPackageByNameFirstMatching(rs.getPackageId().toString());
		} catch (PackageRetrievalException e1) {
			logger.error(e1);
    		RulePersistenceException ex = new RulePersistenceException();
    		ex.setStackTrace(e1.getStackTrace());
    		throw ex;
		}
		// A new rule set gets the subtype its package needs, is appended to the package, and takes
		// the last index as its order; a package with 4 rule sets gives the new one order 4.
		if(rs.isNew()){
			if (pack.getName().equals("MSOOVERRIDE")) {
				o = new TreMsoOverrrideRuleSet();	
			} else {
				o = new TreRuleSet();
			}
			pack.getRuleSets().add((TreRuleSet) o);
			((TreRuleSet)o).setTpackage(pack);
			((TreRuleSet) o).setOrder_(pack.getRuleSets().size() - 1);
		}else{
			// An existing rule set is loaded, and copied before any field is changed so the copy
			// keeps the previous status.
			o = getRuleManager().getRuleSet(rs.getId());
			oldRuleSet = ((TreRuleSet) o).copyRuleSet();
		}
		// The MSO set is replaced wholesale with MSO objects carrying only ids. A successful
		// rollback (revision above 0) reads them from UIMSORevisionRuleSet, otherwise from
		// UIMSORuleSet, so the UI object must be that subtype.
		if (pack.getName().equals("MSOOVERRIDE")) {
			Set<MSO> msos = new HashSet<>();
			((TreMsoOverrrideRuleSet)o).setMsos(msos);
			Set<Integer> msoIds = (rs.getRevision() > 0 && rs.isRollbackSuccessful()) ?
					((UIMSORevisionRuleSet)rs).getMsoIds() : ((UIMSORuleSet)rs).getMsoIds();
			for(Integer msoId: msoIds) {
				MSO mso = new MSO();
				mso.setId(msoId);
				msos.add(mso);
			}
		}
		((TreRuleSet) o).setRuleName(rs.getName());
		((TreRuleSet) o).setEnabled(rs.isEnabled());
		((TreRuleSet) o).setIsEmailNotify(rs.getIsEmailNotify());
		((TreRuleSet) o).setRunOnGlobal(rs.isRunOnGlobal());
		((TreRuleSet) o).setBatches(rs.getBatches());
		((TreRuleSet) o).setJobLimit(rs.getJobLimit());
		((TreRuleSet) o).setUiUpdate(true);
		// Sites are replaced, not merged: the existing set is cleared in place, or created when
		// absent, before the converted sites are added.
		if (((TreRuleSet) o).getSites() == null) {
			((TreRuleSet) o).setSites(new HashSet<Site>());
		} else {
			((TreRuleSet) o).getSites().clear();
		}
		((TreRuleSet) o).getSites().addAll(util.getSites(rs.getSites()));
		// A new rule set gets the same timestamp as both create and update date.
		Date updateDate = new Date();
		if (rs.isNew()) {
			((TreRuleSet) o).setCreateDate(updateDate);

		}
		((TreRuleSet) o).setUpdateDate(updateDate);
		// Event retrieval failure is logged and rethrown as RulePersistenceException with the
		// original stack trace.
		try {
			((TreRuleSet) o).setEvents(getEvents(rs));
		} catch (EventRetrivalException e) {
			logger.error(e);
			throw new RulePersistenceException(e.getStackTrace());
		}
		// Schedule and title filter are changed only when the UI object supplies them; a null
		// value leaves the entity's current value in place.
		if (rs.getScheduleInfo() != null) {
			ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
			((TreRuleSet) o).setScheduleRule(scheduleConvertor.convertScheduleInfo(rs.getScheduleInfo()));
		}
		// The entity's filter is created if missing and then updated in place from the UI filter.
		if (rs.getTitleFilter() != null) {
			if (((TreRuleSet) o).getFilter() == null) {
				((TreRuleSet) o).setFilter(new TitleFilter());
			}
			titleFilterService.convertTitleFilter(((TreRuleSet) o).getFilter(), rs.getTitleFilter());
		}
		// Rules are reconciled only when the UI sends a rule list; a null list leaves stored rules
		// untouched.
		if (rs.getRules() != null) {
			handleRules(rs, (TreRuleSet) o);
		}
		// A revision above 0 marks a rollback and selects the description; a failed rollback to
		// revision 3 is saved as "ruleset.rollback.failure.from-3".
		if (rs.getRevision() > 0) {
			String rollbackDesc = RULE_SET_ROLLBACK_FROM;
			if (!rs.isRollbackSuccessful()) {
				rollbackDesc = RULE_SET_ROLLBACK_FAIL;
			}
			getRuleManager().saveRuleSet((TreRuleSet) o, rollbackDesc + "-" + rs.getRevision());
		} else {
			getRuleManager().saveRuleSet((TreRuleSet) o);
		}
		// Audits only when statusChanges reports a difference from the copy taken before the
		// update; for a new rule set that copy is null.
		if(((TreRuleSet) o).statusChanges(oldRuleSet)){
			auditManager.logAudit(auditor.audit(oldRuleSet, (TreRuleSet)o), NeptuneRemoteServiceDispatcher.getRequest());
		}
		return (TreRuleSet) o;
	}
	
	private void handleRules(UIRuleSet rs, TreRuleSet result){
		// An entity with no rules gets all rules created from the UI object; otherwise the
		// existing rules are reconciled.
		if(result.getRules() == null || result.getRules().isEmpty()){
			util.createRules(rs, result);
		}else{
			updateRules(rs, result);
		}
	}
	
	/**
	 * Two passes: first drop entity rules whose id is absent from the UI list, then walk the UI
	 * list in order, updating matched rules in place, moving them to the UI position, and
	 * inserting new ones.
	 */
	private void updateRules(UIRuleSet rs, TreRuleSet result){
		//first find items to delete and delete them.
		Iterator<TreRule> deleteIterator = result.getRules().iterator();
		while(deleteIterator.hasNext()){
			TreRule trule = deleteIterator.next();
			boolean found = false;
			for(UiRule r: rs.getRules()){
				if(r.getId() == trule.getRuleId()){
					found = true;
					break;
				}
			}
			if(!found){
				// Removal goes through the iterator so the traversal of the same list stays valid.
				deleteIterator.remove();
			}
		}
		//now add or update items.
		List<UiRule> uirules = rs.getRules();
		for(int uiruleIndex = 0; uiruleIndex < uirules.size(); uiruleIndex++){
			UiRule uirule = uirules.get(uiruleIndex);
			boolean found = false;
			List<TreRule> resultRules = result.getRules();
			for(int truleIndex = 0; truleIndex < resultRules.size(); truleIndex++){
				TreRule trule = resultRules.get(truleIndex);
				// Rules without an id never match, so an unsaved rule is never updated from a UI
				// rule.
				if(trule.getRuleId() != null && uirule.getId() == trule.getRuleId()){
					util.convertRule(trule, uirule);
					found = true;
					// Removing an element that sits before uiruleIndex shifts later ones down by
					// one, hence uiruleIndex - 1; when it sits after, it is removed and reinserted
					// at uiruleIndex. For [A, B, C] against UI order [C, A, B], C moves from 2 to
					// 0.
					if(truleIndex < uiruleIndex){
						resultRules.remove(truleIndex);
						resultRules.add(uiruleIndex - 1, trule);
					}else if(truleIndex > uiruleIndex){
						resultRules.remove(truleIndex);
						resultRules.add(uiruleIndex, trule);
					}
					break;
				}
			}
			if(!found){
				// A UI rule with no matching entity rule is created and inserted at its UI
				// position.
				resultRules.add(uiruleIndex, util.createRule(uirule));
			}
		}
	}
	
	/**
	 * Maps enabled UI events to TreEvent by enum name; an unknown name makes valueOf throw.
	 * Returns null, not an empty set, when no event is enabled.
	 */
	private Set<TreEvent> getEvents(UIRuleSet rs) throws EventRetrivalException {

		List<UIEvent> uievents = rs.getEvents();
		Set<TreEvent> events = null;
		for(UIEvent e: uievents){
			if(e.isEnabled()){
				if(events == null){
					events = new HashSet<TreEvent>();
				}
				events.add(TreEvent.valueOf(e.getEventType().name()));
			}
		}
		return events;
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Returns the runtime class of this instance.
		return UiRulesServiceImpl.this.getClass();
	}
	
	
	/**
    * Deletes rule set
	 * @throws NeptuneException 
    */
    @Override
    public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException{
       	// Deleting needs its own Delete permission, separate from Modify.
       	if (!getAuthorizationService().isAuthorized("RulesManagement_Delete")) {
    		throw new NeptuneException("You are not authorized to perform this action.");
    	}
		try {
			// A RuleDeleteException, thrown directly or wrapped in a runtime exception, becomes a
			// RuleServiceException with its reasons converted; other runtime exceptions pass
			// through.
			deleteRuleSets(ruleSetIds);
		} catch (RuleDeleteException e) {
			logger.error(e);
			throw new RuleServiceException(convertErrorMessage(e.getReasons()));
		} catch (RuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuleDeleteException) {
				List<UIRuleServiceErrorMessage> reasons = convertErrorMessage(((RuleDeleteException) cause).getReasons());
				throw new RuleServiceException(reasons);
			} else
				throw e;
		}
    }
    
    private void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
		getRuleManager().deleteRuleSets(ruleSetIds);
    }

	@Override
	public String saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException {
		// Saved through the one-argument form, so the dependency-site check is skipped; the new id
		// then goes into the message payload under "ruleSetId".
		int ruleSetId = saveRuleSet(ruleSet);
		logger.info("Running against all titles the normalization rule with id: " + ruleSetId);
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);
		message.setCommand(command);
		message.getPayload().putValue("ruleSetId", Integer.toString(ruleSetId));
		// A send failure is only logged: the rule set stays saved and its id is still returned.
		try {
			WorkflowCreationSender.send(message);
			logger.info("Kicked off batch normalization template.");
		} catch (Exception e) {
			logger.error("Error occurred while kicking off batch normalization template.", e);
		}
		// The id of the saved rule set, as text.
		return Integer.toString(ruleSetId);
	}

	@Override
	public void disableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {
		setRuleSetsEnabled(ruleSetIds, false);
	}
	
	@Override
	public void enableRuleSets(List<Integer> ruleSetIds) throws NeptuneException{
		setRuleSetsEnabled(ruleSetIds, true);
	}

	@Transactional
	private void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) throws NeptuneException{
		// Both enabling and disabling need the Modify permission.
		if(!getAuthorizationService().isAuthorized(PERMISSION_RULES_MODIFY)){
			throw new NeptuneException("You are not authorized to perform this action.");
		}
		
		List<TreRuleSet> ruleSets = getRuleManager().getRuleSetsWithSchedule(ruleSetIds);
		// Audit snapshots are taken before the change, so each still holds the enabled flag as it
		// was.
		List<TreRuleSet> originalStatusRuleSets = ruleSets.stream().map(ruleSet -> ruleSet.asAuditRuleSet())
				.collect(Collectors.toList());

		// Without scheduler modify permission, any rule set with a schedule blocks the whole
		// request; only the first such id is reported.
		if (!getAuthorizationService().isAuthorized(Permissions.SCHEDULER_MODIFY)) {
			boolean unauthorized = false;
			Integer problemRuleSetId = null;

			for (TreRuleSet ruleSet : ruleSets) {
				ScheduleRule scheduleRule = ruleSet.getScheduleRule();

				if (scheduleRule != null) {
					unauthorized = true;
					problemRuleSetId = ruleSet.getRuleSetId();
					break;
				}
			}

			if (unauthorized) {
				String errorCode = "errScheduleModifyNotAuthorized";
				List<String> parameters = new ArrayList<>();
				parameters.add(String.valueOf(problemRuleSetId));

				UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
				List<UIRuleServiceErrorMessage> reasons = new ArrayList<>();
				reasons.add(reason);

				throw new RuleServiceException(reasons);
			}
		}

		// Likewise without sites modify permission: any rule set with at least one site blocks the
		// request, reporting the first id found.
		if (!getAuthorizationService().isAuthorized(Permissions.SITES_MODIFY)) {
			boolean unauthorized = false;
			Integer problemRuleSetId = null;

			for (TreRuleSet ruleSet : ruleSets) {
				Set<Site> associatedSites = ruleSet.getSites();
				
				if (associatedSites != null && !associatedSites.isEmpty()) {
					unauthorized = true;
					problemRuleSetId = ruleSet.getRuleSetId();
					break;
				}
			}

			if (unauthorized) {
				String errorCode = "errSiteModifyNotAuthorized";
				List<String> parameters = new ArrayList<>();
				parameters.add(String.valueOf(problemRuleSetId));

				UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
				List<UIRuleServiceErrorMessage> reasons = new ArrayList<>();
				reasons.add(reason);

				throw new RuleServiceException(reasons);
			}
		}

		// The bulk change runs only after both permission checks pass, so a refused request
		// changes nothing.
		getRuleManager().setRuleSetsEnabled(ruleSetIds, enabled);

		// Saving audits for rules where status has changed.
		for (TreRuleSet ruleSet : originalStatusRuleSets) {
			// Audits only rule sets whose flag actually changes; enabling one that is already
			// enabled logs nothing.
			if (!ruleSet.getEnabled().equals(enabled)) {
				TreRuleSet newRuleSet = ruleSet.asAuditRuleSet(enabled);
				auditManager.logAudit(auditor.audit(ruleSet, newRuleSet), NeptuneRemoteServiceDispatcher.getRequest());
			}
		}
	}

	@Override
	public UiCustomRuleTree getCustomRules(String packageName) throws NeptuneException {
		if(!getAuthorizationService().isAuthorized(PERMISSION_RULES_VIEW)){
			throw new NeptuneException("You are not authorized to view this data.");	
		}
		// The rule list comes from the CustomRuleProvider singleton for the given package.
		CustomRuleProvider crps = CustomRuleProvider.getInstance();
		UiCustomRuleTree tree = new UiCustomRuleTree();
		try {
			List<CustomRule> cRules = crps.getCustomRules(packageName);
			// Rule names and parameter labels are produced in the client's locale.
			Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
			for(CustomRule cr: cRules){
				// A failure on one rule is logged and that rule is left out; failing to load the
				// package's list becomes a NeptuneException.
				try {
					List<CustomRuleParameter> params = cr.getParameters(locale);
					List<UiDisplayCustRuleParam> uiParams = new ArrayList<UiDisplayCustRuleParam>();
					for(CustomRuleParameter crv: params){
						// The parameter data type is mapped to the UI enum by name.
						uiParams.add(new UiDisplayCustRuleParam(crv.getKey(), crv.getDisplayName(), UiDisplayCustRuleParam.VariableDataType.valueOf(crv.getDataType().name())));
					}
					tree.addRule(new DisplayCustomRule(cr.getName(locale), cr.getClass().getName(), uiParams));
				} catch (Exception e) {
					String msg = "Could not load custom rule: " + cr.getClass().getName();
					logger.error(msg, e);
				}
			}
			return tree;
		} catch (CustomRuleLoadException e) {
			logger.error(e);
			throw new NeptuneException("Error retrieving custom rules");
		}

	}
	
	@Override
	public boolean customRulesExist(String packageName) throws NeptuneException{
		// Checks no permission; a load failure is logged and answered as false.
		CustomRuleProvider crps = CustomRuleProvider.getInstance();
		try {
			return !crps.getCustomRules(packageName).isEmpty();
		} catch (CustomRuleLoadException e) {
			logger.error(e);
			return false;
		}
	}

	@Override
	public boolean isCurrentUserAssociatedSelfPartner() {
		// True as soon as any partner of the current user has type SELF; false for an empty list.
		List<Partner> partners = getPartnerUserManager().getPartnersByCurrentUser();
		for(Partner p: partners){
			if(p.getType().equals(PartnerType.SELF)){
				return true;		
			}
		}
		return false;
	}

	/**
	 * Each getter injects its service on the first call and returns the cached instance
	 * afterwards.
	 */
	private IRuleManager getRuleManager() {
	    if (ruleManager == null) {
	        ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
	    }
	    return ruleManager;
	}

	private IPackageManager getPackageManager() {
	    if (packageManager == null) {
	        packageManager = InjectionUtil.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);
	    }
	    return packageManager;
	}

	private IAuthorizationService getAuthorizationService() {
	    if (authorizationService == null) {
	        authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	    }
	    return authorizationService;
	}
	
	private ISitesDepCacheService getSitesDepCacheService(){
	    if (sitesDepCacheService == null) {
	        sitesDepCacheService = InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
	    }
	    return sitesDepCacheService;
	}
	
	private IPartnerUserManager getPartnerUserManager(){
		if(partnerUserManager == null) {
			partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
		}
		return partnerUserManager;
	}
	
	/**
	 * Linear search by rule set id; returns null when none matches.
	 */
	private TreRuleSet getByID(List<TreRuleSet> list, int id){
		for(TreRuleSet item:list){
			if(item.getRuleSetId() == id){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * The version of the rule orders: it grows with every saved order change, cluster-wide.
	 */
	@Override
	public long getRuleOrderVersion() {
		// Clients read this value and pass it back to saveRuleSetOrder, which refuses the save if
		// the counter has moved since.
		return getRuleOrderVersionCounter().get();
	}

	private IAtomicLong getRuleOrderVersionCounter() {
		// Named distributed counter, so every node reads and bumps the same value.
		return getHazelcastInstance().getAtomicLong("ruleOrderVersion_");
	}

	private ILock getMoveOrderLock() {
		// Named distributed lock shared by every node.
		return getHazelcastInstance().getLock("moveOrderLock_");
	}
	
	private HazelcastInstance getHazelcastInstance() {
		if(haz == null) {
			// Looked up once from the cluster configuration service and cached.
			haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
		}
		return haz;
	}

}
