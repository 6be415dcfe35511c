package com.sysavio.cms.rules.ui.server.util;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.server.search.TitleFilterServiceError;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMSORuleSet;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.server.UiRulesSiteFetcherImpl;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.RuleSetRevisionSite;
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
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * Singleton whose collaborators are created lazily without locking. Concurrent first calls to a
 * getter may each build an instance, and the last assignment is kept.
 */
public class RulesServiceUtil {

    // titleFilterService - this is a reference that is initialized lazy,
    // no need to synchronize it
    private UiTitleFilterService titleFilterService;

    private UiRulesSiteFetcherImpl siteService;

    private IMSOManager msoManager;

    private FieldLookupService fieldLookupService;

    private static final RulesServiceUtil instance = new RulesServiceUtil();

    private static final Logger logger = Logger.getLogger(RulesServiceUtil.class);

    /**
     * private constructor - use getInstance()
     */
    private RulesServiceUtil() {

    }

    /**
     * return RulesServiceUtil instance
     * 
     * @return RulesServiceUtil instance
     */
    public static RulesServiceUtil getInstance() {
        return instance;
    }

    /**
     * converts UI ruleset to Tre ruleset for rule preview
     * 
     * @param rs UIRuleSet
     * @return TreRuleSet converted
     * @throws NeptuneException in case of error
     */
    public TreRuleSet convertUIRuleSetToTreRuleSetForRulePreview(UIRuleSet rs) throws NeptuneException {
        TreRuleSet result = new TreRuleSet();
        // The package is always "NORMALIZATION", whatever rule set is being previewed.
        result.setTpackage(new TrePackage("NORMALIZATION"));
        result.setRuleName(rs.getName());
        result.setEnabled(rs.isEnabled());
        result.setIsEmailNotify(rs.getIsEmailNotify());
        result.setRunOnGlobal(rs.isRunOnGlobal());
        result.setBatches(rs.getBatches());
        result.setJobLimit(rs.getJobLimit());
        result.setUiUpdate(true);

        // This discards any sites the rule set already holds, so only the converted UI sites
        // remain.
        if (result.getSites() == null) {
            result.setSites(new HashSet<Site>());
        } else {
            result.getSites().clear();
        }
        result.getSites().addAll(getSites(rs.getSites()));

        // Both timestamps get the same Date instance, so the create and update times are equal.
        Date updateDate = new Date();
        result.setCreateDate(updateDate);
        result.setUpdateDate(updateDate);

        if (rs.getTitleFilter() != null) {
            if (result.getFilter() == null) {
                result.setFilter(new TitleFilter());
            }
            getTitleFilterService().convertTitleFilter(result.getFilter(), rs.getTitleFilter());
        }

        // rules
        if (rs.getRules() != null) {
            createRules(rs, result);
        }

        return result;
    }

    /**
     * returns collection of site entities
     * 
     * @param uisites uisites
     * @return collection of site entities
     */
    public Collection<Site> getSites(List<UISite> uisites) {
        // Sites whose type is neither LOGICAL nor DISTRIBUTION are dropped without notice.
        List<Site> sites = new ArrayList<Site>();
        for (UISite s : uisites) {
            if (s.getSiteType().equals(SiteType.LOGICAL)) {
                LogicalSite ls = new LogicalSite();
                ls.setId(s.getId());
                ls.setName(s.getName());
                sites.add(ls);
            } else if (s.getSiteType().equals(SiteType.DISTRIBUTION)) {
                DistributionSite ds = new DistributionSite();
                ds.setId(s.getId());
                ds.setName(s.getName());
                sites.add(ds);
            }
        }
        return sites;
    }

    /**
     * creates rules
     * 
     * @param rs UI RuleSet
     * @param result TreRuleSet result
     */
    public void createRules(UIRuleSet rs, TreRuleSet result) {
        // New rules are appended to whatever the rule set already holds. Nothing is cleared first.
        List<TreRule> rules = result.getRules();
        if (rules == null) {
            rules = new ArrayList<TreRule>();
        }
        for (UiRule r : rs.getRules()) {
            rules.add(createRule(r));
        }
        result.setRules(rules);
    }

