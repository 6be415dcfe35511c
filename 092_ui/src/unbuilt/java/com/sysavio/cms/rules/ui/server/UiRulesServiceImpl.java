package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.server.search.TitleFilterServiceError;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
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
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIMSORuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMsoRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.DisplayCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.cms.rules.ui.client.data.customrules.UiDisplayCustRuleParam;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleTargetingDoesntHaveAllDependencySites;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.UIRuleServiceErrorMessage;
import com.sysavio.cms.rules.ui.server.util.RulesServiceUtil;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.services.customrules.CustomRuleLoadException;
import com.sysavio.marvin.services.customrules.CustomRuleProvider;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * UI Rules Service.
 * 
 */
public class UiRulesServiceImpl implements UiRulesService, NeptuneRemoteService {

	private static final Logger logger = Logger.getLogger(UiRulesServiceImpl.class);
	
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final String COMMAND_NAME = "create";
	private static final String UID = "re0101";
	
	private IRuleManager ruleManager = (IRuleManager) InjectionUtil.injectInstance(
			"cms/RuleManagerImpl/local", IRuleManager.class);
	
	private IPackageManager packageManager = (IPackageManager) InjectionUtil.injectInstance(
			"cms/PackageManagerImpl/local", IPackageManager.class);
	
	private UiTitleFilterService titleFilterService = new UiTitleFilterService();
	private IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance(
               "cms/AuthorizationService/local", IAuthorizationService.class);
	private ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local",
			ISitesDepCacheService.class);
	private IPartnerUserManager partnerService = (IPartnerUserManager) InjectionUtil.injectInstance(
			"PartnerServices/PartnerUserManager", IPartnerUserManager.class);
	  
	RulesServiceUtil util = new RulesServiceUtil();

	/**
	 * Calls getRuleSetsByPackage and returns a list of rule sets.
	 * 
	 * @param packageName             The name of the package the rule set list should be returned for
	 * @return List<UIRuleListItem>   List of rule sets
	 * @throws NeptuneException
	 */
	@Override
	@Transactional
	public List<UIRuleListItem> getRuleSetsByPackage(String packageName) throws NeptuneException {
		
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		
		List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();
		try {
			TrePackage pkg = packageManager.getPackageByNameFirstMatching(packageName);
			// Only TARGETING rule sets get the dependency-site flag computed.
			boolean isTargetingPkg = pkg.getName().equals("TARGETING") ;
			for (Iterator iter = pkg.getRuleSets().iterator(); iter.hasNext();) {
				TreRuleSet r = (TreRuleSet) iter.next();
				
				// Just in case the underlying data contains nulls
				if (r == null) {
					continue;
				}
				
				int id = r.getRuleSetId();
				String name = r.getRuleName();
				boolean enabled = r.getEnabled();
							
				ArrayList<UISite> sites = new ArrayList<UISite>();
				for (Iterator siteIter = r.getSites().iterator(); siteIter.hasNext();) {
					Site s = (Site) siteIter.next();

					int sid = s.getId();
					String sname = s.getName();
					boolean active = s.isActive();

					SiteType stype = SiteType.LOGICAL;
					if (s instanceof DistributionSite)
						stype = SiteType.DISTRIBUTION;

					UISite site = new UISite(sid, sname, stype, active);
					// Children of a logical site are listed one level deep and always typed as
					// DISTRIBUTION.
					if (stype.equals(SiteType.LOGICAL)) {
						if(!s.getSiteChildren().isEmpty()){
							List<UISite> uiChidrenList = new ArrayList<>();
							for(Site childSite: s.getSiteChildren()){
								uiChidrenList.add( new UISite(childSite.getId(), childSite.getName(), SiteType.DISTRIBUTION, childSite.isActive()));
							}
							site.setChildren(uiChidrenList);
						}
					}
					sites.add(site);
				}
				
				String updateDate;
				synchronized (dateFormatter) {
					updateDate = dateFormatter.format(r.getUpdateDate());
				}
				// A rule set with no UUID is shown with an empty string.
				String uuid = (r.getUuid() != null) ? r.getUuid().toString() : "";
				
				UIRuleListItem uiRuleListItem;
				// In the MSOOVERRIDE package every rule set is expected to be a
				// TreMsoOverrrideRuleSet. The item lists its MSOs instead of relying on the sites.
				if (pkg.getName().equals("MSOOVERRIDE")) {
					Set<UiMso> msos = new HashSet<UiMso>();
					if (((TreMsoOverrrideRuleSet) r).getMsos() != null) {
						for (MSO mso: ((TreMsoOverrrideRuleSet) r).getMsos()) {
							msos.add(new UiMso(mso.getId(), mso.getMsoName()));
						}
					}
					uiRuleListItem = new UIMsoRuleListItem(id, name, enabled, msos, updateDate, uuid);
				} else {
					uiRuleListItem = new UIRuleListItem(id, name, enabled, sites, updateDate, uuid);
				}
				
				if(isTargetingPkg ){
				    boolean areAllDepSiteSelected = sitesDepSvc.areAllDependencySitesSelected(getAllSitesIdFromUISite(new ArrayList<>(uiRuleListItem.getSites())));
					uiRuleListItem.setAllDepSitesSelected(areAllDepSiteSelected);
				}
				result.add(uiRuleListItem);
			}
			return result;
		} catch (PackageRetrievalException e) {
			RulePersistenceException ex = new RulePersistenceException();
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
	
	/**
	 * Calls getPackageType and returns a rule set package type.
	 * 
	 * @param ruleSetId          The id of the rule set the package type should be returned for
	 * @return Packages          Rule set package type
	 * @throws NeptuneException
	 */
	@Override
	@Transactional
	public Packages getPackageType(int ruleSetId) throws NeptuneException {
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		
		try {
			return Packages.lookup(ruleManager.getRuleSet(ruleSetId).getTpackage().getName());
		} catch (RuntimeException ex) {
			// A missing rule set reaches here as a RuntimeException caused by NoResultException,
			// and the client sees it as RuleSetDoesntExist. Other runtime failures are rethrown
			// unchanged.
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			}
			else {
				throw ex;
			}
		}
	}

	/**
	 * Calls saveRuleSetOrder to save rule set order.
	 * 
	 * @param   pkgName         The package name the rule set is associated with
	 * @param   list            The list of rule sets
	 * @throws  NeptuneException
	 */
	@Override
	@Transactional
	public void saveRuleSetOrder(String pkgName, List<UIRuleListItem> list) throws NeptuneException {
		if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
			throw new NeptuneException("You are not authorized to perform this action.");
		}
		try {
			List<TreRuleSet> rulesets = ruleManager.getRuleSetsByPackage(pkgName);
			IRuleManagerCache ruleCache = (IRuleManagerCache) InjectionUtil.injectInstance("cms/RuleManagerCache/local",
					IRuleManagerCache.class);
			int i = 0;
			// Only list items that match a persisted rule set get a position, and the counter
			// advances only for those. The matched ones get consecutive orders 0..n-1. Rule sets
			// absent from the list keep their old order values.
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				UIRuleListItem item = (UIRuleListItem) iter.next();
				TreRuleSet ruleset = getByID(rulesets, item.getId());
				if (ruleset != null) {
					rulesets.remove(rulesets.indexOf(ruleset));
					rulesets.add(i, ruleset);
					ruleset.setOrder_(i);
					ruleManager.saveRuleSetOrder(ruleset);
					i++;
				}
			}
			// The cache for the package is reloaded only after every order has been saved, so the
			// cache reflects the new order.
			ruleCache.loadCache(pkgName);
		} catch (Exception e) {
			RulePersistenceException ex = new RulePersistenceException();
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
	
	/**
	 * A helper method to look up a TreRuleSet within a list of TreRuleSets by
	 * ID.
	 * 
	 * @param list
	 *            The list of TreRuleSets
	 * @param id
	 *            the ID to search for
	 * 
	 * @return If found, the TreRuleSet; null otherwise
	 */
	private TreRuleSet getByID(List<TreRuleSet> list, int id) {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			TreRuleSet rs = (TreRuleSet) iter.next();
			if (rs.getRuleSetId() == id) {
				return rs;
			}
		}
		return null;
	}

	/**
	 * Calls getRuleSet and returns the rule set whose RuleSetId is provided.
	 * 
	 * @param ruleSetId          Id of the Rule Set
	 * @return UIRuleSet         The rule set retrieved from the data store
	 * @throws NeptuneException
	 */
	@Override
	@Transactional
	public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException {
		
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		
		try {
			TreRuleSet rs = ruleManager.getRuleSetWithSchedule(ruleSetId);
			return convertRuleSetToUIRuleSet(rs, rs.getTpackage().getName());
		} catch (RuntimeException ex) {
			logger.error(ex);
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			}
			else {
				throw ex;
			}
		}
	}
	
	/**
	 * Returns the list of all UISites, with those matching the given Sites
	 * marked as selected.
	 * 
	 * @param selectedSites the sites to mark as selected
	 * @return List<UISite> a list of sites
	 */
	private List<UISite> getSites(Collection<Site> selectedSites) {
	
		UiRulesSiteFetcherImpl siteService = new UiRulesSiteFetcherImpl();
		
		List<UISite> sites = siteService.getSitesHelper();
	
		// With no sites available, nothing is selected and the empty list is returned.
		if (sites.isEmpty()) {
			return sites;
		}
	
		for (Iterator iter = selectedSites.iterator(); iter.hasNext();) {
			Site s = (Site) iter.next();
			selectSites(s.getId(), sites);
		}
	
		return sites;
	}
	
	/**
	 * Selects the appropriate UISite that matches siteId parameter.
	 * 
	 * @param siteId ID of the site to select
	 * @param sites List<UISite> list of sites
	 */
	private void selectSites(int siteId, List<UISite> sites) {
	
		// Within one level the search stops at the first site whose id matches. Children of
		// non-matching siblings that come earlier are searched recursively first.
		for (UISite uisite : sites) {
			if (uisite.getId() == siteId) {
				uisite.setSelected(true);
				return;
			} else if (!uisite.getChildren().isEmpty()) {
				selectSites(siteId, uisite.getChildren());
			}
		}
	
	}
	
	/**
	 * Converts a rule set to a UI rule set, by copying the fields.
	 * 
	 * @param rs rule set to convert
	 * @return UIRuleSet UI rule set with the data from the rule set argument
	 */
	private UIRuleSet convertRuleSetToUIRuleSet(TreRuleSet rs, String packageName) throws TitleFilterServiceError 
	{
		UIRuleSet result;
		// The concrete UI type follows the rule set's own package name, while the package id comes
		// from the packageName argument.
		if (!rs.getTpackage().getName().equals("MSOOVERRIDE")) {
			result = new UIRuleSet();
		} else {
			result = new UIMSORuleSet();
			Set<Integer> msoIds = new HashSet<Integer>();
			if (((TreMsoOverrrideRuleSet)rs).getMsos() != null) {
				for (MSO mso: ((TreMsoOverrrideRuleSet)rs).getMsos()) {
					msoIds.add(new Integer(mso.getId()));
				}
			}
			((UIMSORuleSet)result).setMsoIds(msoIds);
		}
		
		// The id and version are copied only for a persisted rule set, meaning one whose id is not
		// null.
		if ( rs.getRuleSetId() != null ) {
			result.setId(rs.getRuleSetId());
			result.setVersion(rs.getVersion());
		}
		result.setName(rs.getRuleName());
		result.setEnabled(rs.getEnabled());
		result.setIsEmailNotify(rs.getIsEmailNotify());
		result.setBatches(rs.getBatches());
		result.setJobLimit(rs.getJobLimit());
		result.setPackageId(Packages.lookup(packageName));
		result.setRunOnGlobal(rs.isRunOnGlobal());
		result.setSites(getSites(rs.getSites()));
		if ( rs.getFilter() != null) {
			result.setTitleFilter(titleFilterService.convertTitleFilter(rs.getFilter()));
		}
		
		for (TreEvent e : rs.getEvents()) {
			result.addEvent(new UIEvent(e.name(), true));
		}
		
		if (rs.getRules() != null) {
			for (TreRule r : rs.getRules()) {
				// Rules of any other type are left out of the UI rule set.
				if (r.getRuleType().equals(TreRule.RuleType.STANDARD_RULE) ) {
					result.addRule(convertStandardRule((TreStandardRule) r));
				} else if (r.getRuleType().equals(TreRule.RuleType.CUSTOME_RULE)) {
					result.addRule(covertCustomRule((TreCustomRule) r));
				}
			}
		}
		
		// The schedule is converted only when the rule set has one; otherwise the UI rule set
		// carries no schedule info.
		if (rs.getScheduleRule() != null) {
			ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
			ScheduleInfo scheduleInfo = scheduleConvertor.convertScheduleRule(rs.getScheduleRule());
			result.setScheduleInfo(scheduleInfo);
		}
		
		return result;
	}
	
	/**
	 * Create a UiCustomRule from a TreCustomRule
	 * 
	 * @param cr TreCustemRule
	 * @return Corresponding UiCustomRule
	 */
	private UiCustomRule covertCustomRule(TreCustomRule cr) {
		int id = cr.getRuleId();
		String className = cr.getClassName();
		List<UIAction> actions = convertActions(cr);	
		List<UiCustomRuleParameter> params = convertCustomParameters(cr.getParameters());
		
		return new UiCustomRule(id, actions, className, params);
	}
	
	/**
	 * Convert a list of TreCustomRuleParameters to a list of UiCustomRuleParameters
	 * 
	 * @param params List of TreCustomRuleParameter
	 * @return List of UiCustomRuleParameter
	 */
	private List<UiCustomRuleParameter> convertCustomParameters( List<TreCustomRuleParameter> params ) {
		List<UiCustomRuleParameter> result = new ArrayList<UiCustomRuleParameter>();
		
		for(TreCustomRuleParameter param : params) {
			result.add(new UiCustomRuleParameter(param.getKey(), param.getValue()));
		}
		
		return result;
	}
	
	/**
	 * Convert a TreStandardRule to UiStandardRule
	 * 
	 * @param sr TreStandardRule being converted
	 * @return Converted UiStandardRule
	 * @throws TitleFilterServiceError
	 */
	private UiStandardRule convertStandardRule(TreStandardRule sr) throws TitleFilterServiceError {	
		int id = sr.getRuleId();
		UITitleFilterListNode conditions = (UITitleFilterListNode) titleFilterService.convertExpNode(sr.getConditions());
		List<UIAction> actions = convertActions(sr);
		return new UiStandardRule(id, conditions, actions);
	}
	
	
	/**
	 * Calls saveRuleSet to save a rule set by id and returns the id of the saved
	 * rule set.
	 * 
	 * @param ruleSet            The rule set being saved
	 * @return int               The id of the saved rule set
	 * @throws NeptuneException
	 */
	@Override
	public int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException {
		return saveRuleSet(ruleSet, true);
	}
	
	@Override
	@Transactional
	public int saveRuleSet(UIRuleSet ruleSet, boolean skipCheck) throws NeptuneException {
		// Creating needs the create permission and updating needs the modify permission. isNew
		// decides which one applies.
		if (ruleSet.isNew() && !authorizationService.isAuthorized("RulesManagement_Create")) {
			throw new NeptuneException("You are not authorized to perform this action.");
		}
		if (!ruleSet.isNew() && !authorizationService.isAuthorized("RulesManagement_Modify")) {
			throw new NeptuneException("You are not authorized to perform this action.");
		}
		
		// The dependency check runs only when skipCheck is false. The one-argument overload and
		// saveAndRunRuleSet pass true.
		if(!skipCheck && !sitesDepSvc.areAllDependencySitesSelected(getAllSitesIdFromUISite(ruleSet.getSites()))){
			throw new RuleTargetingDoesntHaveAllDependencySites("Warning! " +
					"Targeting Rule doesnt have all dependency sites.");
		}
		
		try {
			logger.debug("Saving RuleSet");
			TreRuleSet result = convertUIRuleSetToRuleSet(ruleSet);
			return result.getRuleSetId();
		} catch (RuntimeException re) {
			// Lower layers wrap these failures in a RuntimeException. Unwrapping the cause lets
			// the client receive the specific exception type.
			if (re.getCause() instanceof UiRuleSetsAssocWJobExpception) {
				throw (UiRuleSetsAssocWJobExpception)re.getCause();
			} else if (re.getCause() instanceof InvalidScheduleException) {
				InvalidScheduleException ise = (InvalidScheduleException)re.getCause();
				throw new UiInvalidScheduleException(ise.getReasons());
			} else {
				throw re;
			}
		}
	}
	
	/**
	 * Retrieve the site ids from the UISites and for the sites retrieved from logical sites pick all the children sites
	 * @param selectedSites
	 * @return
	 */
	@Transactional
	private List<Integer> getAllSitesIdFromUISite(List<UISite> selectedSites){
		List<Integer> siteIds = new ArrayList<>();
		// A logical site that has children contributes only the ids of its DISTRIBUTION children,
		// not its own id. Any other site contributes its own id. For example, logical site 5 with
		// distribution children 7 and 8 gives [7, 8].
		for(UISite site : selectedSites){
			if(site.getChildren().isEmpty() || !site.getSiteType().equals(SiteType.LOGICAL)){
				siteIds.add(site.getId());
				continue;
			}
			for(UISite childrenSite : site.getChildren()){
				if(childrenSite.getSiteType().equals(SiteType.DISTRIBUTION)){
					siteIds.add(childrenSite.getId());
				}
			}
		}
		return siteIds;
	}
	
	/**
	 * Convert a list of RuleServiceStatus to a list of UIRuleServiceErrorMessage 
	 * 
	 * @param reasons List of RuleServiceStatus
	 * @return List of UIRuleServiceErrorMessage
	 */
	private List<UIRuleServiceErrorMessage> convertErrorMessage(List<RuleServiceStatus> reasons) {
		List<UIRuleServiceErrorMessage> result = new ArrayList<UIRuleServiceErrorMessage>();
			
		for (RuleServiceStatus r : reasons) {
			result.add(new UIRuleServiceErrorMessage(r.getErrorCode(), r.getParameters()));
		}
		
		return result;
	}
	
	/**
	 * Convert a list of TreActions to a list of UIActions
	 * 
	 * @param rule The rule containing the actions to be converted
	 * @return List of UIAction corresponding to list of TreActions
	 */
	private List<UIAction> convertActions ( TreRule rule) {
		ArrayList<UIAction> uiActions = new ArrayList<UIAction>();
		
		for (TreAction taction : rule.getActions()) {
			UIAction uiAction = new UIAction(taction.getMethod(), taction.getActionId());
			uiActions.add(uiAction);
			FieldType fieldTypeLhs = FieldType.ASSET;
			String assetTypeLhs = "";
			String xpathLhs = "";
			String assetTypeRhs = "";
			String xpathRhs = "";
			// Every raw parameter is copied to the UI action. If a name repeats, the last value
			// wins for the field lookup below.
			for (TreActionParameterValue param : taction.getParams()) {
				String paramVal = param.getValue();
				uiAction.addParam(param.getName(), paramVal);
				if ( param.getName().equals(ActionParams.FIELDTYPE.getName()) ) {
					// FieldType defaults to ASSET when the parameter is absent. An unknown name
					// makes valueOf throw IllegalArgumentException.
					fieldTypeLhs = FieldType.valueOf(param.getValue());
				}
				if ( param.getName().equals(ActionParams.SECTIONTYPE.getName()) ) {
					assetTypeLhs = param.getValue();
				}
				if ( param.getName().equals(ActionParams.SECTIONTYPERHS.getName()) ) {
					assetTypeRhs = param.getValue();
				}
				
				if ( param.getName().equals(ActionParams.XPATH.getName()) ) {
					xpathLhs = param.getValue();
				}
				if ( param.getName().equals(ActionParams.XPATHRHS.getName()) ) {
					xpathRhs = param.getValue();
				}				
			}
			 
			FieldLookupService fls = FieldLookupService.getInstance();
			
			// The left field is looked up when either an asset type or an xpath is present. The
			// right field is looked up only when its asset type is present, and always as an ASSET
			// field.
			if (!assetTypeLhs.isEmpty() || !xpathLhs.isEmpty()) {
				FieldLookupService.FieldInfo fieldLeft = fls.getDisplayName(fieldTypeLhs, assetTypeLhs, xpathLhs);
				// When the lookup finds no field, the derived display and type parameters are
				// simply not added.
				if ( fieldLeft != null ) {
					uiAction.addParam(ActionParams.DATATYPELHS.getName(), fieldLeft.getDataType().getDataTypeName());
					uiAction.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldLeft.getDisplayName());
					uiAction.addParam(ActionParams.COMPLEXTYPELHS.getName(), fieldLeft.getComplexType());
					uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMELHS.getName(), fieldLeft.getFullDisplayName());
				}
			}
			
			if (!assetTypeRhs.isEmpty()) {
				FieldLookupService.FieldInfo fieldRight = fls.getDisplayName(FieldType.ASSET, assetTypeRhs, xpathRhs);
				if (fieldRight != null ) {
					uiAction.addParam(ActionParams.DATATYPERHS.getName(), fieldRight.getDataType().getDataTypeName());		         		
					uiAction.addParam(ActionParams.DISPLAYNAMERHS.getName(), fieldRight.getDisplayName());
					uiAction.addParam(ActionParams.COMPLEXTYPERHS.getName(), fieldRight.getComplexType());
					uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMERHS.getName(), fieldRight.getFullDisplayName());
				}			
		    }

		}
		return uiActions;
	}

	@Override
	public String getRelativePath() {
		
		return "service/rules/uiRulesService";
	}

	/**
	 * Convert a UI Rule Set to a persistent rule set and save it.
	 * 
	 * @param rs UI rule set to be converted to a rule set
	 * @return The corresponding saved rule set
	 */
	@Transactional
	private TreRuleSet convertUIRuleSetToRuleSet(UIRuleSet rs) throws NeptuneException {
		TreRuleSet result = null;
		
		TrePackage pack = null;
		
		try {
			pack = packageManager.getPackageByNameFirstMatching(rs.getPackageId().toString());
		} catch (PackageRetrievalException e1) {
			RulePersistenceException ex = new RulePersistenceException();
			ex.setStackTrace(e1.getStackTrace());
			throw ex;
		}
		
		// Default behavior is to save data on the target object returned from
		// rule manager.
		Object target = null; 
		if (rs.isNew()) {
			if (pack.getName().equals("MSOOVERRIDE") == true) {
				target = new TreMsoOverrrideRuleSet();
				
			} else {
				target = new TreRuleSet();
			}
			// A new rule set is appended to its package and ordered last. For example, with 3
			// existing rule sets the new one is the 4th entry and gets order 3.
			pack.getRuleSets().add((TreRuleSet)target);
			((TreRuleSet)target).setTpackage(pack);
			((TreRuleSet)target).setOrder_(pack.getRuleSets().size() - 1);
		} else {
			target = ruleManager.getRuleSet(rs.getId());
		}
		
		if (pack.getName().equals("MSOOVERRIDE")) {
			Set<MSO> msos = new HashSet<MSO>();
			((TreMsoOverrrideRuleSet)target).setMsos(msos);
			// Each MSO is a bare entity carrying only its id. The rule set's previous MSO set is
			// replaced, not merged.
			for (Integer id : ((UIMSORuleSet)rs).getMsoIds()) {
				MSO mso = new MSO();
				mso.setId(id);
				msos.add(mso);
			}
		}
		

		((TreRuleSet)target).setRuleName(rs.getName());
		((TreRuleSet)target).setEnabled(rs.isEnabled());
		((TreRuleSet)target).setIsEmailNotify(rs.getIsEmailNotify());
		((TreRuleSet)target).setRunOnGlobal(rs.isRunOnGlobal());
		((TreRuleSet)target).setBatches(rs.getBatches());		
		((TreRuleSet)target).setJobLimit(rs.getJobLimit());		
		((TreRuleSet)target).setUiUpdate(true);		
		
		// The existing site collection is emptied and refilled in place, so the persisted
		// association follows exactly the sites selected in the UI.
		if ( ((TreRuleSet)target).getSites() == null ) {
			((TreRuleSet)target).setSites(new HashSet<Site>());
		} else {
			((TreRuleSet)target).getSites().clear();
		}
		((TreRuleSet)target).getSites().addAll(util.getSites(rs.getSites()));
		// One timestamp serves both dates, so a new rule set has equal create and update dates.
		Date updateDate = new Date();
		if ( rs.isNew() ) {
			((TreRuleSet)target).setCreateDate(updateDate);
		}
		((TreRuleSet)target).setUpdateDate(updateDate);
		try {
			((TreRuleSet)target).setEvents(getEvents(rs));
		} catch (EventRetrivalException e) {
			throw new RulePersistenceException(e.getStackTrace());
		}
		
		// scheduleRule conversion
		if (rs.getScheduleInfo() != null) {
			// convert a schedule info object to schedule rule 
			ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
			((TreRuleSet)target).setScheduleRule(scheduleConvertor.convertScheduleInfo(rs.getScheduleInfo()));
		}
		
		if (rs.getTitleFilter() != null) {
			// An existing filter object is reused and filled in; a new one is created only when
			// the rule set has none.
			if (((TreRuleSet)target).getFilter() == null) {
				((TreRuleSet)target).setFilter(new TitleFilter());
			}
			titleFilterService.convertTitleFilter(((TreRuleSet)target).getFilter(), rs.getTitleFilter());
		}
		
		if(rs.getRules() != null) {
			handleRules(rs, ((TreRuleSet)target));
		}

		// Saving happens only after every field, event, filter and rule has been applied to the
		// target.
		ruleManager.saveRuleSet((TreRuleSet)target);
		
		return (TreRuleSet) target;		
	}
	
	private void handleRules(UIRuleSet rs, TreRuleSet result) {
		// A rule set with no persisted rules (a null or empty list) has every rule built fresh.
		// Otherwise the existing rules are reconciled by id so they keep their identity.
		if (result.getRules() == null || result.getRules().size() <= 0) {
			util.createRules(rs, result);
		} else {		
			updateRules(rs, result);
		}
	}

	/**
	 * Update the rules in a TreRuleSet
	 * 
	 * @param rs UIRuleSet
	 * @param result TreRuleSet
	 */
	private void updateRules(UIRuleSet rs, TreRuleSet result) {
		/* Delete rules that have been removed from the rule set object */
		for (Iterator i = result.getRules().iterator(); i.hasNext();) {
			TreRule trule = (TreRule)i.next();
			boolean found = false;
			for (UiRule r : rs.getRules()) {
				if (r.getId() == trule.getRuleId()) {
					found = true;
					break;
				}
			}
			if (!found) {
				i.remove();
			}
		}
		
		/*
		 * Iterate through the list of rules on the rule set object. If a
		 * matching rule exists, update it and move it to the UI rule's
		 * position; otherwise add a new rule at that position.
		 */
		List<UiRule> uirules = rs.getRules();
		// Second pass: walk the UI rules in order so that, when it ends, the first N persisted
		// rules follow the UI order, N being the number of UI rules.
		for (int uiruleIndex = 0; uiruleIndex < uirules.size(); uiruleIndex++) {
			UiRule uirule = uirules.get(uiruleIndex);
			
			// Find the rule; if not found, we need to add it.
			boolean found = false;
			List<TreRule> resultRules = result.getRules();
			for (int truleIndex = 0; truleIndex < resultRules.size(); truleIndex++) {
				TreRule trule = resultRules.get(truleIndex);
				// The null check keeps unsaved rules, whose id is still null, from being unboxed
				// in the comparison. Only a persisted rule with the same id counts as a match.
				if (trule.getRuleId() != null && uirule.getId() == trule.getRuleId()) {
					found = true;
					util.convertRule(trule, uirule);
					// Removing an entry that sits before the target slot shifts every later entry
					// left by one, so the target slot is one lower after the removal.
					if (truleIndex < uiruleIndex) {
						resultRules.remove(truleIndex);
						resultRules.add(uiruleIndex - 1, trule);
					} else if (truleIndex > uiruleIndex) {
						resultRules.remove(truleIndex);
						resultRules.add(uiruleIndex, trule);
					}
					break;
				}
			}
			if (!found) {
				// No persisted rule carries this id, so a new rule is built from the UI rule and
				// inserted at the UI position. Later entries move one place to the right.
				resultRules.add(uiruleIndex, util.createRule(uirule));
			}
		}
	}

	/**
	 * Helper method to convert a UIRuleSet object into a set of TreEvents
	 * 
	 * @param rs rule set
	 * @return set of corresponding treEvent's
	 */
	private Set<TreEvent> getEvents(UIRuleSet rs) throws EventRetrivalException {
		List<UIEvent> uievents = rs.getEvents();
		Set<TreEvent> events = null;
		for (UIEvent e : uievents) {
			if (e.isEnabled()) {
				// The set is created only on the first enabled event, so an empty list, or one
				// with nothing enabled, yields null and not an empty set. The caller stores that
				// null on the rule set.
				if (events == null) {
					events = new HashSet<TreEvent>();
				}
				// The UI event type and TreEvent must share constant names. Otherwise valueOf
				// throws IllegalArgumentException.
				events.add(TreEvent.valueOf(e.getEventType().name()));
			}
		}
		return events;

	}
	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	
	/**
	 * Delete rule sets!
	 * 
	 * @param ruleSetIds list of rule set ids to delete
	 * @throws NeptuneException
	 */
	@Override
	public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException {
		
		if (!authorizationService.isAuthorized("RulesManagement_Delete")) {
			throw new NeptuneException("You are not authorized to perform this action.");
		}
		
		try {
			deleteRuleSets( ruleSetIds);
		}
		catch (RuleDeleteException e) {
			throw new RuleServiceException(convertErrorMessage(e.getReasons()));
		}
		catch (RuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuleDeleteException) {
				List<UIRuleServiceErrorMessage> reasons = convertErrorMessage(((RuleDeleteException)cause).getReasons());
				throw new RuleServiceException(reasons);
			}
			else {
				throw e;
			}
		}
	}

	
	/**
	 * Delete rule sets from the data store.
	 * 
	 * @param ruleSetIds list of rule set ids to delete
	 * 
	 * @throws RuleDeleteException if the rule sets could not be deleted
	 */
	private void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
		ruleManager.deleteRuleSets(ruleSetIds);
	}
	
	/**
	 * Saves a rule set and kicks off a batch run of it against all titles.
	 * 
	 * @param ruleSet rule set to save and run
	 * @throws NeptuneException
	 */
	@Override
	public void saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException {
		// Saving uses the overload that skips the dependency-site check. The new or existing id is
		// placed in the control message payload.
		int ruleSetId = saveRuleSet(ruleSet);
		logger.info("Running against all titles the normalization rule with id: " + ruleSetId);
		
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);
		
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);
		message.setCommand(command);
		
		message.getPayload().putValue("ruleSetId", Integer.toString(ruleSetId));
		
		IRoutingService router = new SoapRouter();
		try {
			router.send(getMessage(message));
			logger.info("Kicked off batch normalization template.");
		 
	   } catch (Exception e) {
		  logger.error("Error occurred while kicking off batch normalization template.", e);
	   }
}
	

