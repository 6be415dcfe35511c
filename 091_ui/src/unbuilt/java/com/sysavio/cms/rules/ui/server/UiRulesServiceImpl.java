/*
 * Serves the rules-management client: it lists, reads, saves, reorders, enables, disables, deletes
 * and runs rule sets, converting between stored Tre* entities and client UI* objects. Most public
 * methods first check a permission through the authorization service and then work through the
 * injected rule, event and package managers. Reads go through convertRuleSetToUIRuleSet, which
 * converts sites, title filter, events, and standard and custom rules with their action
 * parameters. Saves go the other way through convertUIRuleSetToRuleSet, which changes the
 * package's stored rule set in place after checkEvents and checkSites have asked every
 * IRuleService found by ServiceLoader whether the change may proceed. Manager failures reach the
 * client as RulePersistenceException, RuleServiceException, RuleSetDoesntExist or
 * UiRuleSetsAssocWJobExpception. Both static SimpleDateFormat fields are shared by all calls, so
 * every use of them is synchronized on the formatter.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.portal.ui.title.client.criteria.UIGenericType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.server.search.TitleFilterServiceError;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterServiceImpl;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.service.IRuleService;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleSaveException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IEventManager;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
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
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.UIRuleServiceErrorMessage;
import com.sysavio.cms.rules.ui.server.util.RulesServiceUtil;
import com.sysavio.cms.titlefilter.TreTitleFilter;
import com.sysavio.marvin.services.customrules.CustomRuleLoadException;
import com.sysavio.marvin.services.customrules.CustomRuleProvider;
import com.sysavio.marvin.udt.GenericType;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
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

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Service implementation class for {@link UiRulesService}.
 */
public class UiRulesServiceImpl implements UiRulesService, NeptuneRemoteService {

    /**
     * Records parameter conversion errors, the outcome of sending the batch-run message, and
     * custom rules that fail to load.
     */
    private static final Logger logger = Logger.getLogger(UiRulesServiceImpl.class);
    /** Date formatter */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * saveAndRunRuleSet uses these two constants: UID is passed to createControlMessage and
     * COMMAND_NAME names the WPCL command placed in that message.
     */
    private static final String COMMAND_NAME = "create";
    private static final String UID = "re0101";

