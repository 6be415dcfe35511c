/*
 * Serves the rules-management screens: it reads rule sets through the package and rule managers,
 * converts the persisted Tre* entities into UI data objects and back, and writes changes through
 * the rule manager. Most public entry points first check a permission string with the
 * authorization service and throw NeptuneException when it is denied. Saving runs saveRuleSet into
 * convertUIRuleSetToRuleSet, which finds or creates the entity inside its package and merges
 * names, sites, events, schedule, filter, rules and actions by ID and position before saving. Rule
 * sets of the "MSOOVERRIDE" package carry MSOs and are handled as TreMsoOverrrideRuleSet and
 * UIMSORuleSet subtypes. saveAndRunRuleSet saves and then sends a workflow control message.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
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
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIMSORuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMsoRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.DisplayCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.cms.rules.ui.client.data.customrules.UiDisplayCustRuleParam;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.UIRuleServiceErrorMessage;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.engine.IRuleManagerCache;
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
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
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
 * This class is the implementation of the UIRulesService
 *
 */
public class UiRulesServiceImpl implements UiRulesService, NeptuneRemoteService
{
	private static final Logger logger = Logger.getLogger(UiRulesServiceImpl.class);
	/**
	 * One formatter shared by all requests; SimpleDateFormat keeps mutable state while formatting,
	 * so every use synchronizes on this instance.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Name of the WPCLCommand put on the control message that saveAndRunRuleSet sends.
	 */
	private static final String COMMAND_NAME = "create";
	/**
	 * Passed to WorkflowMessageFactory.createControlMessage as the message UID.
	 */
	private static final String UID = "re0101";
	/**
	 * Looked up by name through InjectionUtil when the instance is created; used for single rule
	 * set lookups, saves, deletes and enable toggles.
	 */
	private IRuleManager ruleManager = (IRuleManager) InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
	/**
	 * Resolves packages by name; rule sets are reached and ordered through the package's own rule
	 * set list.
	 */
	private IPackageManager packageManager = (IPackageManager) InjectionUtil.injectInstance("cms/PackageManagerImpl/local",
			IPackageManager.class);
	/**
	 * Converts title filters and condition trees in both directions between entities and UI nodes.
	 */
	private UiTitleFilterService titleFilterService = new UiTitleFilterService();
	private IAuthorizationService authorizationService = (IAuthorizationService) InjectionUtil.injectInstance(
			"cms/AuthorizationService/local", IAuthorizationService.class);

	/**
	 * This returns a list of RuleSets.
	 * 
	 * @param packageName
	 *            the package name
	 * @return List<UIRuleListItem>
	 * @throws NeptuneException 
	 */
	@Override
	@Transactional
	public List<UIRuleListItem> getRuleSetsByPackage(final String packageName) throws NeptuneException
	{
		
			// The permission is checked before the package is loaded, so unauthorized callers get
			// no partial data.
			if (!authorizationService.isAuthorized("RulesManagement_View")) {
				throw new NeptuneException("You are not authorized to view this data.");
			}
			List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();
			try {
				// The package's rule set list is in stored order, which saveRuleSetOrder
				// rearranges, so the result list keeps that order.
				TrePackage pkg = packageManager.getPackageByNameFirstMatching(packageName);
				List<TreRuleSet> rulesets = pkg.getRuleSets();
				for (TreRuleSet r : rulesets) {
					int id = r.getRuleSetId();
					String name = r.getRuleName();
					boolean enabled = r.getEnabled();
					List<UISite> sites = new ArrayList<UISite>();
					for (Site s : r.getSites()) {
						int sid = s.getId();
						String sname = s.getName();
						boolean active = s.isActive();
						// Any site that is not a DistributionSite is reported as LOGICAL.
						SiteType stype = SiteType.LOGICAL;
						if (s instanceof DistributionSite) {
							stype = SiteType.DISTRIBUTION;
						}
						sites.add(new UISite(sid, sname, stype, active));
					}
					String updateDate;
					// Guards the shared static formatter against concurrent requests.
					synchronized (dateFormatter) {
						updateDate = dateFormatter.format(r.getUpdateDate());
					}
					// A missing UUID becomes an empty string rather than null.
					String uuid = r.getUuid() != null ? r.getUuid().toString() : "";
					UIRuleListItem uiRuleListItem;
					// Every rule set in the MSOOVERRIDE package is cast to TreMsoOverrrideRuleSet,
					// and its list item carries the MSOs instead of the sites collected above; a
					// null MSO set gives an empty set.
					if (pkg.getName().equals("MSOOVERRIDE")) {
						Set<UiMso> msos = new HashSet<UiMso>();
						if ((((TreMsoOverrrideRuleSet) r).getMsos() != null)) {
							for (MSO mso : ((TreMsoOverrrideRuleSet) r).getMsos()) {
								msos.add(new UiMso(mso.getId(), mso.getMsoName()));
							}
						}
						uiRuleListItem = new UIMsoRuleListItem(id, name, enabled, msos, updateDate, uuid);
					} else {
						uiRuleListItem = new UIRuleListItem(id, name, enabled, sites, updateDate, uuid);
					}
					result.add(uiRuleListItem);
				}
			} catch (PackageRetrievalException e) {
				// Only the stack trace of the retrieval failure is copied onto the new exception.
				RulePersistenceException ex = new RulePersistenceException();
				ex.setStackTrace(e.getStackTrace());
				throw ex;
			}
		
		return result;
		
	}