private IMessage getMessage(WorkflowMessage wpcl) throws Exception {
	Document document = Marshaller.newMarshaller().marshal(wpcl);
	Transformer transformer = TransformerFactory.newInstance().newTransformer();
	StringWriter writer = new StringWriter();
	// Only the document element is serialized, and the resulting string becomes the message
	// payload.
	transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(writer));
		
	return new MessageImpl((new StringPayload(writer.getBuffer().toString())));
	}

/**
 *  Disables a list of rule sets by ID.
 *
 * @param ruleSetIds list of ids
 * @throws NeptuneException
 */
@Override
public void disableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {
	setRuleSetsEnabled(ruleSetIds, false);
}

/**
 *  Enables a list of rule sets by ID.
 *
 * @param ruleSetIds list of ids
 * @throws NeptuneException
 */
@Override
public void enableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {
	setRuleSetsEnabled(ruleSetIds, true);
}

/**
 * Enables or disables a list of rule sets
 *  
 * @param ruleSetIds list of ids
 * @param enabled true will enable the list, false will disable the list
 * 
 * @throws NeptuneException
 */
@Transactional
private void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) throws NeptuneException {
	if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
		throw new NeptuneException("You are not authorized to perform this action.");
	}
	
	List<TreRuleSet> ruleSets = null;
	// A user without scheduler-modify rights may not toggle any rule set that has a schedule. The
	// first such rule set aborts the whole batch, and its id is reported.
	if (!authorizationService.isAuthorized(Permissions.SCHEDULER_MODIFY)) {
		boolean unauthorized = false;
		Integer problemRuleSetId = null;
		ruleSets = ruleManager.getRuleSetsWithSchedule(ruleSetIds);
		for ( TreRuleSet ruleSet : ruleSets ) {
			ScheduleRule scheduleRule = ruleSet.getScheduleRule();
			if (scheduleRule != null) {
				unauthorized = true;
				problemRuleSetId = ruleSet.getRuleSetId();
				break;
			}
		}
		if (unauthorized) {	
			
			String errorCode = "errScheduleModifyNotAuthorized";
			List<String> parameters = new ArrayList<String>();
			parameters.add(String.valueOf(problemRuleSetId));
			UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
			List<UIRuleServiceErrorMessage> reasons = new ArrayList<UIRuleServiceErrorMessage>();
			reasons.add(reason);
			throw new RuleServiceException(reasons);
		}
	}
	// The rule sets already loaded for the schedule check are reused here. They are fetched only
	// when the schedule check was skipped.
	if (!authorizationService.isAuthorized(Permissions.SITES_MODIFY)) {
		boolean unauthorized = false;
		Integer problemRuleSetId = null;
		if(ruleSets == null) {
			ruleSets = ruleManager.getRuleSets(ruleSetIds);	
		}
		for ( TreRuleSet ruleSet : ruleSets ) {
			Set<Site> associatedSites = ruleSet.getSites();
			if (associatedSites != null && associatedSites.size() > 0) {
				unauthorized = true;
				problemRuleSetId = ruleSet.getRuleSetId();
				break;
			}
		}
		if (unauthorized) {	
			
			String errorCode = "errSiteModifyNotAuthorized";
			List<String> parameters = new ArrayList<String>();
			parameters.add(String.valueOf(problemRuleSetId));
			UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
			List<UIRuleServiceErrorMessage> reasons = new ArrayList<UIRuleServiceErrorMessage>();
			reasons.add(reason);
			throw new RuleServiceException(reasons);
		}
	}
	// Enabling or disabling happens only after both checks pass, so a rejected batch leaves every
	// rule set unchanged.
	ruleManager.setRuleSetsEnabled(ruleSetIds, enabled);
}



	@Override
	public UiCustomRuleTree getCustomRules(String packageName) throws NeptuneException {
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		
		CustomRuleProvider crps = CustomRuleProvider.getInstance();
		
		UiCustomRuleTree tree = new UiCustomRuleTree();
		try {
			List<CustomRule> cRules = crps.getCustomRules(packageName);
			
			Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
			
			for(CustomRule cr : cRules) {
				try {
					List<CustomRuleParameter> params = cr.getParameters(locale);					
					List<UiDisplayCustRuleParam> uiParams = new ArrayList<UiDisplayCustRuleParam>();
					
					for (CustomRuleParameter crv : params) {
						// The custom rule data type and the UI variable data type must share
						// constant names. Otherwise valueOf throws, and this rule is skipped.
						uiParams.add( new UiDisplayCustRuleParam(crv.getKey(), crv.getDisplayName(), 
															     UiDisplayCustRuleParam.VariableDataType.valueOf(crv.getDataType().name())));
					}
					

					// The implementing class name is what identifies the custom rule to the
					// client.
					tree.addRule(new DisplayCustomRule(cr.getName(locale), ((Object)cr).getClass().getName(), uiParams));
				}
				catch(Exception e) {
					String msg = "Could not load custom rule: " + ((Object)cr).getClass().getName();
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
	public boolean customRulesExist(String packageName) throws NeptuneException {
		CustomRuleProvider crps = CustomRuleProvider.getInstance();
		
		try {
			List<CustomRule> cRules = crps.getCustomRules(packageName);
			return !cRules.isEmpty();
		} catch (CustomRuleLoadException e) {
			logger.error(e);
			return false;
		}		
	}
	
	
	@Override
	public boolean isCurrentUserAssociatedSelfPartner(){
	
		List<Partner> partners = partnerService.getPartnersByCurrentUser();
		// Returns true as soon as any partner of the current user has type SELF. An empty partner
		// list gives false.
		for(Partner p : partners){
			if(p.getType().equals(PartnerType.SELF)){
				return true;
			}
		}
		return false;
	}
}