    /**
     * Each manager is looked up once per service instance by the name passed to InjectionUtil.
     * ruleManager loads single rule sets, loads batches of them by id, and deletes them.
     */
    private IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
    /**
     * Used only by getEvents, which resolves each enabled UI event type to its stored TreEvent.
     */
    private IEventManager eventManager = InjectionUtil.injectInstance("cms/EventManagerImpl/local", IEventManager.class);
    /**
     * Returns the first package whose name matches. Each rule-set list handled here is taken from
     * a package, so a package has to exist for the name.
     */
    private IPackageManager packageManager = InjectionUtil.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);
    /**
     * Converts title filters and standard-rule condition trees in both directions. The instance is
     * created directly and is not injected.
     */
    private UiTitleFilterService titleFilterService = new UiTitleFilterServiceImpl();

    /** Date formatter for MDM */
    private static final SimpleDateFormat mdmCompFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * The permission names checked in this class are RulesManagement_View, RulesManagement_Modify,
     * RulesManagement_Create and RulesManagement_Delete.
     */
    private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

    /** {@inheritDoc} */
    @Override
    @Transactional
    public List<UIRuleListItem> getRuleSetsByPackage(String packageName) throws NeptuneException {

        // The permission check runs before any lookup, so a caller without permission causes no
        // manager call.
        if (!authorizationService.isAuthorized("RulesManagement_View")) {
            throw new NeptuneException("You are not authorized to view this data.");
        }
        List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();

        try {
            // The rule sets come back in the package's own list order, and that order becomes the
            // client's list order.
            TrePackage pkg = packageManager.getPackageByNameFirstMatching(packageName);
            List<TreRuleSet> rulesets = pkg.getRuleSets();
            // Each rule set becomes one list item. Its sites are flattened into UISite entries
            // that carry id, name, kind and active flag.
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
                // SimpleDateFormat keeps internal state while formatting, so the shared static
                // instance is locked around each call to stop concurrent requests from corrupting
                // each other's output.
                synchronized (dateFormatter) {
                    updateDate = dateFormatter.format(r.getUpdateDate());
                }
                // A rule set without a UUID gets an empty string, so the client never receives a
                // null UUID.
                String uuid = r.getUuid() != null ? r.getUuid().toString() : "";
                UIRuleListItem uiRuleListItem = new UIRuleListItem(id, name, enabled, sites, updateDate);
                uiRuleListItem.setUuid(uuid);
                result.add(uiRuleListItem);
            }

        } catch (PackageRetrievalException e) {
            // The package error is replaced by a RulePersistenceException that copies only the
            // stack trace; the original exception is neither attached nor shown in the message.
            RulePersistenceException ex = new RulePersistenceException();
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        return result;

    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public Packages getPackageType(int ruleSetId) throws NeptuneException {
        // Same View check as getRuleSetsByPackage.
        if (!authorizationService.isAuthorized("RulesManagement_View")) {
            throw new NeptuneException("You are not authorized to view this data.");
        }
        try {
            TreRuleSet rs = ruleManager.getRuleSet(ruleSetId);
            // Packages.lookup turns the stored package name into the client's package value.
            return Packages.lookup(rs.getTpackage().getName());
        } catch (RuntimeException ex) {
            // A RuntimeException whose cause is NoResultException means no rule set has this id,
            // and the client receives RuleSetDoesntExist. Every other runtime error is rethrown
            // unchanged.
            if (ex.getCause() instanceof NoResultException) {
                throw new RuleSetDoesntExist();
            } else {
                throw ex;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void saveRuleSetOrder(String pkgName, List<UIRuleListItem> list) throws NeptuneException {

        // Reordering changes stored data, so it needs Modify and not View.
        if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
            throw new NeptuneException("You are not authorized to perform this action.");
        }
        try {
            TrePackage pkg = packageManager.getPackageByNameFirstMatching(pkgName);
            List<TreRuleSet> rulesets = pkg.getRuleSets();

            // Items are handled in the order they are supplied, and each one moves its rule set to
            // item.getOrder() in the package list. Example: list [A,B,C] and an item for C with
            // order 0: removal gives [A,B], insertion at 0 gives [C,A,B]. Items whose id is not in
            // the package are ignored. The list is changed in place, and no explicit save call
            // follows.
            for (UIRuleListItem item : list) {

                TreRuleSet ruleset = getByID(rulesets, item.getId());
                if (ruleset != null) {
                    rulesets.remove(rulesets.indexOf(ruleset));
                    rulesets.add(item.getOrder(), ruleset);
                }
            }
        } catch (Exception e) {

            RulePersistenceException ex = new RulePersistenceException();
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

    }

    /**
     * Linear search by rule set id. It returns the first match, or null when none of the rule sets
     * has the id.
     */
    private TreRuleSet getByID(List<TreRuleSet> list, int id) {
        for (TreRuleSet item : list) {
            if (item.getRuleSetId() == id) {
                return item;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException {
        if (!authorizationService.isAuthorized("RulesManagement_View")) {
            throw new NeptuneException("You are not authorized to view this data.");
        }
        try {
            TreRuleSet rs = ruleManager.getRuleSet(ruleSetId);
            // The package name read from the entity decides the client's package id in the
            // converted result.
            return convertRuleSetToUIRuleSet(rs, rs.getTpackage().getName());
        } catch (RuntimeException ex) {
            // Same mapping as getPackageType: a missing rule set becomes RuleSetDoesntExist.
            if (ex.getCause() instanceof NoResultException) {
                throw new RuleSetDoesntExist();
            } else {
                throw ex;
            }
        }
    }

    /**
     * Fetches the full site tree and marks as selected each node whose id appears among the rule
     * set's stored sites. The client gets every available site with its own sites flagged. An
     * empty tree is returned at once.
     */
    private List<UISite> getSites(Collection<Site> selectedSites) {

        UiRulesSiteFetcherImpl siteService = new UiRulesSiteFetcherImpl();
        List<UISite> sites = siteService.getSitesHelper();
        if (sites.isEmpty()) {
            return sites;

        }

        for (Site s : selectedSites) {

            selectSites(s.getId(), sites);

        }
        return sites;
    }

    /**
     * Depth-first search. A node whose id matches is marked, and the search stops at that level.
     * Only the children of non-matching nodes are searched. The recursive call does not report
     * whether it found the id, so siblings after a searched subtree are still scanned.
     */
    private void selectSites(int siteId, List<UISite> sites) {

        for (UISite uisite : sites) {

            if (uisite.getId() == siteId) {

                uisite.setSelected(true);
                break;

            }

            else if (!uisite.getChildren().isEmpty()) {

                selectSites(siteId, uisite.getChildren());
            }
        }

    }

    /**
     * Copies the entity field by field. Id and version are copied only when the entity already has
     * an id. Sites come back as the full selectable tree. The filter is converted only when one is
     * stored. Rules are converted by their type.
     */
    private UIRuleSet convertRuleSetToUIRuleSet(TreRuleSet rs, String packageName) throws TitleFilterServiceError {
        UIRuleSet result = new UIRuleSet();
        if (rs.getRuleSetId() != null) {
            result.setId(rs.getRuleSetId());
            result.setVersion(rs.getVersion());
        }
        result.setName(rs.getRuleName());
        result.setEnabled(rs.getEnabled());
        result.setPackageId(Packages.lookup(packageName));
        result.setRunOnGlobal(rs.isRunOnGlobal());
        result.setSites(getSites(rs.getSites()));
        if (rs.getFilter() != null) {
            result.setTitleFilter(titleFilterService.convertTitleFilter(rs.getFilter()));
        }
        for (TreEvent e : rs.getEvents()) {
            // Stored events are shown as enabled, because getEvents stores only the events the
            // client had enabled.
            result.addEvent(new UIEvent(e.getName(), true));
        }

        if (rs.getRules() != null) {
            for (TreRule r : rs.getRules()) {
                // A rule that is neither STANDARD_RULE nor CUSTOME_RULE gets no client
                // counterpart.
                if (r.getRuleType().equals(TreRule.RuleType.STANDARD_RULE)) {
                    result.addRule(convertStandardRule((TreStandardRule) r));
                } else if (r.getRuleType().equals(TreRule.RuleType.CUSTOME_RULE)) {
                    result.addRule(covertCustomRule((TreCustomRule) r));
                }
            }
        }

        return result;
    }

    /**
     * Builds the client custom rule from the id, class name, converted actions and key/value
     * parameters.
     */
    private UiCustomRule covertCustomRule(TreCustomRule cr) {
        int id = cr.getRuleId();
        String className = cr.getClassName();
        List<UIAction> actions = convertActions(cr);
        List<UiCustomRuleParameter> params = convertCustomParameters(cr.getParameters());
        return new UiCustomRule(id, actions, className, params);
    }

    /**
     * Keeps the parameter order, so the position-based update in convertRule later matches
     * parameters back by index.
     */
    private List<UiCustomRuleParameter> convertCustomParameters(List<TreCustomRuleParameter> params) {
        List<UiCustomRuleParameter> result = new ArrayList<UiCustomRuleParameter>();
        for (TreCustomRuleParameter param : params) {
            result.add(new UiCustomRuleParameter(param.getKey(), param.getValue()));
        }
        return result;
    }

    private UiStandardRule convertStandardRule(TreStandardRule sr) throws TitleFilterServiceError {
        int id = sr.getRuleId();
        // The cast expects the converted root condition node to be a list node.
        UITitleFilterListNode conditions = (UITitleFilterListNode) titleFilterService.convertExpNode(sr.getConditions());
        List<UIAction> actions = convertActions(sr);
        return new UiStandardRule(id, conditions, actions);
    }

    /** {@inheritDoc} */
    @Override
    public int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException {
        // A new rule set needs both Create and Modify; an existing one needs only Modify.
        if (ruleSet.isNew()) {
            if (!authorizationService.isAuthorized("RulesManagement_Create")) {
                throw new NeptuneException("You are not authorized to perform this action.");
            }

        }
        if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
            throw new NeptuneException("You are not authorized to perform this action.");
        }

        try {
            // The event check runs before any entity is touched, so a refused removal of
            // scheduling stops the save with nothing changed.
            checkEvents(ruleSet);
        } catch (RuleSaveException e) {
            throw new RuleServiceException(convertErrorMessage(e.getReasons()));
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuleSaveException) {
                List<UIRuleServiceErrorMessage> reasons = convertErrorMessage(((RuleSaveException) cause).getReasons());
                throw new RuleServiceException(reasons);
            }
            throw e;
        }

        try {
            // The conversion updates the stored entity in place, and the caller receives that
            // entity's rule set id.
            TreRuleSet result = convertUIRuleSetToRuleSet(ruleSet);
            return result.getRuleSetId();
        } catch (RuntimeException re) {
            // When checkSites' job-association exception comes back wrapped in a RuntimeException,
            // it is unwrapped and rethrown so the client receives the site and job list.
            if (re.getCause() instanceof UiRuleSetsAssocWJobExpception) {
                throw (UiRuleSetsAssocWJobExpception) re.getCause();
            } else {
                throw re;
            }
        }

    }

    /**
     * A stored site counts as still covered when the UI keeps its id, or when it is a distribution
     * site whose logical parent the UI keeps. Example: distribution site 12 under logical site 3,
     * with UI selection [3]: 12 is covered through its parent.
     */
    private boolean siteIsStillCovered(int uiSiteId, Site site) {
        if (uiSiteId == site.getId()) {
            return true;
        }
        if (site instanceof DistributionSite) {
            LogicalSite parent = ((DistributionSite) site).getParent();
            return parent != null && parent.getId() == uiSiteId;
        }
        return false;
    }

    /**
     * Runs only for existing rule sets outside TARGETING. For each stored site the UI no longer
     * covers, every loaded IRuleService is asked whether the rule set may leave it. Refusals
     * caused by a scheduled job are collected per site and thrown together. Any other refusal
     * stops the save at once with a RuntimeException.
     */
    private void checkSites(UIRuleSet uiRuleSet, Collection<Site> currentSites) throws UiRuleSetsAssocWJobExpception {

        if (uiRuleSet.isNew() || uiRuleSet.getPackageId().equals(Packages.TARGETING)) {
            return;
        }
        List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc>();
        for (Site site : currentSites) {
            boolean found = false;
            for (UISite uiSite : uiRuleSet.getSites()) {
                if (siteIsStillCovered(uiSite.getId(), site)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The ids passed to the services are the dropped site plus any of its distribution
                // children the UI did not keep, as worked out by getSiteIds.
                List<Integer> removedSites = getSiteIds(site, uiRuleSet.getSites());
                // A new ServiceLoader is created for each uncovered site, so the providers are
                // instantiated again on each iteration.
                ServiceLoader<IRuleService> services = ServiceLoader.<IRuleService>load(IRuleService.class);
                List<String> jobs = new ArrayList<String>();
                for (IRuleService service : services) {
                    RuleServiceStatus serviceStatus = service.canDissociateFromSite(uiRuleSet.getId(), removedSites);
                    // For the job-scheduled error code, the first status parameter is read as the
                    // job name.
                    if (!serviceStatus.canProceed() && serviceStatus.getErrorCode().equals("errJobIsSecheduledCantDelete")) {
                        jobs.add((String) serviceStatus.getParameters().get(0));
                    } else if (!serviceStatus.canProceed()) {
                        throw new RuntimeException("Couldn't dissaociate rule set from site.");
                    }

                }
                if (jobs.size() > 0) {
                    // The job names are joined with commas. Example: jobs [J1, J2] give the text
                    // "J1, J2" for that site's entry.
                    StringBuffer sb = new StringBuffer();
                    for (String j : jobs) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(j);
                    }
                    issues.add(new UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc(site.getName(), sb.toString()));
                }
            }
        }
        if (issues.size() > 0) {
            throw new UiRuleSetsAssocWJobExpception(issues);
        }
    }

    /**
     * Lists the ids that count as removed for one uncovered site. For a logical site these are its
     * distribution children that the UI does not keep, followed by the site itself. Example:
     * logical site 3 with children 12 and 13, and UI keeping 13, gives [12, 3]. Any other site
     * gives just its own id.
     */
    private List<Integer> getSiteIds(Site site, List<UISite> uiSites) {

        List<Integer> siteIds = new ArrayList<Integer>();
        if (site instanceof LogicalSite) {
            LogicalSite ls = (LogicalSite) site;
            for (DistributionSite ds : ls.getChildren()) {
                boolean inUiSites = false;
                for (UISite uiSite : uiSites) {
                    if (uiSite.getId() == ds.getId()) {
                        inUiSites = true;
                        break;
                    }
                }
                if (!inUiSites) {
                    siteIds.add(ds.getId());
                }
            }
        }

        siteIds.add(site.getId());
        return siteIds;

    }

    /**
     * Produces one client message per status, in the same order, keeping the error code and its
     * parameters.
     */
    private List<UIRuleServiceErrorMessage> convertErrorMessage(List<RuleServiceStatus> reasons) {
        List<UIRuleServiceErrorMessage> result = new ArrayList<UIRuleServiceErrorMessage>();
        for (RuleServiceStatus r : reasons) {
            result.add(new UIRuleServiceErrorMessage(r.getErrorCode(), r.getParameters()));
        }
        return result;
    }

    /**
     * For each action, copies the method and id and then converts each parameter value by its
     * runtime type. Strings and Booleans are copied directly, and a GenericType is copied by its
     * data type. A null value stays null. A non-null value of any other type, or a GenericType
     * with an unhandled data type, becomes an empty UIGenericType.
     */
    private List<UIAction> convertActions(TreRule rule) {

        ArrayList<UIAction> uiActions = new ArrayList<UIAction>();
        for (TreAction taction : rule.getActions()) {
            UIAction uiAction = new UIAction(taction.getMethod(), taction.getActionId());
            // The action is added before its parameters are filled; since the list holds the same
            // object, the parameters added below still appear in it.
            uiActions.add(uiAction);

            for (TreActionParameterValue param : taction.getParams()) {
                Object paramVal = param.getValueAsObject();
                UIGenericType paramValue = null;
                if (paramVal != null) {
                    paramValue = new UIGenericType();
                    if (paramVal instanceof String) {
                        paramValue.setStringValue((String) paramVal);
                    } else if (paramVal instanceof Boolean) {
                        paramValue.setBooleanValue((Boolean) paramVal);
                    } else if (paramVal instanceof GenericType) {
                        GenericType paramValGenericType = (GenericType) paramVal;
                        if (paramValGenericType.getDataType() == GenericType.DataTypes.STRING) {
                            paramValue.setStringValue(paramValGenericType.getStringValue());
                        } else if (paramValGenericType.getDataType() == GenericType.DataTypes.LONG) {
                            paramValue.setLongValue(paramValGenericType.getLongValue());
                        } else if (paramValGenericType.getDataType() == GenericType.DataTypes.FLOAT) {
                            paramValue.setFloatValue(paramValGenericType.getFloatValue());
                        } else if (paramValGenericType.getDataType() == GenericType.DataTypes.BOOLEAN) {
                            paramValue.setBooleanValue(paramValGenericType.getBooleanValue());
                        } else if (paramValGenericType.getDataType() == GenericType.DataTypes.TIME) {
                            paramValue.setTimeValue(paramValGenericType.getTimeValue());
                        } else if (paramValGenericType.getDataType() == GenericType.DataTypes.DATE) {
                            // Dates are formatted with the millisecond pattern that
                            // convertUiParamValue later parses. A stored date therefore comes back
                            // from the client with the same value.
                            String d;
                            synchronized (mdmCompFormatter) {
                                d = mdmCompFormatter.format(paramValGenericType.getDateValue());
                            }
                            paramValue.setDateValue(d);
                        }
                    }
                }
                // Each parameter is added with its name and literal flag, even when its value is
                // null.
                uiAction.addParam(param.getName(), paramValue, param.getIsLiteral());
            }
        }

        return uiActions;

    }

    /**
     * Blocks a save that removes every schedule event while some IRuleService still depends on
     * scheduling. New rule sets and the VALIDATION package skip this check. Any SCHEDULE event in
     * the list counts only when enabled, and all refusals are reported together.
     */
    private void checkEvents(UIRuleSet uiRuleSet) throws RuleSaveException {
        if (uiRuleSet.isNew() || uiRuleSet.getPackageId().equals(Packages.VALIDATION)) {
            return;
        }
        boolean containsSechedulable = false;
        for (UIEvent uiEvent : uiRuleSet.getEvents()) {
            // The loop does not stop at the first match, but the outcome is the same: one enabled
            // SCHEDULE event is enough to skip the service check.
            if (uiEvent.getEventType() == UIEventType.SCHEDULE && uiEvent.isEnabled()) {
                containsSechedulable = true;
            }
        }
        if (!containsSechedulable) {
            ServiceLoader<IRuleService> services = ServiceLoader.<IRuleService>load(IRuleService.class);
            List<RuleServiceStatus> reasons = new ArrayList<RuleServiceStatus>();
            for (IRuleService service : services) {
                int rsId = uiRuleSet.getId();
                // Statuses that can proceed are dropped; only refusals are kept for the
                // RuleSaveException.
                RuleServiceStatus serviceStatus = service.canRemoveSchedulable(rsId);
                if (!serviceStatus.canProceed()) {
                    reasons.add(serviceStatus);
                }
            }
            if (reasons.size() > 0) {
                throw new RuleSaveException(reasons);
            }
        }
    }

    /**
     * The relative path string that this NeptuneRemoteService returns.
     */
    public String getRelativePath() {
        return "service/rules/uiRulesService";
    }

    /**
     * Applies a client rule set to its stored entity. A new one is created and appended to the
     * package's list; an existing one is found there by id and its site removal is checked. Name,
     * flags, sites, dates, events, filter and rules are then copied. Every change lands on
     * entities reached through the package, and no explicit persist call is made here.
     */
    @Transactional
    private TreRuleSet convertUIRuleSetToRuleSet(UIRuleSet rs) throws NeptuneException {
        TreRuleSet result = null;
        TrePackage pack = null;
        try {
            // The package is found by the text form of the client's package value.
            pack = packageManager.getPackageByNameFirstMatching(rs.getPackageId().toString());

        } catch (PackageRetrievalException e1) {
            RulePersistenceException ex = new RulePersistenceException();
            ex.setStackTrace(e1.getStackTrace());
            throw ex;

        }
        // A new entity goes into the package's rule-set list before its fields are set, so it is
        // reached through the package like an existing one.
        if (rs.isNew()) {

            result = new TreRuleSet();
            pack.getRuleSets().add(result);

        } else {
            Iterator<TreRuleSet> catRuleSets = pack.getRuleSets().iterator();
            while (catRuleSets.hasNext()) {
                TreRuleSet curr = catRuleSets.next();
                // The first rule set in the package with the client's id is the one updated.
                if (curr.getRuleSetId() == rs.getId()) {
                    result = curr;
                    break;
                }

            }
            // Sites are checked before any field is written, so a refused dissociation leaves the
            // stored rule set unchanged.
            checkSites(rs, result.getSites());
        }

        result.setRuleName(rs.getName());
        result.setEnabled(rs.isEnabled());
        result.setRunOnGlobal(rs.isRunOnGlobal());
        // The site set is replaced as a whole. An existing set is cleared and refilled rather than
        // swapped, so the entity keeps the same collection object. RulesServiceUtil maps the
        // client sites to site entities.
        if (result.getSites() == null) {
            result.setSites(new HashSet<Site>());
        } else {
            result.getSites().clear();
        }
        result.getSites().addAll(RulesServiceUtil.getInstance().getSites(rs.getSites()));
        // A new rule set gets the same timestamp as creation and update date. Edits only move the
        // update date, so the creation date is kept.
        Date updateDate = new Date();
        if (rs.isNew()) {
            result.setCreateDate(updateDate);
        }
        result.setUpdateDate(updateDate);

        try {

            // getEvents returns null when no client event is enabled, so the entity's events can
            // be set to null.
            result.setEvents(getEvents(rs));
        } catch (EventRetrivalException e) {

            // The event lookup error is rewrapped with only its stack trace.
            throw new RulePersistenceException(e.getStackTrace());
        }

        // A stored filter is updated in place, or an empty one is created first. When the client
        // sends no filter, the stored filter stays as it is.
        if (rs.getTitleFilter() != null) {

            // Seed an empty filter so the UI filter can be converted into it
            if (result.getFilter() == null) {
                result.setFilter(new TreTitleFilter());
            }

            titleFilterService.convertTitleFilter(result.getFilter(), rs.getTitleFilter());

        }

        // A null client rule list leaves the stored rules unchanged.
        if (rs.getRules() != null) {

            handleRules(rs, result);

        }

        return result;
    }

    /**
     * A non-empty stored rule list is merged in place so existing rule entities are reused;
     * otherwise a new list is built.
     */
    private void handleRules(UIRuleSet rs, TreRuleSet result) {

        // if we already have rules
        if ((result.getRules() != null) && (result.getRules().size() > 0)) {

            // update fields and delete if required
            updateRules(rs, result);

        } else {

            // create new rules
            createRules(rs, result);

        }
    }

    /**
     * Updates the stored rule list to match the UI list: deletes, updates in place, reorders and
     * inserts new rules.
     */
    private void updateRules(UIRuleSet rs, TreRuleSet result) {
        // delete rules that are not required anymore
        for (Iterator<TreRule> deleteIterator = result.getRules().iterator(); deleteIterator.hasNext();) {
            // First pass: any stored rule whose id matches none of the client rule ids is removed
            // through the iterator, which keeps the loop valid.
            TreRule trule = deleteIterator.next();

            boolean found = false;
            for (UiRule r : rs.getRules()) {

                if (r.getId() == trule.getRuleId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deleteIterator.remove();
            }
        }

        List<UiRule> uirules = rs.getRules();

        // Second pass, in client order: a matched stored rule is updated in place and moved to the
        // client index; an unmatched client rule is created and inserted there. Example: stored
        // [A,C] and client [A,B,C] with B new. Index 0 leaves A in place, index 1 inserts B to
        // give [A,B,C], and index 2 finds C already at 2.
        for (int uiruleIndex = 0; uiruleIndex < uirules.size(); uiruleIndex++) {

            UiRule uirule = uirules.get(uiruleIndex);
            boolean found = false;

            List<TreRule> resultRules = result.getRules();
            int truleIndex = 0;
            for (; truleIndex < resultRules.size(); ++truleIndex) {
                TreRule trule = resultRules.get(truleIndex);
                // Stored rules with a null id never match. A UI rule with no matching stored rule
                // is inserted at its UI index.
                if ((trule.getRuleId() != null) && (uirule.getId() == trule.getRuleId())) {

                    convertRule(trule, uirule);
                    found = true;

                    // check rules order and fix if required
                    if (truleIndex < uiruleIndex) {
                        resultRules.remove(truleIndex);
                        // The stored rule sits earlier than its UI position, so removing it shifts
                        // the later entries left by one and it goes back in at uiruleIndex.
                        // Example: [A,B,C] with A at truleIndex 0 and uiruleIndex 2 becomes [B,C]
                        // after removal, then [B,C,A].
                        resultRules.add(uiruleIndex, trule);
                    } else if (truleIndex > uiruleIndex) {
                        // The stored rule sits later than its client position. Entries before it
                        // do not shift when it is removed, so inserting at uiruleIndex puts it in
                        // place. Example: [B,C,A] with A found at 2 for client index 0 gives
                        // [B,C], then [A,B,C].
                        resultRules.remove(truleIndex);
                        resultRules.add(uiruleIndex, trule);
                    }
                    break;
                }
            }

            if (!found) {
                // A client rule with no stored match, such as a newly added one, becomes a new
                // entity at its client position.
                resultRules.add(uiruleIndex, createRule(uirule));
            }
        }
    }

    /**
     * Appends one new entity per client rule. An existing empty list is reused. A new list is
     * assigned only when it received at least one rule, so a null stored list stays null for an
     * empty client list.
     */
    private void createRules(UIRuleSet rs, TreRuleSet result) {

        List<TreRule> rules = result.getRules();

        if (rules == null) {
            rules = new ArrayList<TreRule>();
        }

        for (UiRule r : rs.getRules()) {
            rules.add(createRule(r));
        }

        if (rules.size() > 0) {
            result.setRules(rules);
        }
    }

    /**
     * The client rule type decides which entity class is created. Any other type raises a
     * RuntimeException and aborts the save.
     */
    private TreRule createRule(UiRule r) {
        TreRule trule;

        if (r.getRuleType().equals(UiRuleType.STANDARD_RULE)) {
            final UiStandardRule sr = (UiStandardRule) r;
            trule = new TreStandardRule();
            convertRule(trule, sr);

        } else if (r.getRuleType().equals(UiRuleType.CUSTOM_RULE)) {
            final UiCustomRule cr = (UiCustomRule) r;
            trule = new TreCustomRule();
            convertRule(trule, cr);
        } else {
            throw new RuntimeException("UNKNOWN RULE TYPE");
        }
        return trule;
    }

    /**
     * Copies the client rule into the entity. Standard-rule conditions are merged into the
     * existing tree only when the client sends a filter node. For custom rules the class name and
     * parameters are copied. Actions are then reconciled for both kinds.
     */
    private void convertRule(TreRule trule, UiRule uiRule) {
        if (trule instanceof TreStandardRule) {

            TreStandardRule tsRule = (TreStandardRule) trule;
            UiStandardRule uisRule = (UiStandardRule) uiRule;

            if (uisRule.getUiTitleFilterNode() != null) {

                tsRule.setConditions(titleFilterService.convertTree(tsRule.getConditions(), uisRule.getUiTitleFilterNode()));
            }

        } else if (trule instanceof TreCustomRule) {

            TreCustomRule tcr = (TreCustomRule) trule;
            UiCustomRule uicRule = (UiCustomRule) uiRule;

            tcr.setClassName(uicRule.getClassName());
            List<TreCustomRuleParameter> params = tcr.getParameters();
            List<UiCustomRuleParameter> uiParams = uicRule.getParameters();

            // Parameters are untouched only when the entity has none and the client sends none.
            // Differing counts rebuild the list; equal counts overwrite key and value by position
            // and keep the existing objects. Example: 2 stored and 3 client parameters give 3 new
            // entries, while 2 and 2 are overwritten.
            if (params != null || !uiParams.isEmpty()) {
                if (params == null) {
                    params = new ArrayList<TreCustomRuleParameter>();
                    tcr.setParameters(params);
                }

                if (params.size() != uiParams.size()) {

                    params.clear();
                    for (UiCustomRuleParameter param : uiParams) {

                        String key = param.getKey();
                        String value = param.getValue();

                        params.add(new TreCustomRuleParameter(key, value));

                    }
                } else {
                    for (int i = 0; i < uiParams.size(); i++) {

                        params.get(i).setKey((uiParams.get(i).getKey()));
                        params.get(i).setValue(uiParams.get(i).getValue());
                    }
                }
            }

        }
        convertAction(trule, uiRule);
    }

    private void convertAction(TreRule trule, UiRule uiRule) {

        // Working with action list
        List<TreAction> treActions = trule.getActions();
        if (treActions == null) {
            treActions = new ArrayList<TreAction>();
            trule.setActions(treActions);
        }

        // Copy all existing actions
        // Replace old ones
        // Copy all new actions
        // Delete last if more in DB
        List<UIAction> uiActions = uiRule.getActions();
        // Actions are matched by position. Example: 3 stored and 2 client actions overwrite
        // indexes 0 and 1, and index 2 is collected below and removed. With 1 stored and 2 client
        // actions, index 1 is appended as a new TreAction.
        for (int i = 0; i < uiActions.size(); i++) {
            if (i >= treActions.size()) {
                treActions.add(new TreAction());
            }
            TreAction currAction = treActions.get(i);
            currAction.setMethod(uiActions.get(i).getAction());
            // Working with action parameters
            List<TreActionParameterValue> treparams = currAction.getParams();
            if (treparams == null) {
                treparams = new ArrayList<TreActionParameterValue>();
                currAction.setParams(treparams);
            }

            // Copy all existing params
            // Replace old ones
            // Copy all new params
            // Delete last if more in DB
            List<UIActionParam> uiparams = uiActions.get(i).getAllParams();

            // Parameters follow the same positional rule as actions. If building or setting a
            // value raises IOException, the error is logged. A new parameter is then not added,
            // and an existing one keeps its old value while its name and literal flag are still
            // updated.
            for (int j = 0; j < uiparams.size(); j++) {
                UIActionParam currUIParam = uiparams.get(j);
                UIGenericType currUIParamValue = currUIParam.getValue();
                if (j >= treparams.size()) {
                    try {
                        treparams.add(new TreActionParameterValue(currUIParam.getName(), convertUiParamValue(currUIParamValue, currUIParam.getDataType()), currUIParam.isLiteral()));
                    } catch (IOException e) {
                        logger.error("error while adding new action param ", e);
                    }
                } else {
                    treparams.get(j).setName(currUIParam.getName());
                    try {
                        treparams.get(j).setValueAsObject(convertUiParamValue(currUIParamValue, currUIParam.getDataType()));
                    } catch (IOException e) {
                        logger.error("error while converting action param ", e);
                    }
                    treparams.get(j).setIsLiteral(currUIParam.isLiteral());
                }
            }
            // Surplus entries are collected first and removed afterwards, so removal does not
            // shift the indexes the collecting loop still reads.
            List<TreActionParameterValue> tailParamsToRemove = new ArrayList<TreActionParameterValue>();
            for (int k = uiparams.size(); k < treparams.size(); k++) {
                tailParamsToRemove.add(treparams.get(k));
            }
            for (TreActionParameterValue param : tailParamsToRemove) {
                treparams.remove(param);
            }
        }
        // Stored actions beyond the client count are removed the same way as surplus parameters.
        List<TreAction> tailActionsToRemove = new ArrayList<TreAction>();
        for (int i = uiActions.size(); i < treActions.size(); i++) {
            tailActionsToRemove.add(treActions.get(i));
        }

        for (TreAction t : tailActionsToRemove) {
            treActions.remove(t);
        }

    }

    /**
     * Picks the stored form by comparing the parameter's declared type with Class.toString(), such
     * as "class java.lang.String". A String type gives value.toString() and a Boolean type gives
     * the boolean value. A GenericType type gives a GenericType filled according to the client
     * field type, falling back to a string. Any other declared type gives null.
     */
    private Object convertUiParamValue(UIGenericType value, String dataType) {
        if (dataType.equals(String.class.toString())) {
            return value.toString();
        }
        if (dataType.equals(Boolean.class.toString())) {
            return value.getBooleanValue();
        }

        if (dataType.equals(GenericType.class.toString())) {
            GenericType result = new GenericType();

            UIFieldDataType dataType2 = value.getDataType();
            if (dataType2 instanceof BooleanDataType) {
                result.setBooleanValue(value.getBooleanValue());
            } else if (dataType2 instanceof DateDataType) {
                try {
                    Date d;
                    synchronized (mdmCompFormatter) {
                        // Parses with the same locked pattern that convertActions formats with;
                        // unparseable text aborts with a RuntimeException that names the text.
                        d = mdmCompFormatter.parse(value.getDateValue());
                    }
                    result.setDateValue(d);
                } catch (ParseException e) {
                    throw new RuntimeException("Error parsing date " + value.getDateValue(), e);
                }
            } else if (dataType2 instanceof TimeDataType) {
                result.setTimeValue(value.getTimeValue());
            } else if (dataType2 instanceof IntegerDataType) {
                result.setLongValue(value.getLongValue());
            } else if (dataType2 instanceof FloatDataType) {
                result.setFloatValue(value.getFloatValue());
            } else {
                result.setStringValue(value.getStringValue());
            }
            return result;
        }

        return null;
    }

    /**
     * This procedure will convert UIEvents to tEvents for all of the enabled events in the UIEvent list.
     * @param rs the UIRuleSet to pull the events from.
     * @return a set of the events that has been determined to be enabled, or null if none is enabled.
     * @throws EventRetrivalException if an event could not be retrieved.
     */
    private Set<TreEvent> getEvents(UIRuleSet rs) throws EventRetrivalException {
        List<UIEvent> uievents = rs.getEvents();
        Set<TreEvent> events = null;

        for (UIEvent e : uievents) {
            if (e.isEnabled()) {
                if (events == null) {
                    events = new HashSet<TreEvent>();
                }
                // Each enabled event is fetched by the text form of its event type. Disabled
                // events are not stored at all.
                events.add(eventManager.getEvent(e.getEventType().toString()));
            }
        }
        return events;
    }

    /**
     * Returns the runtime class of this instance.
     */
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /** {@inheritDoc}
     * @throws RuleServiceException */
    @Override
    public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException {

        // Deletion needs its own Delete permission.
        if (!authorizationService.isAuthorized("RulesManagement_Delete")) {
            throw new NeptuneException("You are not authorized to perform this action.");
        }
        try {
            // Unwraps RuleDeleteException the same way saveRuleSet unwraps RuleSaveException,
            // whether it arrives directly or as a RuntimeException cause.
            deleteRuleSets(ruleSetIds);
        } catch (RuleDeleteException e) {
            throw new RuleServiceException(convertErrorMessage(e.getReasons()));
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuleDeleteException) {
                List<UIRuleServiceErrorMessage> reasons = convertErrorMessage(((RuleDeleteException) cause).getReasons());
                throw new RuleServiceException(reasons);
            }
            throw e;
        }
    }

    /**
     * Deletes the rule sets with the given ids.
     * @param ruleSetIds rule set ids.
     * @throws RuleDeleteException if the rule sets cannot be deleted.
     */
    private void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
        // The actual deletion, with any service refusals, is left entirely to the rule manager.
        this.ruleManager.deleteRuleSets(ruleSetIds);
    }

    /** {@inheritDoc} */
    @Override
    public void saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException {
        // The save runs first with all its permission, event and site checks. The workflow message
        // is built only once a rule set id is returned.
        int ruleSetId = this.saveRuleSet(ruleSet);
        logger.info("Running against all titles the normalization rule with id: " + ruleSetId);
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);
        WPCLCommand command = new WPCLCommand(COMMAND_NAME);
        message.setCommand(command);
        // The rule set id goes in the payload as text under the key "ruleSetId".
        message.getPayload().putValue("ruleSetId", Integer.toString(ruleSetId));
        IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
        try {
            // Send failures are logged and swallowed, so the caller sees success because the rule
            // set itself was saved.
            router.send(this.getMessage(message));
            logger.info("Kicked off batch normalization template.");
        } catch (Exception e) {
            logger.error("DUDE, there was an error when kicking off batch normalization template.", e);
        }
    }

    /**
     * Takes a WorkflowMessage as input and returns a resulting message.
     * @param wpcl workflow message to take.
     * @return IMessage the message to be sent.
     * @throws Exception a variety of problems can occur.
     */
    private IMessage getMessage(WorkflowMessage wpcl) throws Exception {

        // Marshals the message to a DOM and serializes its root element to text with a transformer
        // created without a stylesheet. The text is then wrapped in a StringPayload message.
        Document document = Marshaller.newMarshaller().marshal(wpcl);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // create string from xml tree
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(writer));
        return new MessageImpl(new StringPayload(writer.getBuffer().toString()));

    }

    /** {@inheritDoc} */
    @Override
    public void disableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {

        // Both enable and disable go through setRuleSetsEnabled, so they share its Modify check.
        setRuleSetsEnabled(ruleSetIds, false);

    }

    /** {@inheritDoc} */
    @Override
    public void enableRuleSets(List<Integer> ruleSetIds) throws NeptuneException {

        setRuleSetsEnabled(ruleSetIds, true);

    }

    @Transactional
    private void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) throws NeptuneException {

        if (!authorizationService.isAuthorized("RulesManagement_Modify")) {
            throw new NeptuneException("You are not authorized to perform this action.");
        }
        // Loads all requested rule sets in one call and sets the flag on each entity; no explicit
        // save call follows.
        List<TreRuleSet> ruleSets = ruleManager.getRuleSets(ruleSetIds);

        for (TreRuleSet rs : ruleSets) {
            rs.setEnabled(enabled);
        }

    }

    /** {@inheritDoc} */
    @Override
    public UiCustomRuleTree getCustomRules(String packageName) throws NeptuneException {

        if (!authorizationService.isAuthorized("RulesManagement_View")) {
            throw new NeptuneException("You are not authorized to view this data.");
        }

        // Each custom rule the provider returns for the package becomes a display entry with its
        // localized name, class name and parameters. A parameter's data type is mapped to the
        // client enum by constant name.
        CustomRuleProvider crps = CustomRuleProvider.getInstance();
        UiCustomRuleTree tree = new UiCustomRuleTree();
        try {
            List<CustomRule> cRules = crps.getCustomRules(packageName);
            Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();

            for (CustomRule cr : cRules) {
                try {
                    List<CustomRuleParameter> params = cr.getParameters(locale);
                    List<UiDisplayCustRuleParam> uiParams = new ArrayList<UiDisplayCustRuleParam>();
                    for (CustomRuleParameter crv : params) {
                        uiParams.add(new UiDisplayCustRuleParam(crv.getKey(), crv.getDisplayName(), UiDisplayCustRuleParam.VariableDataType.valueOf(crv.getDataType().name())));
                    }

                    tree.addRule(new DisplayCustomRule(cr.getName(locale), cr.getClass().getName(), uiParams));

                } catch (Exception e) {
                    String msg = "Could not load custom rule: " + cr.getClass().getName();
                    logger.error(msg, e);
                }

            }

        } catch (CustomRuleLoadException e) {
            // A provider load failure reaches the client only as a generic NeptuneException.
            logger.error(e);
            throw new NeptuneException("Error retrieving custom rules");
        }
        return tree;

    }

    /* (non-Javadoc)
    * @see com.sysavio.cms.rules.ui.client.UiRulesService#customRulesExist(String)
    */
    @Override
    public boolean customRulesExist(String packageName) throws NeptuneException {
        // Returns false both when the package has no custom rules and when loading them fails.
        CustomRuleProvider crps = CustomRuleProvider.getInstance();
        try {
            return !crps.getCustomRules(packageName).isEmpty();
        } catch (CustomRuleLoadException e) {
            logger.error(e);
            return false;
        }
    }
}