	/**
	 * Returns the package type of a rule set specified by it's ID.
	 * @param ruleSetId the rule set ID
	 * @return The package of the rule set.
	 * @throws NeptuneException 
	 */
    @Override
    @Transactional
	public Packages getPackageType(final int ruleSetId) throws NeptuneException
	{
    	if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		try {
			// Loads the rule set, follows it to its package and maps the package name to a
			// Packages constant.
			return Packages.lookup(ruleManager.getRuleSet(ruleSetId).getTpackage().getName());
		} catch (RuntimeException ex) {
			// A lookup failure wrapped around NoResultException is reported as RuleSetDoesntExist;
			// any other runtime failure is rethrown unchanged.
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			}
			throw ex;
		}
	}

	/**
	 * This saves the order of the rule set.
	 * @param pkgName the package name
	 * @param ruleSetOrderList the list of RuleSets in order.
	 * @throws NeptuneException 
	 */
    @Override
    @Transactional
	public void saveRuleSetOrder(final String pkgName, final List<UIRuleListItem> ruleSetOrderList) throws NeptuneException
	{
			if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
				throw new NeptuneException("You are not authorized to perform this action.");
			}
			try {
				TrePackage pkg = packageManager.getPackageByNameFirstMatching(pkgName);
				List<TreRuleSet> rulesets = pkg.getRuleSets();
				// Each item is moved to its requested index in the package's live list; for
				// example with [A,B,C] and C given order 0, C is removed to give [A,B] and
				// reinserted at 0 to give [C,A,B]. Items whose ID is not in the package are
				// skipped.
				for (UIRuleListItem item : ruleSetOrderList) {
					TreRuleSet ruleset = getByID(rulesets, item.getId());
					if (ruleset != null) {
						rulesets.remove(rulesets.indexOf(ruleset));
						rulesets.add(item.getOrder(), ruleset);
					}
				}
				// The rule manager cache is obtained per call and reloaded for this package so the
				// new order takes effect there.
				IRuleManagerCache ruleCache = (IRuleManagerCache) InjectionUtil.injectInstance("cms/RuleManagerCache/local",
						IRuleManagerCache.class);
				ruleCache.loadCache(pkg);
			} catch (Exception e) {
				RulePersistenceException ex = new RulePersistenceException();
				ex.setStackTrace(e.getStackTrace());
				throw ex;
			}
		
		
		}
	/**
	 * Linear search by rule set ID; returns null when absent, which saveRuleSetOrder treats as
	 * "skip this item".
	 */
	private TreRuleSet getByID(List<TreRuleSet> list, int id)
	{
		for (TreRuleSet item : list) {
			if (item.getRuleSetId().intValue() == id)
				return item;
		}
		return null;

	}

	/**
	 * Returns the rule set with the given ID.
	 * @param ruleSetId the rule set ID
	 * @return the rule set
	 * @throws NeptuneException 
	 */
	@Override
	@Transactional
	public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException
	{
	

		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		try {
			// Loads the rule set together with its schedule so convertRuleSetToUIRuleSet can fill
			// the schedule info.
			TreRuleSet rs = ruleManager.getRuleSetWithSchedule(ruleSetId);
			return convertRuleSetToUIRuleSet(rs, rs.getTpackage().getName());
		} catch (RuntimeException ex) {
			if (ex.getCause() instanceof NoResultException) {
				throw new RuleSetDoesntExist();
			}
			throw ex;
		}
	}

	/**
	 * Returns the full site tree from UiRulesSiteFetcherImpl with the sites of the rule set marked
	 * selected, so the UI can show every site with the chosen ones ticked; an empty tree is
	 * returned as it is.
	 */
	private List<UISite> getSites(Collection<Site> selectedSites)
	{

		UiRulesSiteFetcherImpl siteService = new UiRulesSiteFetcherImpl();
		List<UISite> sites = siteService.getSitesHelper();
		if (sites.isEmpty())
			return sites;
		for (Site s : selectedSites) {
			selectSites(s.getId(), sites);
		}
		return sites;
	}
	/**
	 * Depth-first search: at each level it stops at the first node with the ID, and descends into
	 * the children of each non-matching node before trying the next sibling.
	 */
	private void selectSites(int siteId, List<UISite> sites)
	{
		for (UISite uisite : sites) {
			if (uisite.getId() == siteId) {
				uisite.setSelected(true);
				break;
			} else if (!uisite.getChildren().isEmpty()) {
				selectSites(siteId, uisite.getChildren());
			}
		}
	}

	/**
	 * The UI type is chosen from the rule set's own package name, while the packageName argument
	 * only sets the package ID on the result.
	 */
	private UIRuleSet convertRuleSetToUIRuleSet(TreRuleSet rs, String packageName) throws TitleFilterServiceError
	{
		UIRuleSet result;
		if(!rs.getTpackage().getName().equals("MSOOVERRIDE"))
		{
			result = new UIRuleSet();
		}
		else
		{
		    result = new UIMSORuleSet();
		    
		    Set<Integer> msoIds = new HashSet<Integer>();
		    if (((TreMsoOverrrideRuleSet) rs).getMsos() != null){
		    	// Only the MSO IDs are passed to the UI, not the MSO names.
		    	for(MSO mso: ((TreMsoOverrrideRuleSet) rs).getMsos())
			    	msoIds.add(new Integer(mso.getId().intValue()));
		    }
		    ((UIMSORuleSet)result).setMsoIds(msoIds);
		}
		// ID and version are copied only when the entity has an ID, so an entity without one
		// yields a rule set with those fields unset.
		if (rs.getRuleSetId() != null) {
			result.setId(rs.getRuleSetId());
			result.setVersion(rs.getVersion());
		}
		result.setName(rs.getRuleName());
		result.setEnabled(rs.getEnabled());
		result.setPackageId(Packages.lookup(packageName));
		result.setRunOnGlobal(rs.isRunOnGlobal());
		result.setSites(getSites(rs.getSites()));
		if (rs.getFilter() != null)
			result.setTitleFilter(titleFilterService.convertTitleFilter(rs.getFilter()));
		// Events
		for (TreEvent e : rs.getEvents()) {
			result.addEvent(new UIEvent(e.name(), true));
		}
		if (rs.getRules() != null) {
			for (TreRule r : rs.getRules()) {
				// Standard and custom rules are converted by type; a rule of any other type is
				// left out of the result.
				if (r.getRuleType().equals(TreRule.RuleType.STANDARD_RULE)) {
					result.addRule(convertStandardRule((TreStandardRule) r));
				} else if (r.getRuleType().equals(TreRule.RuleType.CUSTOME_RULE)) {
					result.addRule(covertCustomRule((TreCustomRule) r));
				}

			}
		}
		if (rs.getScheduleRule() != null) {
			ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
			ScheduleInfo scheduleInfo = scheduleConvertor.convertScheduleRule(rs.getScheduleRule());
			result.setScheduleInfo(scheduleInfo);
		}

		return result;
	}

	/**
	 * Builds the UI custom rule from the rule ID, its class name, its converted actions and its
	 * parameters in stored order.
	 */
	private UiCustomRule covertCustomRule(TreCustomRule cr)
	{
		int id = cr.getRuleId();
		String className = cr.getClassName();
		List<UIAction> actions = convertActions(cr);
		List<UiCustomRuleParameter> params = convertCustomParameters(cr.getParameters());

		return new UiCustomRule(id, actions, className, params);

	}

	private List<UiCustomRuleParameter> convertCustomParameters(List<TreCustomRuleParameter> params)
	{
		List<UiCustomRuleParameter> result = new ArrayList<UiCustomRuleParameter>();
		
		for (TreCustomRuleParameter param : params) {
			result.add(new UiCustomRuleParameter(param.getKey(), param.getValue()));
		}
		
		return result;
	}

	/**
	 * The converted condition tree's root is cast to a list node, the form UiStandardRule expects.
	 */
	private UiStandardRule convertStandardRule(TreStandardRule sr) throws TitleFilterServiceError
	{

		int id = sr.getRuleId();
		UITitleFilterListNode conditions = (UITitleFilterListNode) titleFilterService.convertExpNode(sr.getConditions());
		List<UIAction> actions = convertActions(sr);
		return new UiStandardRule(id, conditions, actions);

	}

	@Override
	public int saveRuleSet(final UIRuleSet ruleSet) throws NeptuneException
	{

		
			// A new rule set needs the create permission and an existing one the modify
			// permission.
			if (ruleSet.isNew() && !authorizationService.isAuthorized("RulesManagement_Create")) {
				throw new NeptuneException("You are not authorized to perform this action.");
			}
			if (!ruleSet.isNew() && !authorizationService.isAuthorized("RulesManagement_Modify")) {
				throw new NeptuneException("You are not authorized to perform this action.");
			}
			try {
				TreRuleSet result = convertUIRuleSetToRuleSet(ruleSet);
				return result.getRuleSetId();
			} catch (RuntimeException re) {
				// Failures thrown while saving arrive wrapped in runtime exceptions; a job
				// association error is rethrown as it is and a schedule error is converted to its
				// UI form with the same reasons.
				if (re.getCause() instanceof UiRuleSetsAssocWJobExpception) {
					throw (UiRuleSetsAssocWJobExpception) re.getCause();
				}
				if (re.getCause() instanceof InvalidScheduleException) {
					InvalidScheduleException ise = (InvalidScheduleException) re.getCause();
					throw new UiInvalidScheduleException(ise.getReasons());
				}
				throw re;
			}
		
		
	}

	/**
	 * Maps each status to a UI error message with the same error code and parameters, in the same
	 * order.
	 */
	private List<UIRuleServiceErrorMessage> convertErrorMessage(List<RuleServiceStatus> reasons)
	{
		List<UIRuleServiceErrorMessage> result = new ArrayList<UIRuleServiceErrorMessage>();
		for (RuleServiceStatus r : reasons) {
			result.add(new UIRuleServiceErrorMessage(r.getErrorCode(), r.getParameters()));
		}
		return result;
	}

	
	
	/**
	 * Copies every stored parameter of each action, then adds derived data-type and display-name
	 * parameters for the left and right fields so the UI can label them without its own lookups.
	 */
	private List<UIAction> convertActions(TreRule rule)
	{
		ArrayList<UIAction> uiActions = new ArrayList<UIAction>();
		for (TreAction taction : rule.getActions())
		{
			UIAction uiAction = new UIAction(taction.getMethod(), taction.getActionId().intValue());
			uiActions.add(uiAction);
			
			// handle field mapping
			FieldType fieldTypeLhs = FieldType.ASSET;
			String assetTypeLhs = "";
			String xpathLhs = "";
			
			String assetTypeRhs = "";
			String xpathRhs = "";
			
			for (TreActionParameterValue param : taction.getParams())
			{
				String paramVal = param.getValue();
				uiAction.addParam(param.getName(), paramVal);
				
				// FieldType.valueOf throws IllegalArgumentException for a value that names no
				// constant.
				if ( param.getName().equals(ActionParams.FIELDTYPE.getName()) )
				{ fieldTypeLhs = FieldType.valueOf( param.getValue() ); }
				
				if ( param.getName().equals(ActionParams.SECTIONTYPE.getName()) )
				{ assetTypeLhs = param.getValue(); }
				
				if ( param.getName().equals(ActionParams.SECTIONTYPERHS.getName()) )
				{ assetTypeRhs = param.getValue(); }
				
				if ( param.getName().equals(ActionParams.XPATH.getName()) )
				{ xpathLhs = param.getValue(); }
				
				if ( param.getName().equals(ActionParams.XPATHRHS.getName()) )
				{ xpathRhs = param.getValue(); }
			}
			
			FieldLookupService fls = FieldLookupService.getInstance();
			
			// get the field info for the left side of the action
			if (!assetTypeLhs.isEmpty() || !xpathLhs.isEmpty() )
			{
				FieldLookupService.FieldInfo fieldLeft = fls.getDisplayName(fieldTypeLhs, assetTypeLhs, xpathLhs);
				if ( fieldLeft!=null )
				{
					uiAction.addParam(ActionParams.DATATYPELHS.getName(), fieldLeft.getDataType().getDataTypeName() );
					uiAction.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldLeft.getDisplayName() );
					uiAction.addParam(ActionParams.COMPLEXTYPELHS.getName(), fieldLeft.getComplexType() );
					uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMELHS.getName(), fieldLeft.getFullDisplayName() );
				}
			}
			
			// get the field info for the right side of the action
			if (!assetTypeRhs.isEmpty() )
			{
				FieldLookupService.FieldInfo fieldRight = fls.getDisplayName(FieldType.ASSET, assetTypeRhs, xpathRhs);
				if ( fieldRight!=null )
				{
					uiAction.addParam(ActionParams.DATATYPERHS.getName(), fieldRight.getDataType().getDataTypeName() );
					uiAction.addParam(ActionParams.DISPLAYNAMERHS.getName(), fieldRight.getDisplayName() );
					uiAction.addParam(ActionParams.COMPLEXTYPERHS.getName(), fieldRight.getComplexType() );
					uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMERHS.getName(), fieldRight.getFullDisplayName() );					
				}
			}
		}
		
		return uiActions;
	}
	
	public String getRelativePath()
	{
		// Path under which this remote service is exposed.
		return "service/rules/uiRulesService";
	}

	@Transactional
	private TreRuleSet convertUIRuleSetToRuleSet(UIRuleSet rs) throws NeptuneException
	{
		TreRuleSet target = null;
		TrePackage pack = null;
		
		try
		{
			 // The package is found by the name that Packages.toString gives for the rule set's
			 // package ID.
			 pack = packageManager.getPackageByNameFirstMatching(rs.getPackageId().toString());
		} catch (PackageRetrievalException e1) {
			RulePersistenceException ex = new RulePersistenceException();
			ex.setStackTrace(e1.getStackTrace());
			throw ex;
		}
		
		// Handle updating exisiting ruleset
		if (!rs.isNew()) {
			for (TreRuleSet curr : pack.getRuleSets()) {
				if (curr.getRuleSetId().intValue() == rs.getId()) {
					target = curr;
					break;
				}
			}
			if (target == null) {
				throw new RuleSetDoesntExist();
			}
		} else {
			//The new UI Object UIMSORuleSet is not parallel with TreMsoOverrrideRuleSet 
			//hence just create TreMsoOverrrideRuleSet instead of converting UIMSORuleSet here
			if(pack.getName().equals("MSOOVERRIDE"))
				target = new TreMsoOverrrideRuleSet();
			else
			target = new TreRuleSet();
			pack.getRuleSets().add(target);
			target.setTpackage(pack);
			// A new rule set is appended and its order is its index at the end; with two existing
			// rule sets it becomes the third, with order 2.
			target.setOrder_(pack.getRuleSets().size() - 1);
		}
		
		// The MSO set is replaced with new MSO objects carrying only the IDs from the UI; this
		// casts the UI rule set to UIMSORuleSet.
		if(pack.getName().equals("MSOOVERRIDE"))
		{
		    Set<MSO> msos = new HashSet<MSO>();
		    (( TreMsoOverrrideRuleSet) target).setMsos(msos);
		    for(Integer msoId : ((UIMSORuleSet)rs).getMsoIds())
		    {	
		    	MSO mso = new MSO();
		    	mso.setId(msoId);
		    	msos.add(mso);
		    }
		}
		
		target.setRuleName(rs.getName());
		target.setEnabled(rs.isEnabled());
		target.setRunOnGlobal(rs.isRunOnGlobal());
		// An existing site set is cleared and refilled in place rather than replaced; the new
		// members are stubs holding only the ID and type.
		if (target.getSites() == null) {
			target.setSites(new HashSet<Site>());
		} else {
			target.getSites().clear();
		}
		target.getSites().addAll(getSites(rs.getSites()));
		// One timestamp is used for both dates, so a new rule set gets equal create and update
		// dates.
		Date updateDate = new Date();
		if (rs.isNew()) {
			target.setCreateDate(updateDate);
		}
		target.setUpdateDate(updateDate);
		try {
			// getEvents returns null when no event is enabled, and that null is set as the events.
			target.setEvents(getEvents(rs));
		} catch (EventRetrivalException e) {
			throw new RulePersistenceException(e.getStackTrace());
		}
		
		// Schedule and title filter are changed only when the UI sends them; a null leaves the
		// stored value as it is.
		if (rs.getScheduleInfo() != null) {
			ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
			target.setScheduleRule( scheduleConvertor.convertScheduleInfo(rs.getScheduleInfo()));
		}
		if (rs.getTitleFilter() != null) {
			//This means this item was not set.
			if(target.getFilter() == null)
				target.setFilter(new TitleFilter());
			
			// The filter entity is updated in place from the UI filter, being created first when
			// the rule set has none.
			titleFilterService.convertTitleFilter(target.getFilter(), rs.getTitleFilter());
		}
		
		
		// Rules are merged only when the UI sends a rule list; otherwise stored rules are kept.
		if (rs.getRules() != null)
			handleRules(rs, target);
		// Saves through the rule manager; saveRuleSet reads the rule set ID from the returned
		// entity.
		ruleManager.saveRuleSet(target);
		return target;
	}

	/**
	 * Builds Site entities holding only the ID, typed by the UI site type; a site of any other
	 * type is skipped.
	 */
	private Collection<Site> getSites(List<UISite> uisites)
	{
		List<Site> sites = new ArrayList<Site>();
		for (UISite s : uisites) {
			if (s.getSiteType().equals(SiteType.LOGICAL)) {
				LogicalSite ls = new LogicalSite();
				ls.setId(s.getId());
				sites.add(ls);
			} else if (s.getSiteType().equals(SiteType.DISTRIBUTION)) {
				DistributionSite ds = new DistributionSite();
				ds.setId(s.getId());
				sites.add(ds);
			}
		}
		return sites;
	}

	private void handleRules(UIRuleSet rs, TreRuleSet result)
	{
		// Existing rules are merged by ID; when there are none, every UI rule is created new.
		if (result.getRules() != null && result.getRules().size() > 0) {

			updateRules(rs, result);

		} else {
			createRules(rs, result);
		}
	}
	private void updateRules(UIRuleSet rs, TreRuleSet result)
	{
		// First pass: removes each stored rule whose ID matches no UI rule.
		Iterator<TreRule> deleteIterator = result.getRules().iterator();
		while (deleteIterator.hasNext()) {
			TreRule trule = deleteIterator.next();
			boolean found = false;
			for (UiRule r : rs.getRules()) {
				if (r.getId() == trule.getRuleId().intValue()) {
					found = true;
					break;
				}
			}
			if (!found) {

				deleteIterator.remove();

			}
		}
		// Second pass: walks the UI rules in order, updates the stored rule with the same ID in
		// place and moves it to the UI rule's index.
		List<UiRule> uirules = rs.getRules();
		for (int uiruleIndex = 0; uiruleIndex < uirules.size(); uiruleIndex++) {
			UiRule uirule = uirules.get(uiruleIndex);
			boolean found = false;
			List<TreRule> resultRules = result.getRules();
			for (int truleIndex = 0; truleIndex < resultRules.size(); truleIndex++) {
				TreRule trule = resultRules.get(truleIndex);
				if (trule.getRuleId() != null && uirule.getId() == trule.getRuleId().intValue()) {
					convertRule(trule, uirule);
					found = true;
					// For example stored [A,B,C] and UI [B,A,C]: at index 0 B is found at 1,
					// removed to give [A,C] and inserted at 0 to give [B,A,C]; A and C then
					// already sit at their indexes. When the match lies before the UI index it is
					// reinserted one slot before that index, since its removal shifted later rules
					// left.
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
			// A UI rule with no stored match is built new and inserted at its UI index.
			if (!found) {
				resultRules.add(uiruleIndex, createRule(uirule));
			}

		}
	}
	private void createRules(UIRuleSet rs, TreRuleSet result)
	{
		// When the entity has a list it is filled in place; a new list is set only when at least
		// one rule was added.
		List<TreRule> rules = result.getRules();
		if (rules == null)
			rules = new ArrayList<TreRule>();
		for (UiRule r : rs.getRules()) {
			rules.add(createRule(r));

		}
		if (rules.size() > 0)
			result.setRules(rules);
	}
	/**
	 * Builds a new entity of the matching subtype and fills it through convertRule; any other rule
	 * type raises a RuntimeException.
	 */
	private TreRule createRule(UiRule r)
	{
		if (r.getRuleType().equals(UiRuleType.STANDARD_RULE)) {
			UiStandardRule sr = (UiStandardRule) r;
			TreStandardRule trule = new TreStandardRule();
			convertRule(trule, sr);
			return trule;
		} else if (r.getRuleType().equals(UiRuleType.CUSTOM_RULE)) {
			UiCustomRule cr = (UiCustomRule) r;
			TreCustomRule trule = new TreCustomRule();
			convertRule(trule, cr);
			return trule;
		}
		throw new RuntimeException("UNKNOWN RULE TYPE");

	}

	private void convertRule(TreRule trule, UiRule uiRule)
	{
		if (trule instanceof TreStandardRule) {
			TreStandardRule tsRule = (TreStandardRule) trule;
			UiStandardRule uisRule = (UiStandardRule) uiRule;
			// Conditions are converted onto the existing condition tree only when the UI sends a
			// tree; otherwise they are left untouched.
			if (uisRule.getUiTitleFilterNode() != null) {
				tsRule.setConditions(titleFilterService.convertTree(tsRule.getConditions(), uisRule.getUiTitleFilterNode()));
			}
		} else if (trule instanceof TreCustomRule) {
			TreCustomRule tcr = (TreCustomRule) trule;
			UiCustomRule uicRule = (UiCustomRule) uiRule;
			tcr.setClassName(uicRule.getClassName());

			List<TreCustomRuleParameter> params = tcr.getParameters();
			List<UiCustomRuleParameter> uiParams = uicRule.getParameters();

			// Nothing is done when the entity has no parameters and the UI sends none.
			if (params != null || !uiParams.isEmpty()) {
				if (params == null) {
					params = new ArrayList<TreCustomRuleParameter>();
					tcr.setParameters(params);
				}
				// On a size change the list is rebuilt; for example 3 stored and 2 sent clears all
				// 3 and adds 2 new ones. With equal sizes each entry is overwritten by index,
				// keeping the existing parameter objects.
				if (params.size() != uiParams.size()) {
					params.clear();
					for (UiCustomRuleParameter param : uiParams) {
						String key = param.getKey();
						String value = param.getValue();
						params.add(new TreCustomRuleParameter(key, value));
					}
				} else {
					for (int i = 0; i < uiParams.size(); i++) {
						params.get(i).setKey(uiParams.get(i).getKey());
						params.get(i).setValue(uiParams.get(i).getValue());

					}
				}
			}

		}
		// Actions are merged for both rule types after the type-specific fields.
		convertAction(trule, uiRule);

	}

	/**
	 * Merges actions by position: existing TreAction and parameter objects are reused and
	 * overwritten, missing ones appended, and extra ones at the end removed, so with 3 stored
	 * actions and 2 sent the first two are updated and the third dropped.
	 */
	private void convertAction(TreRule trule, UiRule uiRule)
	{
		List<TreAction> treActions = trule.getActions();
		if (treActions == null) {
			treActions = new ArrayList<TreAction>();
			trule.setActions(treActions);
		}
		List<UIAction> uiActions = uiRule.getActions();
		for (int i = 0; i < uiActions.size(); i++) {
			if (i >= treActions.size())
				treActions.add(new TreAction());
			TreAction currAction = treActions.get(i);
			currAction.setMethod(uiActions.get(i).getAction());
			List<TreActionParameterValue> treparams = currAction.getParams();
			if (treparams == null) {
				treparams = new ArrayList<TreActionParameterValue>();
				currAction.setParams(treparams);
			}

			List<UIActionParam>uiparams = uiActions.get(i).getAllParams();
			for (int j = 0; j < uiparams.size(); j++) {
				UIActionParam currUIParam = uiparams.get(j);
				
				String currUIParamValue = currUIParam.getValue();
				
				if (j >= treparams.size()) {
					treparams.add(new TreActionParameterValue(currUIParam.getName(), currUIParamValue));
				} else {
					treparams.get(j).setName(currUIParam.getName());
					treparams.get(j).setValue(currUIParamValue);
				}
			}
			//Remove any of the left over parameters.
			List<TreActionParameterValue> tailParamsToRemove = new ArrayList<TreActionParameterValue>();
			// Tail parameters are collected before removal so removing does not shift the indexes
			// being read.
			for(int k = uiparams.size(); k < treparams.size(); k ++)
			{
				tailParamsToRemove.add(treparams.get(k));
			}
			for(TreActionParameterValue param : tailParamsToRemove)
			{
				treparams.remove(param);
			}
		}
		List<TreAction> tailActionsToRemove = new ArrayList<TreAction>();
		// Same tail trimming for actions beyond the number sent by the UI.
		for(int i= uiActions.size(); i < treActions.size(); i ++)
		{
			tailActionsToRemove.add(treActions.get(i));
		}
		for(TreAction t : tailActionsToRemove)
		{
			treActions.remove(t);
		}

	}
	
	/**
	 * Returns only the enabled events, or null when none is enabled; each is mapped by constant
	 * name, and TreEvent.valueOf throws when a UI event type has no TreEvent of the same name.
	 */
	private Set<TreEvent> getEvents(UIRuleSet rs) throws EventRetrivalException
	{
		List<UIEvent> uievents = rs.getEvents();
		Set<TreEvent> events = null;
		for (UIEvent e : uievents) {
			if (e.isEnabled()) {
				if (events == null) {
					events = new HashSet<TreEvent>();
				}
				events.add(TreEvent.valueOf(e.getEventType().name()));
			}
		}
		return events;
	}

	public Class<?> getServiceImplementation()
	{
		// Reports this class as the implementation behind the remote service.
		return this.getClass();
	}

	/**
	 * @see com.sysavio.cms.rules.ui.client.UiRulesService#deleteRuleSet(java.util.List)
	 */
	@Override
	public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException
	{
			if (!authorizationService.isAuthorized("RulesManagement_Delete")) {
				throw new NeptuneException("You are not authorized to perform this action.");
			}
			// A deletion conflict may arrive directly or as the cause of a runtime exception; both
			// are converted to a RuleServiceException with the UI error messages, and other
			// runtime failures are rethrown.
			try {
				deleteRuleSets(ruleSetIds);
			} catch (RuleDeleteException e) {
				throw new RuleServiceException(convertErrorMessage(e.getReasons()));
			} catch (RuntimeException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuleDeleteException) {
					List<UIRuleServiceErrorMessage> reasons = convertErrorMessage(((RuleDeleteException) cause).getReasons());
					throw new RuleServiceException(reasons);
				} else {
					throw e;
				}
			}
		
	}

	/**
	 * Performs the actual rule set deletions.
	 * 
	 * @param ruleSetIds
	 *            the rule set IDs to delete.
	 * @throws RuleDeleteException
	 *             if there is a conflict upon deletion of the rule
	 */
	
	private void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException
	{
		// Deletes all given rule sets in one rule manager call.
		ruleManager.deleteRuleSets(ruleSetIds);
	}

	/**
	 * Saves the rule set, then sends a message to run it against all titles.
	 */
	@Override
	public void saveAndRunRuleSet(final UIRuleSet ruleSet) throws NeptuneException
	{
		// The rule set is saved first, with saveRuleSet's permission checks, so the message
		// carries the stored ID.
		int ruleSetId = saveRuleSet(ruleSet);
		logger.info("Running against all titles the normalization rule with id: " + ruleSetId);
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);
		message.setCommand(command);
		// The rule set ID travels in the payload as a decimal string under the key "ruleSetId".
		message.getPayload().putValue("ruleSetId",  Integer.toString(ruleSetId) );
		
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		try {
			router.send(getMessage(message));
			logger.info("Kicked off batch normalization template.");
		} catch (Exception e) {
			logger.error("DUDE, there was an error when kicking off batch normalization template.",e);
		}		
	}
	
	/**
	 * Marshals the workflow message to a DOM document, serializes its root element with a default
	 * transformer into a string and wraps that string as the payload of a new message.
	 */
	private IMessage getMessage(WorkflowMessage wpcl) throws Exception
	{		
		Document document = Marshaller.newMarshaller().marshal(wpcl);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(); 
		StringWriter writer = new StringWriter(); 
		transformer.transform(new DOMSource(document.getDocumentElement()),  
				new StreamResult(writer)); 
		return new MessageImpl( new StringPayload(writer.getBuffer().toString()) );
	}

	@Override
	public void disableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {
		// Disabling uses the same permission checks as enabling.
		setRuleSetsEnabled(ruleSetIds, false);
	}

	@Override
	public void enableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {
		setRuleSetsEnabled(ruleSetIds, true);
	}

	/**
	 * Needs the modify permission; a caller without the schedule or site modify permission may
	 * still toggle rule sets that have no schedule or no sites. The first offending rule set ID is
	 * reported in the error.
	 */
	@Transactional
	private void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) throws NeptuneException {
		// Check that the user has permission to enable/disable the given
		// rule sets.
		if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
			throw new NeptuneException("You are not authorized to perform this action.");
		}

		List<TreRuleSet> ruleSets = null;

		// Check if they requested to enable/disable rule sets that have a
		// schedule associated without permissions to do this.
		if (!authorizationService.isAuthorized(Permissions.SCHEDULER_MODIFY)) {
			boolean unauthorized = false;
			Integer problemRuleSetId = null;
			// Loaded with schedules so their presence can be tested; the list is reused by the
			// site check below.
			ruleSets = this.ruleManager.getRuleSetsWithSchedule(ruleSetIds);
			for (TreRuleSet ruleSet : ruleSets) {
				ScheduleRule scheduleRule = ruleSet.getScheduleRule();
				if (scheduleRule != null) {
					// this is the error scenario, return error
					unauthorized = true;
					problemRuleSetId = ruleSet.getRuleSetId();
					break;
				}
			}

			// Throws before any rule set is changed, so a rejected request changes none of them.
			if (unauthorized) {
				// send error message
				String errorCode = "errScheduleModifyNotAuthorized";
				List<String> parameters = new ArrayList<String>();
				parameters.add(String.valueOf(problemRuleSetId));
				UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
				List<UIRuleServiceErrorMessage> reasons = new ArrayList<UIRuleServiceErrorMessage>();
				reasons.add(reason);
				throw new RuleServiceException(reasons);
			}
		}

		// Check if they requested to enable/disable rule sets that have a Site
		// associated without Permission to do this.
		if (!authorizationService.isAuthorized(Permissions.SITES_MODIFY)) {
			boolean unauthorized = false;
			Integer problemRuleSetId = null;
			// The rule sets are loaded here only when the schedule check did not load them.
			if (ruleSets == null) {
				ruleSets = this.ruleManager.getRuleSets(ruleSetIds);
			}
			for (TreRuleSet ruleSet : ruleSets) {
				Set<Site> associatedSites = ruleSet.getSites();
				if (associatedSites != null && associatedSites.size() > 0) {
					// this is the error scenario
					unauthorized = true;
					problemRuleSetId = ruleSet.getRuleSetId();
					break;
				}
			}
			if (unauthorized) {
				// send error message
				String errorCode = "errSiteModifyNotAuthorized";
				List<String> parameters = new ArrayList<String>();
				parameters.add(String.valueOf(problemRuleSetId));
				UIRuleServiceErrorMessage reason = new UIRuleServiceErrorMessage(errorCode, parameters);
				List<UIRuleServiceErrorMessage> reasons = new ArrayList<UIRuleServiceErrorMessage>();
				reasons.add(reason);
				throw new RuleServiceException(reasons);
			}
		}

		// Only after every check passes are all the given rule sets switched.
		ruleManager.setRuleSetsEnabled(ruleSetIds, enabled);
	}

	@Override
	public UiCustomRuleTree getCustomRules(String packageName) throws NeptuneException
	{
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}

		// Custom rules are listed per package, with names and parameter labels in the client's
		// locale.
		CustomRuleProvider crps = CustomRuleProvider.getInstance();

		UiCustomRuleTree tree = new UiCustomRuleTree();

		try {
			List<CustomRule> cRules = crps.getCustomRules(packageName);
			Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();

			for (CustomRule cr : cRules) {

				// get the parameters

				try {
					// A rule whose parameters fail to load is logged and left out, so the
					// remaining rules are still returned.
					List<CustomRuleParameter> params = cr.getParameters(locale);
					List<UiDisplayCustRuleParam> uiParams = new ArrayList<UiDisplayCustRuleParam>();

					for (CustomRuleParameter crv : params) {
						// The parameter data type is mapped by constant name; an unmatched name
						// throws and drops that rule through the catch below.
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
	
	/**
	 * @see com.sysavio.cms.rules.ui.client.UiRulesService#customRulesExist(java.lang.String)
	 */
	@Override
	public boolean customRulesExist(String packageName) throws NeptuneException {
		CustomRuleProvider crps = CustomRuleProvider.getInstance();

		try {
			// True when the package has at least one custom rule; a load failure is logged and
			// gives false.
			List<CustomRule> cRules = crps.getCustomRules(packageName);
			return !cRules.isEmpty();
		} catch (CustomRuleLoadException e) {
			logger.error(e);
			return false;
		}
	}
}
