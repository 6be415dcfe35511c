/*
 * Converts a rule set from the UI model into Tre entities for a rule preview. The entry method
 * builds a new TreRuleSet with the fixed NORMALIZATION package and a single current timestamp. It
 * then fills sites through getSites, the title filter through the shared title filter service, and
 * the rules through createRules, createRule and convertRule. convertRule and convertAction update
 * existing target lists in place. Entries at matching positions are overwritten, missing ones
 * appended and surplus trailing ones dropped, so the entity follows the UI lists in order.
 */
package com.sysavio.cms.rules.ui.server.util;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class RulesServiceUtil {

	/**
	 * Shared by the title filter conversion and the standard rule condition conversion.
	 */
	private UiTitleFilterService titleFilterService = new UiTitleFilterService();
	
	public TreRuleSet convertUIRuleSetToTreRuleSetForRulePreview(UIRuleSet rs) throws NeptuneException {
		TreRuleSet result = new TreRuleSet();
		// Every preview rule set gets this package, whatever the UI rule set belongs to.
		result.setTpackage(new TrePackage("NORMALIZATION"));
		result.setRuleName(rs.getName());
		result.setEnabled(rs.isEnabled());
		result.setIsEmailNotify(rs.getIsEmailNotify());
		result.setRunOnGlobal(rs.isRunOnGlobal());
		result.setBatches(rs.getBatches());
		result.setJobLimit(rs.getJobLimit());
		result.setUiUpdate(true);
		
		// A null site set is replaced and an existing one cleared, so only the UI's sites remain.
		if(result.getSites() == null) {
			result.setSites(new HashSet<Site>());
		} else {
			result.getSites().clear();
		}
		result.getSites().addAll(getSites(rs.getSites()));
				
		// One Date serves both fields, so create and update times are equal.
		Date updateDate = new Date();
		result.setCreateDate(updateDate);
		result.setUpdateDate(updateDate);

		// Without a UI filter the entity's filter is left as is, and an existing filter object is
		// filled in place.
		if(rs.getTitleFilter() != null) {
			if(result.getFilter() == null) {
				result.setFilter(new TitleFilter());
			}
			titleFilterService.convertTitleFilter(result.getFilter(), rs.getTitleFilter());
		}
		// A null UI rule list leaves the entity's rules untouched.
		if(rs.getRules() != null) {
			createRules(rs, result);
		}
		return result;
	}

	/**
	 * Only LOGICAL and DISTRIBUTION sites are converted, each into an entity carrying just the id.
	 * Other types are skipped, so the result can be shorter than the input.
	 */
	public Collection<Site> getSites(List<UISite> uisites) {
		List<Site> sites = new ArrayList<Site>();
		for(UISite s : uisites) {
			if(s.getSiteType().equals(SiteType.LOGICAL)) {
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

	/**
	 * Rules are appended to any list the entity already holds, and a new list is created only when
	 * it is null.
	 */
	public void createRules(UIRuleSet rs, TreRuleSet result) {
		List<TreRule> rules = result.getRules();
		if(rules == null) {
			rules = new ArrayList<TreRule>();
		}
		
		for(UiRule r : rs.getRules()) {
			rules.add(createRule(r));
		}
		result.setRules(rules);
	}

	public TreRule createRule(UiRule r) {
		// The rule type selects both the entity class and the cast, so a UI rule whose type and
		// class disagree throws ClassCastException.
		if(r.getRuleType().equals(UiRuleType.STANDARD_RULE)) {
			UiStandardRule sr = (UiStandardRule)r;
			TreStandardRule trule = new TreStandardRule();
			convertRule(trule, sr);
			return trule;
		} else if(r.getRuleType().equals(UiRuleType.CUSTOM_RULE)) {
			UiCustomRule cr = (UiCustomRule)r;
			TreCustomRule trule = new TreCustomRule();
			convertRule(trule, cr);
			return trule;
		} else { 
			throw new RuntimeException("UNKNOWN RULE TYPE");
		}
	}

	/**
	 * Standard rules get their conditions rebuilt from the UI filter tree, passing in the existing
	 * conditions. Custom rules get their class name and parameters. Both then go through
	 * convertAction.
	 */
	public void convertRule(TreRule trule, UiRule uiRule) {
		if(trule instanceof TreStandardRule) {
			TreStandardRule tsRule = (TreStandardRule)trule;
			UiStandardRule uisRule = (UiStandardRule)uiRule;
			if(uisRule.getUiTitleFilterNode() != null) {
				tsRule.setConditions(titleFilterService.convertTree(tsRule.getConditions(), uisRule.getUiTitleFilterNode()));
			}
		} else if(trule instanceof TreCustomRule) {
			TreCustomRule tcr = (TreCustomRule)trule;
			UiCustomRule uicRule = (UiCustomRule)uiRule;
			tcr.setClassName(uicRule.getClassName());
			List<TreCustomRuleParameter> params = tcr.getParameters(); 
			List<UiCustomRuleParameter> uiParams = uicRule.getParameters();
			// Parameters are touched only when the entity already has a list or the UI supplies
			// some, so with neither the entity's list stays null.
			if(params != null || !uiParams.isEmpty()) {
				if(params == null) {
					params = new ArrayList<TreCustomRuleParameter>();
					tcr.setParameters(params);
				}
				// A size mismatch rebuilds the list: 2 existing and 3 UI parameters give a cleared
				// list with 3 new entries. Equal sizes overwrite key and value at each index and
				// keep the existing objects.
				if(params.size() != uiParams.size()) {
					params.clear();
					for(UiCustomRuleParameter param : uiParams) {
						String key = param.getKey();
						String value = param.getValue();
						params.add(new TreCustomRuleParameter(key, value));
					}
				} else {
					//size is same, so just update
					for(int i = 0; i<uiParams.size(); i++) {
						((TreCustomRuleParameter)(params.get(i))).setKey(uiParams.get(i).getKey());
						((TreCustomRuleParameter)(params.get(i))).setValue(uiParams.get(i).getValue()); 
					}
				}
			}
		}
		
		// Actions are converted for every rule type.
		convertAction(trule, uiRule);
		
	}

	/**
	 * Merges UI actions into the entity's action list by index and does the same for each action's
	 * parameters.
	 */
	private void convertAction(TreRule trule, UiRule uiRule) {
		
		List<TreAction> treActions = trule.getActions();
		if (treActions == null) {
			treActions = new ArrayList<TreAction>();
			trule.setActions(treActions);
		}
		
		List<UIAction> uiActions = uiRule.getActions();
		
		for (int i = 0; i < uiActions.size(); i++) {
			
			// Positions past the current end get a new TreAction, so with 1 existing and 3 UI
			// actions, two are appended.
			if (i >= treActions.size()) {
				treActions.add(new TreAction());
			}
			
			TreAction currAction = treActions.get(i);
			currAction.setMethod(uiActions.get(i).getAction());
			
			// Parameters
			List<TreActionParameterValue> treparams = currAction.getParams();
			if (treparams == null) {
				treparams = new ArrayList<TreActionParameterValue>();
				currAction.setParams(treparams);
			}
			
			List<UIActionParam> uiparams = uiActions.get(i).getAllParams();

			for (int j = 0; j < uiparams.size(); j++) {
				UIActionParam currUIParam = uiparams.get(j);
				String currUIParamValue = currUIParam.getValue();
				// Parameters past the end are appended, and earlier ones are overwritten in place.
				if (j >= treparams.size()) {
					treparams.add(new TreActionParameterValue(currUIParam.getName(), currUIParamValue));
				} else {
					treparams.get(j).setName(currUIParam.getName());
					treparams.get(j).setValue(currUIParamValue);
				}
			}
			
			// Remove extraneous params
			List<TreActionParameterValue> tailParamsToRemove = new ArrayList<TreActionParameterValue>();
			// Trailing entries are gathered first and removed afterwards, so the list is not
			// changed while it is indexed.
			for (int k = uiparams.size(); k < treparams.size(); k++) {
				tailParamsToRemove.add(treparams.get(k));
			}
			for (TreActionParameterValue param : tailParamsToRemove) {
				treparams.remove(param);
			}
			
		}
		
		// Remove extraneous actions
		List<TreAction> tailActionsToRemove = new ArrayList<TreAction>();
		// With 3 entity actions and 1 UI action, those at indexes 1 and 2 are collected for
		// removal.
		for (int i = uiActions.size(); i < treActions.size(); i++) {
			tailActionsToRemove.add(treActions.get(i));
		}
		for (TreAction t : tailActionsToRemove) {
			treActions.remove(t);
		}
	}
}