    /**
     * creates TreRule
     * 
     * @param r UiRule
     * @return TreRule
     */
    public TreRule createRule(UiRule r) {
        // The cast trusts getRuleType. A type that disagrees with the object's class throws
        // ClassCastException, and any other type ends in the RuntimeException below.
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

    /**
     * converts rule
     * 
     * @param trule the TreRule to be populated
     * @param uiRule the source UiRule
     */
    public void convertRule(TreRule trule, UiRule uiRule) {
        // This branches on the target's runtime type, and uiRule must be the matching UI subtype
        // or the cast fails. Any other TreRule subtype gets only its actions converted.
        if (trule instanceof TreStandardRule) {
            TreStandardRule tsRule = (TreStandardRule) trule;
            UiStandardRule uisRule = (UiStandardRule) uiRule;
            if (uisRule.getUiTitleFilterNode() != null) {
                tsRule.setConditions(getTitleFilterService().convertTree(tsRule.getConditions(),
                        uisRule.getUiTitleFilterNode()));
            }
        } else if (trule instanceof TreCustomRule) {
            TreCustomRule tcr = (TreCustomRule) trule;
            UiCustomRule uicRule = (UiCustomRule) uiRule;
            tcr.setClassName(uicRule.getClassName());
            List<TreCustomRuleParameter> params = tcr.getParameters();
            List<UiCustomRuleParameter> uiParams = uicRule.getParameters();

            // When there are no stored parameters and the UI list is empty, the parameter list is
            // left null. uiParams itself must not be null.
            if (params != null || !uiParams.isEmpty()) {
                if (params == null) {
                    params = new ArrayList<TreCustomRuleParameter>();
                    tcr.setParameters(params);
                }

                // using list - optimized approach is not reasonable in this
                // case.
                // Update existing elements if exists in order to keep the
                // object in the list
                // remove all and add new ones to list otherwise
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

        convertAction(trule, uiRule);

    }

    /**
     * converts the 'then' part of the StandardRule
     * 
     * @param trule TreRule
     * @param uiRule UiRule
     */
    private void convertAction(TreRule trule, UiRule uiRule) {
        List<TreAction> treActions = trule.getActions();
        if (treActions == null) {
            treActions = new ArrayList<TreAction>();
            trule.setActions(treActions);
        }

        List<UIAction> uiActions = uiRule.getActions();

        // Actions are merged by position. The existing TreAction at each index is reused and only
        // missing ones are appended. For example, 2 stored actions and 3 UI actions reuse indexes
        // 0 and 1 and add one new action.
        for (int i = 0; i < uiActions.size(); i++) {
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

            // For each param, assign position
            List<UIActionParam> uiparams = uiActions.get(i).getAllParams();
            for (int j = 0; j < uiparams.size(); j++) {
                UIActionParam currUIParam = uiparams.get(j);
                String currUIParamValue = currUIParam.getValue();
                // Add or replace value
                if (j >= treparams.size()) {
                    treparams.add(new TreActionParameterValue(currUIParam.getName(), currUIParamValue));
                } else {
                    treparams.get(j).setName(currUIParam.getName());
                    treparams.get(j).setValue(currUIParamValue);
                }
            }

            // Tail parameters are collected first and removed afterwards, so the bound of the
            // collecting loop stays fixed. For example, 2 UI params against 4 stored params
            // removes the entries at indexes 2 and 3.
            List<TreActionParameterValue> tailParamsToRemove = new ArrayList<TreActionParameterValue>();
            for (int k = uiparams.size(); k < treparams.size(); k++) {
                tailParamsToRemove.add(treparams.get(k));
            }

            for (TreActionParameterValue param : tailParamsToRemove) {
                treparams.remove(param);
            }

        }

        // According to the new ui actions . we need to delete the tail actions
        List<TreAction> tailActionsToRemove = new ArrayList<TreAction>();
        // This trims stored actions beyond the UI count in the same two-step way. An empty UI
        // action list therefore removes every stored action.
        for (int i = uiActions.size(); i < treActions.size(); i++) {
            tailActionsToRemove.add(treActions.get(i));
        }
        for (TreAction t : tailActionsToRemove) {
            treActions.remove(t);
        }
    }

    /**
     * converts TreRuleSet to UiRuleSet
     * 
     * @param rs TreRuleSet object
     * @param packageName package name
     * @return UiRuleSet
     * @throws TitleFilterServiceError in case of error
     */
    public UIRuleSet convertRuleSetToUIRuleSet(TreRuleSet rs, String packageName, boolean isHistoryRuleSet)
            throws TitleFilterServiceError {
        // create appropriate rule set type based on package name
        UIRuleSet result;
        // The rule set type is chosen from the entity's own package name, not from packageName.
        // Only "MSOOVERRIDE" yields an MSO rule set, and that path requires rs to be a
        // TreMsoOverrrideRuleSet.
        if (!rs.getTpackage().getName().equals("MSOOVERRIDE")) {
            result = new UIRuleSet();
        } else {
            result = convertMsoRuleSet(rs, isHistoryRuleSet);
        }
        // The id and version are copied only when the rule set has a rule set id.
        if (rs.getRuleSetId() != null) {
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

        result.setSites(getSites(rs, isHistoryRuleSet));

        result.setRevision(rs.getRevision());

        if (rs.getFilter() != null) {
            result.setTitleFilter(getTitleFilterService().convertTitleFilter(rs.getFilter()));
        }

        // Every stored event is added as enabled (true). getEvents must not return null.
        for (TreEvent e : rs.getEvents()) {
            result.addEvent(new UIEvent(e.name(), true));
        }

        // rules
        if (rs.getRules() != null) {
            for (TreRule r : rs.getRules()) {
                // Rules of any other type are skipped.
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
     * converts msoruleset
     * 
     * @param rs
     * @param historyRevision flag indicating if it constructs history mso ruleset
     * @return UIRuleSet instance
     */
    private UIRuleSet convertMsoRuleSet(TreRuleSet rs, boolean historyRevision) {
        TreMsoOverrrideRuleSet msoRuleSet = (TreMsoOverrrideRuleSet) rs;
        UIRuleSet result;
        // History mode resolves MSO names from the database. Live mode only carries the ids.
        if (historyRevision) {
            result = constructHistoryMsoRuleSet(msoRuleSet);
        } else {
            result = new UIMSORuleSet();
            Set<Integer> msoIds = new HashSet<Integer>();
            if (msoRuleSet.getMsos() != null) {
                for (MSO mso : msoRuleSet.getMsos()) {
                    msoIds.add(mso.getId());
                }
            }
            ((UIMSORuleSet) result).setMsoIds(msoIds);
        }
        return result;
    }

    /**
     * constructs history mso ruleset. In this case we do not add site and mso ids.
     * 
     * @param msoRuleSet
     * @return UIRuleSet
     */
    private UIRuleSet constructHistoryMsoRuleSet(TreMsoOverrrideRuleSet msoRuleSet) {
        // When the MSO list is null, the revision rule set is returned without MSOs.
        UIRuleSet result = new UIMSORevisionRuleSet();
        if (msoRuleSet.getMsos() != null) {
            List<UiMso> uiMsos = new ArrayList<UiMso>();
            for (MSO mso : msoRuleSet.getMsos()) {
                // check in database if id still exists
                MSO dbMSO = getMSO(mso.getId());
                if (dbMSO != null) {
                    uiMsos.add(new UiMso(mso.getId(), dbMSO.getMsoName()));
                } else {
                    uiMsos.add(new UiMso(mso.getId(), mso.getMsoName(), true));
                }
            }
            ((UIMSORevisionRuleSet) result).setMsos(uiMsos);
            return result;
        }
        return result;
    }

    /**
     * Logs and rethrows any lookup failure, so callers can tell a failure from a missing id.
     */
    private MSO getMSO(Integer id) {
        try {
            return getMsoManager().getMSOById(id);
        } catch (Exception e) {
            logger.error("fail to get mso by id:" + id, e);
            throw new RuntimeException("fail to get mso by id:" + id, e);
        }
    }

    /**
     * converts custom rule
     * 
     * @param cr
     * @return converted custom rule
     */
    private UiCustomRule covertCustomRule(TreCustomRule cr) {
        int id = cr.getRuleId();
        String className = cr.getClassName();
        List<UIAction> actions = convertActions(cr);
        // A null or empty parameter list becomes an empty list, never null.
        List<UiCustomRuleParameter> params = convertCustomParameters(cr.getParameters());
        return new UiCustomRule(id, actions, className, params);
    }

    /**
     * converts custom rule parameters
     * 
     * @param params
     * @return converted parameters
     */
    private List<UiCustomRuleParameter> convertCustomParameters(List<TreCustomRuleParameter> params) {
        List<UiCustomRuleParameter> result = new ArrayList<UiCustomRuleParameter>();
        if (!CollectionUtils.isEmpty(params)) {
            for (TreCustomRuleParameter param : params) {
                result.add(new UiCustomRuleParameter(param.getKey(), param.getValue()));
            }
            return result;
        }
        return result;
    }

    /**
     * converts standard rule
     * 
     * @param sr TreStandardRule object
     * @return UiStandardRule
     * @throws TitleFilterServiceError in case of error
     */
    private UiStandardRule convertStandardRule(TreStandardRule sr) throws TitleFilterServiceError {
        int id = sr.getRuleId();

        // The cast assumes the converted condition tree root is a UITitleFilterListNode.
        UITitleFilterListNode conditions = (UITitleFilterListNode) getTitleFilterService().convertExpNode(
                sr.getConditions());
        List<UIAction> actions = convertActions(sr);
        return new UiStandardRule(id, conditions, actions);
    }

    /**
     * converts rule's action
     * 
     * @param rule TreRule object
     * @return list of UIAction objects
     */
    private List<UIAction> convertActions(TreRule rule) {
        ArrayList<UIAction> uiActions = new ArrayList<UIAction>();
        if (rule.getActions() == null) {
            return uiActions;
        }
        for (TreAction taction : rule.getActions()) {
            // The actions of a stored revision are copies without an id; they show as new (-1).
            UIAction uiAction = new UIAction(taction.getMethod(),
                    taction.getActionId() == null ? -1 : taction.getActionId().intValue());
            uiActions.add(uiAction);
            // These are the defaults when a parameter is absent. If a name repeats, the last value
            // seen wins.
            FieldType fieldTypeLhs = FieldType.ASSET;
            String assetTypeLhs = "";
            String xpathLhs = "";
            String assetTypeRhs = "";
            String xpathRhs = "";
            for (TreActionParameterValue param : taction.getParams()) {
                String paramVal = param.getValue();

                uiAction.addParam(param.getName(), paramVal);
                if (param.getName().equals(ActionParams.FIELDTYPE.getName())) {
                    // valueOf throws IllegalArgumentException when the stored value is not a
                    // FieldType constant name.
                    fieldTypeLhs = FieldType.valueOf(param.getValue());
                }
                if (param.getName().equals(ActionParams.SECTIONTYPE.getName())) {
                    assetTypeLhs = param.getValue();
                }
                if (param.getName().equals(ActionParams.SECTIONTYPERHS.getName())) {
                    assetTypeRhs = param.getValue();
                }
                if (param.getName().equals(ActionParams.XPATH.getName())) {
                    xpathLhs = param.getValue();
                }
                if (param.getName().equals(ActionParams.XPATHRHS.getName())) {
                    xpathRhs = param.getValue();
                }
            }
            // The left field is looked up when either section type or xpath is present. The right
            // field below needs a section type and is always looked up as FieldType.ASSET.
            if (!assetTypeLhs.isEmpty() || !xpathLhs.isEmpty()) {
                FieldLookupService.FieldInfo fieldLeft = getFieldLookupService().getDisplayName(fieldTypeLhs,
                        assetTypeLhs, xpathLhs);
                if (fieldLeft != null) {
                    // Each derived parameter carries the field's deleted flag.
                    uiAction.addParam(ActionParams.DATATYPELHS.getName(), getFieldDataTypeName(fieldLeft),
                            fieldLeft.isDeleted());
                    uiAction.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldLeft.getDisplayName(),
                            fieldLeft.isDeleted());
                    uiAction.addParam(ActionParams.COMPLEXTYPELHS.getName(), fieldLeft.getComplexType(),
                            fieldLeft.isDeleted());
                    uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMELHS.getName(), fieldLeft.getFullDisplayName(),
                            fieldLeft.isDeleted());
                }
            }
            if (!assetTypeRhs.isEmpty()) {
                FieldLookupService.FieldInfo fieldRight = getFieldLookupService().getDisplayName(FieldType.ASSET,
                        assetTypeRhs, xpathRhs);
                if (fieldRight != null) {
                    uiAction.addParam(ActionParams.DATATYPERHS.getName(), getFieldDataTypeName(fieldRight),
                            fieldRight.isDeleted());
                    uiAction.addParam(ActionParams.DISPLAYNAMERHS.getName(), fieldRight.getDisplayName(),
                            fieldRight.isDeleted());
                    uiAction.addParam(ActionParams.COMPLEXTYPERHS.getName(), fieldRight.getComplexType(),
                            fieldRight.isDeleted());
                    uiAction.addParam(ActionParams.EXTENDEDDISPLAYNAMERHS.getName(), fieldRight.getFullDisplayName(),
                            fieldRight.isDeleted());
                }
            }
        }
        return uiActions;
    }

    /**
     * gets the name from the FieldInfo object
     * 
     * @param fieldLeft
     * @return the name of the datatype or null
     */
    private String getFieldDataTypeName(FieldLookupService.FieldInfo fieldLeft) {
        // Returns null when there is no data type, and that null is passed on as the parameter
        // value.
        if (fieldLeft == null || fieldLeft.getDataType() == null) {
            return null;
        }
        return fieldLeft.getDataType().getDataTypeName();
    }

    /**
     * @param rs TreRuleSet object
     * @param isHistory if the site list is creatde for history(i.e flat hierarchy) or not
     * @return list of UISite objects
     */
    private List<UISite> getSites(TreRuleSet rs, boolean isHistory) {
        // Live rule sets show the current site tree. History rule sets rebuild it from the
        // revision snapshot.
        if (!isHistory) {
            return getSites(rs.getSites());
        }
        // in history we keep site snapshot in ruleset
        return getHistorySites(rs.getRevisionSites(), rs.getSites());
    }

    /**
     * converts db sites to UI sites
     * 
     * @param selectedSites selected sites from db
     * @return sites UI sites
     */
    private List<UISite> getSites(Collection<Site> selectedSites) {
        List<UISite> sites = new ArrayList<UISite>();
        if (CollectionUtils.isEmpty(selectedSites)) {
            return sites;
        }
        convertSites(sites, selectedSites);
        return sites;
    }

    /**
     * converts sites from revision snapshot
     * 
     * @param revisionSites sites taken from revision ruleset
     * @param selectedSites list of selected sites in ruleset
     * @return list of converted sites
     */
    private List<UISite> getHistorySites(Collection<RuleSetRevisionSite> revisionSites, Collection<Site> selectedSites) {
        List<UISite> result = new ArrayList<UISite>();
        if (revisionSites != null) {
            for (RuleSetRevisionSite revisionSite : revisionSites) {
                // look up the site in the db; a missing site is marked as deleted
                Site dbSite = getSiteService().getSiteById(revisionSite.getId());
                UISite uiSite;
                if (dbSite == null) {
                    uiSite = new UISite(revisionSite.getId(), revisionSite.getName(), true);
                } else {
                    uiSite = new UISite(dbSite.getId(), dbSite.getName());
                }
                // valueOf throws IllegalArgumentException if the stored site type is not a
                // SiteType constant name.
                uiSite.setSiteType(SiteType.valueOf(revisionSite.getSiteType()));
                uiSite.setSelected(true); // this site was taken from revision so
                // it means that was selected
                if (!CollectionUtils.isEmpty(revisionSite.getChildren())) {
                    // Children are built from the same selectedSites, so selection is checked at
                    // every level.
                    uiSite.setChildren(getHistorySites(revisionSite.getChildren(), selectedSites));
                    // does not have sense to take rewision site snapshot if field selected
                    // if the site was selected or not, we want only to know
                    // 1. if the site exit in db
                    // 2. if the site was selected
                    uiSite.setSelected(isSelected(uiSite.getId(), selectedSites));
                }
                result.add(uiSite);
            }
            return result;
        }
        return result;
    }

    /**
     * checks if the site was selected for created revision
     * 
     * @param id id of site
     * @param selectedSites selected sites in db
     * @return true if site was selected in revision
     */
    private boolean isSelected(int id, Collection<Site> selectedSites) {
        // A null or empty selection means no site counts as selected.
        if (CollectionUtils.isEmpty(selectedSites)) {
            return false;
        }
        for (Site site : selectedSites) {
            if (site.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * converts list of sites
     * 
     * @param uiSites list of sites in ui objects
     * @param sites list of sites in db
     */
    private void convertSites(List<UISite> uiSites, Collection<Site> sites) {
        // Logical sites recurse into their children. Other Site subtypes are skipped, and every
        // converted site gets true as the last argument.
        for (Site s : sites) {
            if (s instanceof DistributionSite) {
                DistributionSite ds = (DistributionSite) s;
                uiSites.add(new UISite(ds.getId(), ds.getName(), SiteType.DISTRIBUTION, ds.isActive(), true));
            } else if (s instanceof LogicalSite) {
                LogicalSite ls = (LogicalSite) s;
                UISite uiSite = new UISite(ls.getId(), ls.getName(), SiteType.LOGICAL, ls.isActive(), true);
                uiSites.add(uiSite);
                if (ls.getSiteChildren() != null) {
                    convertSites(uiSite.getChildren(), ls.getSiteChildren());
                }
            }
        }
    }

    public UiTitleFilterService getTitleFilterService() {
        if (titleFilterService == null) {
            titleFilterService = new UiTitleFilterService();
        }
        return titleFilterService;
    }

    public UiRulesSiteFetcherImpl getSiteService() {
        if (siteService == null) {
            siteService = new UiRulesSiteFetcherImpl();
        }
        return siteService;
    }

    private IMSOManager getMsoManager() {
        if (msoManager == null) {
            // The manager is injected only when first needed, and the reference is then reused.
            msoManager = InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
        }
        return msoManager;
    }

    private FieldLookupService getFieldLookupService() {
        if (fieldLookupService == null) {
            fieldLookupService = FieldLookupService.getInstance();
        }
        return fieldLookupService;
    }

}
