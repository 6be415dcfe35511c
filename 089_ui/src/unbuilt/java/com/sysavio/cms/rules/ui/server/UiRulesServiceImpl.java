/*
 * Bridges the rules UI and the stored rule entities, converting in both directions. Reads go
 * through the injected package and rule managers and turn package, rule set, event, rule and
 * action entities into UI objects. Saves first validate schedule events against service-loaded
 * rule services, then merge the UI rule set into the package's existing entities by id and
 * position. saveAndRunRuleSet saves and then sends a workflow control message carrying the saved
 * id. The only shared mutable state is the static date formatter, which every use locks.
 */
package com.sysavio.cms.rules.ui.server;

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
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.cms.rules.ui.client.data.UIRule;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.UIRuleServiceErrorMessage;
import com.sysavio.marvin.udt.GenericType;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
 * Implementation of UiRulesService for the UI
 * 
 */
public class UiRulesServiceImpl implements UiRulesService,
        NeptuneRemoteService {

    /**
     * Used when an action parameter cannot be converted and to report the outcome of the batch
     * kick-off in saveAndRunRuleSet.
     */
    private static final Logger logger = Logger
            .getLogger(UiRulesServiceImpl.class);

    /**
     * Shared by all calls; SimpleDateFormat is not thread-safe, so every format call must
     * synchronize on this instance. Output is a four-digit year, month and day, then 24-hour time
     * to the second.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Command name placed in the WPCLCommand of the control message built by saveAndRunRuleSet.
     */
    private static final String COMMAND_NAME = "create";

    /**
     * Identifier handed to WorkflowMessageFactory.createControlMessage when that control message
     * is built.
     */
    private static final String UID = "re0101";

    /**
     * The ruleManager. This is used for adding and removing rules and rule
     * sets.
     */

    private IRuleManager ruleManager = (IRuleManager) InjectionUtil
            .injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);

    /**
     * The event manager. This is used for accessing the list of events.
     */

    private IEventManager eventManager = (IEventManager) InjectionUtil
            .injectInstance("cms/EventManagerImpl/local", IEventManager.class);

    /**
     * The package manager.
     */

    private IPackageManager packageManager = (IPackageManager) InjectionUtil
            .injectInstance("cms/PackageManagerImpl/local",
                    IPackageManager.class);

    /**
     * The title filter service.
     */

    private UiTitleFilterService titleFilterService = new UiTitleFilterServiceImpl();

    /**
     * Produces one list item per rule set, in the order the package stores them, which is the
     * order saveRuleSetOrder rearranges. A PackageRetrievalException becomes a
     * RulePersistenceException that carries a copy of the original stack trace.
     */
    @Override
    /**
     * Creates a list of rule sets for a package.
     * @param packageName the package for which to get rule sets
     * @return the ui rule sets for the package
     */
    @Transactional
    public List<UIRuleListItem> getRuleSetsByPackage(final String packageName)
            throws NeptuneException {

        // Stays empty when the package has no rule sets.
        List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();

        try {

            // Get the package.
            TrePackage pkg = this.packageManager
                    .getPackageByNameFirstMatching(packageName);

            List<TreRuleSet> rulesets = pkg.getRuleSets();

            for (TreRuleSet r : rulesets) {
                int id = r.getRuleSetId();
                String name = r.getRuleName();
                boolean enabled = r.getEnabled();
                String updateDate;
                // The formatter is a shared static, so concurrent requests would corrupt each
                // other's output without this lock.
                synchronized (dateFormatter) {
                    updateDate = dateFormatter.format(r.getUpdateDate());
                }
                result.add(new UIRuleListItem(id, name, enabled, updateDate));
            }

        } catch (PackageRetrievalException e1) {
            RulePersistenceException ex = new RulePersistenceException();
            ex.setStackTrace(e1.getStackTrace());
            throw ex;
        }

        return result;

    }

    /**
     * Loads the rule set by id and maps its package name through Packages.lookup. A missing id
     * arrives as a RuntimeException whose cause is NoResultException and is reported as
     * RuleSetDoesntExist. Every other runtime failure is rethrown unchanged.
     */
    @Transactional
    public Packages getPackageType(int ruleSetId) throws NeptuneException {

        try {

            TreRuleSet rs = this.ruleManager.getRule(ruleSetId);
            return Packages.lookup(rs.getTpackage().getName());
        } catch (RuntimeException ex) {

            if (ex.getCause() instanceof NoResultException) {

                throw new RuleSetDoesntExist();
            } else {
                throw ex;
            }

        }

    }

    /**
     * Reorders the package's own rule set list in place; the method makes no explicit save call.
     * Items are applied one after another in the order given, so a later move can shift sets
     * placed earlier. Example: [A,B,C] with C at order 0 removes C to give [A,B], then inserts it
     * at 0 to give [C,A,B]. Unknown ids are skipped. Any exception, including an out-of-range
     * order index, is rethrown as RulePersistenceException.
     */
    @Transactional
    public void saveRuleSetOrder(final String pkgName, final List<UIRuleListItem> list)
            throws NeptuneException {

        try {

            // Get the package.
            TrePackage pkg = this.packageManager
                    .getPackageByNameFirstMatching(pkgName);

            List<TreRuleSet> rulesets = pkg.getRuleSets();

            for (UIRuleListItem item : list) {

                TreRuleSet ruleset = getByID(rulesets, item.getId());

                if (ruleset != null) {
                    // The set is removed before it is reinserted so that it never appears twice;
                    // the target index is applied to the shortened list.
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
     * Linear scan that returns the first rule set with a matching id, or null when none matches.
     */
    private TreRuleSet getByID(List<TreRuleSet> list, int id) {

        for (TreRuleSet item : list) {

            if (item.getRuleSetId() == id)
                return item;
        }

        return null;
    }

    /**
     * Uses the same not-found mapping as getPackageType, then converts the entity together with
     * its package name.
     */
    @Transactional
    public UIRuleSet getRuleSet(int ruleSetId) throws NeptuneException {

        try {

            TreRuleSet rs = ruleManager.getRule(ruleSetId);
            return convertRuleSetToUIRuleSet(rs,rs.getTpackage().getName());
        } catch (RuntimeException ex) {

            if (ex.getCause() instanceof NoResultException) {

                throw new RuleSetDoesntExist();
            } else {
                throw ex;
            }

        }

    }

    /**
     * Builds the UI view of a rule set: basic fields, package, title filter, events, and each
     * rule's conditions and actions. An entity with no id yet has neither its id nor its version
     * copied.
     */
    private UIRuleSet convertRuleSetToUIRuleSet(TreRuleSet rs,String packageName)
            throws TitleFilterServiceError {

        UIRuleSet result = new UIRuleSet();

        if (rs.getRuleSetId() != null) {
            result.setId(rs.getRuleSetId());
            result.setVersion(rs.getVersion());
        }

        result.setName(rs.getRuleName());

        result.setEnabled(rs.getEnabled());

        result.setPackageId(Packages.lookup(packageName));

        // Convert the title filter
        if (rs.getFilter() != null) {

            result.setTitleFilter(titleFilterService.convertTitleFilter(rs
                    .getFilter()));

        }

        // Convert events.
        for (TreEvent e : rs.getEvents()) {
            // getEvents only stores enabled events, so every stored event is shown as enabled.
            result.addEvent(new UIEvent(e.getName(), true));
        }

        // Handle the rules.
        if (rs.getRules() != null) {

            for (TreRule r : rs.getRules()) {

                // Convert each rule.
                UIRule uiRule = new UIRule();

                if (r.getRuleId() != null) {
                    uiRule.setId(r.getRuleId());
                }

                if (r.getConditions() != null) {

                    // The converted condition tree becomes the rule's filter node; rules without
                    // conditions get none.
                    uiRule.setUiTitleFilterNode((UITitleFilterListNode) titleFilterService.convertExpNode(r.getConditions()));

                }

                uiRule.setActions(convertActions(r));

                result.addRule(uiRule);

            }

        }

        return result;

    }
    
    
    /**
     * Validation runs before any entity is changed. A RuleSaveException is reported as a
     * RuleServiceException whether it is thrown directly or arrives as the cause of a
     * RuntimeException. Other runtime failures propagate unchanged. The returned value is the id
     * of the entity that convertUIRuleSetToRuleSet produced.
     */
    @Override
    public int saveRuleSet(UIRuleSet ruleSet) throws NeptuneException {
        
        try {
            checkEvents(ruleSet);
        }
        //we need to check if argument or cause of RuntimeException is subclass of this kind:
        catch(RuleSaveException ex) {
            throw new RuleServiceException(convertErrorMessage(ex.getReasons() ));
        }
        catch(RuntimeException rte) {
            
            Throwable cause = rte.getCause();
            if(cause instanceof RuleSaveException) {
                throw new RuleServiceException(convertErrorMessage(((RuleSaveException)cause).getReasons()));
            }
            
            throw rte;
        }        
        
        TreRuleSet result = convertUIRuleSetToRuleSet(ruleSet);
        
        return result.getRuleSetId().intValue();
    }

    /**
     * Builds one UI message per status, keeping the error code, the parameters and the original
     * order; empty input gives an empty list.
     */
    private List<UIRuleServiceErrorMessage> convertErrorMessage(List<RuleServiceStatus> reasons) {
        List<UIRuleServiceErrorMessage> result = new ArrayList<UIRuleServiceErrorMessage>();
        
        for(RuleServiceStatus r: reasons) {
            result.add(new UIRuleServiceErrorMessage(r.getErrorCode(), r.getParameters()));
        }
        
        return result;
    }

    /**
     * Turns each stored action into a UIAction with its method and id, then attaches its
     * parameters. A String or Boolean value is copied directly. A GenericType value is copied
     * according to its declared data type. A null value gives a null UI value. A value of any
     * other kind, or a GenericType with an unlisted data type, gives an empty UIGenericType.
     */
    private List<UIAction> convertActions(TreRule rule) {

        ArrayList<UIAction> uiActions = new ArrayList<UIAction>();

        for (TreAction taction : rule.getActions()) {

            UIAction uiAction = new UIAction(taction.getMethod(),
                   taction.getActionId().intValue());

            // The action is added to the result before its parameters; later addParam calls still
            // reach it because the same object is mutated.
            uiActions.add(uiAction);

            for (TreActionParameterValue param : taction.getParams()) {

                Object paramVal = param.getValueAsObject();

                // Convert the generic type if present.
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
                            paramValue.setDateValue(paramValGenericType.getDateValue());
                        }

                    }

                }

                uiAction.addParam(param.getName(), paramValue,
                        param.getIsLiteral().booleanValue());

            }

        }

        return uiActions;

    }

    /**
     * Applies only to rule sets that already exist and are outside the VALIDATION package. When no
     * enabled SCHEDULE event remains, every IRuleService provider is asked whether the schedule
     * can be removed from this id. Every refusal is collected, and a single RuleSaveException
     * carrying all of them is thrown. Example: two providers and one refusal gives an exception
     * with one reason. With no providers, or no refusals, the save proceeds.
     */
    private void checkEvents(UIRuleSet uiRuleSet) throws RuleSaveException {
        
        if( uiRuleSet.isNew() == false) {
            if( ! uiRuleSet.getPackageId().equals(Packages.VALIDATION) ) {
                
                
                boolean containsSechedulable = false;
                for( UIEvent event: uiRuleSet.getEvents()) {
                    if(event.getEventType() == UIEventType.SCHEDULE && event.isEnabled()) {
                        containsSechedulable = true;
                        
                    }
                }
                
                if(!containsSechedulable) {
                    
                    // Providers are discovered afresh on each call from the classpath service
                    // registrations.
                    ServiceLoader<IRuleService> services = ServiceLoader.load(IRuleService.class);
                    List<RuleServiceStatus> reasons = new ArrayList<RuleServiceStatus>();
                    for( IRuleService service: services) {
                        int rsId = uiRuleSet.getId();
                        RuleServiceStatus serviceStatus = service.canRemoveSchedulable(rsId );
                        if(!serviceStatus.canProceed()) {
                            reasons.add(serviceStatus);
                        }
                    }
                    
                    if(reasons.size() > 0) {                        
                        throw new RuleSaveException(reasons);
                    }
                    
                    
                }
            }
        }
        
    }

    /**
     * Fixed relative path reported to the remote service framework for this service.
     */
    @Override
    public String getRelativePath() {
        return "service/rules/uiRulesService";
    }

    /**
     * Merges into the existing rules when the entity already has some. Otherwise it builds every
     * rule anew, and that includes an existing rule set whose rule list is empty.
     */
    private void handleRules(UIRuleSet rs, TreRuleSet result) {

        if (result.getRules() != null && result.getRules().size() > 0) {

            updateRules(rs, result);

        }

        // This is a new rule set with no rules yet.
        else {

            createRules(rs, result);

        }

    }

    /**
     * Works in two passes. First it deletes the stored rules whose id is absent from the UI rules.
     * Then it walks the UI rules by index, updating each matching stored rule in place and moving
     * it to that index, or inserting a new rule there. Example: stored [R1,R2] and UI [R2,R1]. At
     * index 0, R2 is found at 1, removed, and inserted at 0, giving [R2,R1]. At index 1, R1 is
     * already in place.
     */
    private void updateRules(UIRuleSet rs, TreRuleSet result) {

        // remove rules no longer present
        java.util.Iterator<TreRule> deleteIterator = result.getRules()
                .iterator();

        while (deleteIterator.hasNext()) {
            TreRule trule = deleteIterator.next();
            boolean found = false;
            for (UIRule r : rs.getRules()) {
                if (r.getId() == trule.getRuleId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being scanned.
                deleteIterator.remove();
            }

        }

        // take care of for each one new or existing

        List<UIRule> uirules = rs.getRules();

        for (int uiruleIndex = 0; uiruleIndex < uirules.size(); uiruleIndex++) {
            final UIRule uirule = uirules.get(uiruleIndex);

            boolean found = false;
            List<TreRule> resultRules = result.getRules();

            for (int truleIndex = 0; truleIndex < resultRules.size(); truleIndex++) {
                final TreRule trule = resultRules.get(truleIndex);

                // Stored rules without an id are never matched, so new UI rules always fall
                // through to creation.
                if (trule.getRuleId() != null
                        && uirule.getId() == trule.getRuleId()) {

                    convertRule(trule, uirule);
                    found = true;

                    if (truleIndex < uiruleIndex) {
                        resultRules.remove(truleIndex);
                        // Removing an earlier element shifts every later element left by one, so
                        // the insert position is reduced by one.
                        resultRules.add(uiruleIndex - 1, trule);
                    } else if (truleIndex > uiruleIndex) {
                        resultRules.remove(truleIndex);
                        resultRules.add(uiruleIndex, trule);
                    }

                    break;
                }

            }

            if (!found) {
                // doesn't exit, so create it.

                final TreRule trule = new TreRule();
                convertRule(trule, uirule);

                // After each index i has been handled the list holds at least i + 1 rules, so
                // inserting at uiruleIndex is always within bounds.
                resultRules.add(uiruleIndex, trule);

            }

        }

    }

    /**
     * Converts every UI rule into a new entity rule and appends it to the existing list, or to a
     * fresh list when the entity has none. The list is set on the entity only when it ends up
     * non-empty, so a null list stays null when there are no UI rules.
     */
    private void createRules(UIRuleSet rs, TreRuleSet result) {

        // This is a new rule set with no rules yet.

        List<TreRule> rules = result.getRules();

        if (rules == null) {
            rules = new ArrayList<TreRule>();
        }

        for (UIRule r : rs.getRules()) {

            TreRule trule = new TreRule();

            convertRule(trule, r);

            rules.add(trule);

        }

        if (rules.size() > 0) {
            result.setRules(rules);
        }

    }

    /**
     * Resolves the package from the Packages value's string form. A new rule set is appended to
     * that package's list. An existing one is found by id among that package's rule sets only.
     * Name, enabled flag, timestamps, events, filter and rules are then written onto that same
     * entity, which is returned.
     */
    @Transactional
    private TreRuleSet convertUIRuleSetToRuleSet(UIRuleSet rs)
            throws NeptuneException {

        TreRuleSet result = null;

        TrePackage pack = null;

        try {
            pack = this.packageManager.getPackageByNameFirstMatching(rs.getPackageId().toString());
        } catch (PackageRetrievalException e1) {
            RulePersistenceException ex = new RulePersistenceException();
            ex.setStackTrace(e1.getStackTrace());
            throw ex;
        }

        if (rs.isNew()) {
            result = new TreRuleSet();
            pack.getRuleSets().add(result);

        } else {

            boolean found = false;

            Iterator<TreRuleSet> catRuleSets = pack.getRuleSets().iterator();

            // Stops at the first rule set whose id matches.
            while (!found && catRuleSets.hasNext()) {

                TreRuleSet curr = catRuleSets.next();

                if (curr.getRuleSetId().intValue() == rs.getId()) {
                    found = true;
                    result = curr;
                }

            }

        }

        result.setRuleName(rs.getName());

        result.setEnabled(rs.isEnabled());

        // A single timestamp is used, so a new rule set gets identical create and update dates.
        Date updateDate = new Date();

        if (rs.isNew()) {
            result.setCreateDate(updateDate);
        }

        result.setUpdateDate(updateDate);

        try {
            // getEvents returns null when no event is enabled, so the entity's event set becomes
            // null in that case.
            result.setEvents(getEvents(rs));
        } catch (EventRetrivalException e) {
            throw new RulePersistenceException(e.getStackTrace());
        }

        if (rs.getTitleFilter() != null) {

            // The stored filter is updated in place and created only when it is absent; a null UI
            // filter leaves the stored filter untouched.
            if (result.getFilter() == null) {

                result.setFilter(new TreTitleFilter());
            }

            titleFilterService.convertTitleFilter(result.getFilter(),
                    rs.getTitleFilter());

        }

        // Null UI rules skip rule handling entirely, which keeps the stored rules as they are.
        if (rs.getRules() != null) {
            handleRules(rs, result);
        }

        return result;

    }

    /**
     * Merges by position rather than by id. Conditions are rebuilt from the existing tree. Stored
     * actions at the same index are overwritten, missing ones are appended, and surplus trailing
     * ones are removed. The parameters of each action are handled the same way. Example: three
     * stored actions and two UI actions leave the first two overwritten and the third removed.
     */
    private void convertRule(TreRule trule, UIRule uiRule) {

        if (uiRule.getUiTitleFilterNode() != null) {

            trule.setConditions(titleFilterService.convertTree(
                    trule.getConditions(), uiRule.getUiTitleFilterNode()));

        }

        List<TreAction> treActions = trule.getActions();

        if (treActions == null) {
            treActions = new ArrayList<TreAction>();
            trule.setActions(treActions);
        }

        List<UIAction> uiActions = uiRule.getActions();

        for (int i = 0; i < uiActions.size(); i++) {

            // Grows the stored list one action at a time, so index i always exists before it is
            // read.
            if (i >= treActions.size()) {
                treActions.add(new TreAction());
            }

            TreAction currAction = treActions.get(i);

            currAction.setMethod(uiActions.get(i).getAction());

            List<TreActionParameterValue> treparams = currAction.getParams();

            if (treparams == null) {
                treparams = new ArrayList<TreActionParameterValue>();
                currAction.setParams(treparams);
            }

            List<UIActionParam> uiparams = uiActions.get(i).getAllParams();

            for (int j = 0; j < uiparams.size(); j++) {

                UIActionParam currUIParam = uiparams.get(j);

                UIGenericType currUIParamValue = currUIParam.getValue();

                // Parameters past the end of the stored list are created. If construction throws
                // IOException, the error is logged, the parameter is not added, and the loop
                // continues with the next one.
                if (j >= treparams.size()) {

                    try {
                            treparams.add(new TreActionParameterValue(
                                            currUIParam.getName(),
                                            convertUiParamValue(
                                                    currUIParamValue,
                                                    currUIParam.getDataType()),
                                            currUIParam.isLiteral()));
                    } catch (IOException e) {

                        logger.error("error while adding new action param ", e);
                    }

                } else {

                    // Existing parameters are reused: name, value and literal flag are all
                    // overwritten.
                    treparams.get(j).setName(currUIParam.getName());
                    try {
                        treparams.get(j).setValueAsObject(
                                convertUiParamValue(currUIParamValue,
                                        currUIParam.getDataType()));
                    } catch (IOException e) {

                        logger.error("error while converting action param ", e);
                    }
                    treparams.get(j).setIsLiteral(currUIParam.isLiteral());

                }

            }

            // The surplus tail is collected first and removed afterwards, so removal does not
            // shift the indexes the loop is reading.
            List<TreActionParameterValue> tailParamsToRemove = new ArrayList<TreActionParameterValue>();
            for (int k = uiparams.size(); k < treparams.size(); k++) {
                tailParamsToRemove.add(treparams.get(k));
            }
            for(TreActionParameterValue param: tailParamsToRemove) {
                treparams.remove(param);
            }
            

        }

        // The same collect-then-remove step trims actions beyond the UI action count.
        List<TreAction> tailActionsToRemove = new ArrayList<TreAction>();
        for (int i = uiActions.size(); i < treActions.size(); i++) {
            tailActionsToRemove.add(treActions.get(i));
        }
        for(TreAction t : tailActionsToRemove) {
            treActions.remove(t);
        }
    }

    /**
     * Chooses the conversion by comparing dataType with Class.toString() output, for example
     * "class java.lang.String". A String type yields value.toString(), a Boolean type yields the
     * boolean value, and a GenericType is built from the UI field's data type, with strings as the
     * fallback. Any other dataType returns null.
     */
    private Object convertUiParamValue(UIGenericType value, String dataType) {

        if (dataType.equals(String.class.toString())) {

            return value.toString();

        } else if (dataType.equals(Boolean.class.toString())) {

            return value.getBooleanValue();

        } else if (dataType.equals(GenericType.class.toString())) {

            GenericType result = new GenericType();

            UIFieldDataType genDataType = value.getDataType();

            if (genDataType instanceof BooleanDataType) {

                result.setBooleanValue(value.getBooleanValue());

            } else if (genDataType instanceof DateDataType) {

                result.setDateValue(value.getDateValue());

            } else if (genDataType instanceof TimeDataType) {

                result.setTimeValue(value.getTimeValue());

            } else if (genDataType instanceof IntegerDataType) {

                result.setLongValue(value.getLongValue());

            } else if (genDataType instanceof FloatDataType) {

                result.setFloatValue(value.getFloatValue());

            } else {

                // default to string.

                result.setStringValue(value.getStringValue());

            }

            return result;

        }

        return null;

    }

    /**
     * Looks up one stored event per enabled UI event, using the event type's string form as the
     * name. Disabled events are ignored. The result is null rather than an empty set when nothing
     * is enabled, which includes an empty UI list.
     */
    private Set<TreEvent> getEvents(UIRuleSet rs) throws EventRetrivalException {

        List<UIEvent> uievents = rs.getEvents();

        Set<TreEvent> events = null;

        for (UIEvent e : uievents) {

            if (e.isEnabled()) {

                if (events == null) {
                    events = new HashSet<TreEvent>();
                }

                events.add(eventManager.getEvent(e.getEventType().toString()));

            }

        }

        return events;

    }

    /**
     * Reports the runtime class of this instance as the implementation.
     */
    @Override
    public Class<?> getServiceImplementation() {

        return this.getClass();
    }

    /**
     * Uses the same RuleDeleteException mapping as saveRuleSet: direct or wrapped as a cause, it
     * becomes a RuleServiceException with converted reasons.
     */
    @Override
    public void deleteRuleSet(List<Integer> ruleSetIds) throws NeptuneException {

        
        try  {
            deleteRuleSets(ruleSetIds);
        }
        //we need to check if argument or cause of RuntimeException is subclass of this kind:
        catch(RuleDeleteException ex) {
            throw new RuleServiceException(convertErrorMessage(ex.getReasons() ));
        }
        catch(RuntimeException rte) {
            
            Throwable cause = rte.getCause();
            if(cause instanceof RuleDeleteException) {
                throw new RuleServiceException(convertErrorMessage(((RuleDeleteException)cause).getReasons()));
            }
            
            throw rte;
        }

    }

    /**
     * The rule manager does the deletion; this wrapper exists so that the checked
     * RuleDeleteException can be caught above.
     */
    private void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
        this.ruleManager.deleteRuleSets(ruleSetIds);
    }

    /**
     * Saves first, so a validation error stops the method before any message is sent. The control
     * message carries the create command and the saved id as a decimal string. A send failure is
     * only logged, the method still returns normally, and the save stands.
     */
    @Override
    public void saveAndRunRuleSet(UIRuleSet ruleSet) throws NeptuneException {

        int ruleSetId = saveRuleSet(ruleSet);

        logger.info("Running against all titles the normalization rule with id: "
                + ruleSetId);

        WorkflowMessage message = WorkflowMessageFactory
                .createControlMessage(UID);

        WPCLCommand command = new WPCLCommand(COMMAND_NAME);

        message.setCommand(command);

        message.getPayload().putValue("ruleSetId", Integer.toString(ruleSetId));

        IRoutingService router = RoutingServiceFactory.newInstance()
                .createRoutingService();

        try {
            router.send(getMessage(message));

            logger.info("Kicked off batch normalization template.");

        } catch (Exception e) {

            logger.error(
                    "DUDE, there was an error when kicking off batch normalization template.",
                    e);

        }

    }

    /**
     * Marshals the message to a DOM document and then serializes its root element to text with the
     * default identity Transformer. The text is wrapped in a string payload for the router.
     */
    private IMessage getMessage(WorkflowMessage wpcl) throws Exception {

        Document document = Marshaller.newMarshaller().marshal(wpcl);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        StringWriter writer = new StringWriter();

        transformer.transform(new DOMSource(document.getDocumentElement()),
                new StreamResult(writer));

        return new MessageImpl(new StringPayload(writer.getBuffer().toString()));

    }

    /**
     * Delegates to setRuleSetsEnabled with false.
     */
    @Override
    public void disableRuleSets(List<Integer> ruleSetIds)
            throws NeptuneException {
        
        setRuleSetsEnabled(ruleSetIds, false);
        
    }
    
    /**
     * Delegates to setRuleSetsEnabled with true.
     */
    @Override
    public void enableRuleSets(List<Integer> ruleSetIds)
            throws NeptuneException {
        
        setRuleSetsEnabled(ruleSetIds, true);
    }
    
    /**
     * Loads every listed rule set in one call and sets the flag on each loaded entity; no explicit
     * save call is made.
     */
    @Transactional
    private void setRuleSetsEnabled(final List<Integer> ruleSetIds, final boolean enabled) {
        List<TreRuleSet> ruleSets = this.ruleManager.getRuleSets(ruleSetIds);
        
        for(TreRuleSet rs: ruleSets) {
            rs.setEnabled(enabled);
        }
        
    }
    
}
