/*
 * Prepares a rule set graph for reuse by changing it in place: the rule set, its title filter,
 * rules, actions, schedule rule, expression trees and predicates lose their identifiers and get
 * fresh create and update dates. Versions are reset to zero where they exist. cleanseRuleSet is
 * the entry point and hands each part to an overloaded cleanse method, and those methods recurse
 * through expression lists and complex predicates. Predicates on a content class name are also
 * rewritten to content class ids through the content class service.
 */
package com.sysavio.marvin.utils;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightField;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RulesSetCleanser {
	
	private static final Logger logger = Logger.getLogger(RulesSetCleanser.class.getName());
	
	/**
	 * Looked up once when the class loads and shared by every call; only the content class name
	 * lookup uses it.
	 */
	private static IContentClassService contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);


	/**
	 * The rule set, predicate and rule version constants all reset versions to 0.
	 */
	private static final Integer DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER = 0;
	
	private static final Integer DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER = 0;
	
	private static final Integer DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER = 0;
	
	/**
	 * Left-field names used by cleanseContentClassName: a predicate on CONTENT_CLASS_NAME is
	 * rewritten to one on CONTENT_CLASS_ID.
	 */
	public static final String CONTENT_CLASS_NAME = "contentClassName";
	
	public static final String CONTENT_CLASS_ID = "contentClassId";
	
	private RulesSetCleanser(){}
	
	/**
	 * Mutates the given rule set in place and returns the same reference; null passes through
	 * unchanged.
	 */
	public static TreRuleSet cleanseRuleSet(TreRuleSet ruleSet){
		
		logger.debug("Got ruleSet : "+ruleSet);
		
		if(ruleSet != null){

			ruleSet.setRuleSetId(null);
			
			ruleSet.setVersion(DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER);
			
			Date now = new Date();
			ruleSet.setCreateDate(now);
			ruleSet.setUpdateDate(now);

			//If it belongs to a tpackage, sever the association
			ruleSet.setTpackage(null);
			
			//
			// Cleanse Title Filter.
			//
			TitleFilter titleFilter = ruleSet.getFilter();
			cleanse(titleFilter);
			
			//
			// Cleanse Rules.
			//
			List<TreRule> treRules = ruleSet.getRules();
			// The returned list is discarded, but it holds the same rule objects, changed in
			// place, so the rule set's own list already carries the result.
			cleanse(treRules);

			
			//
			// Cleanse Schedule Info.
			//
			ScheduleRule scheduleRule = ruleSet.getScheduleRule();
			cleanse(scheduleRule);
			
		}
		
		return ruleSet;
		
	}

	/**
	 * Changes the filter in place; a filter without a criteria mode is given MASTER before its
	 * root expression is cleansed.
	 */
	public static TitleFilter cleanse(TitleFilter titleFilter) {
		
		logger.debug("Got titleFilter : "+titleFilter);
		
		if(titleFilter != null){
			
			titleFilter.setTitleFilterId(null);
			
			CriteriaMode criteriaMode = titleFilter.getCriteriaMode();
			if(criteriaMode == null){
				criteriaMode = CriteriaMode.MASTER;
				titleFilter.setCriteriaMode(criteriaMode);
			}
			
			ExpNode treExpNode = titleFilter.getRootNode();
			cleanse(treExpNode);
			
		}
		
		return titleFilter;
	}

	/**
	 * Always returns a new list, empty for null input, holding the same rule instances in their
	 * original order after each is cleansed.
	 */
	public static List<TreRule> cleanse(List<TreRule> rules) {
		
		logger.debug("Got rules : "+rules);
		
		List<TreRule> treRules = new ArrayList<>();

		if(rules != null){
			
			for(TreRule treRule : rules){
				addCleansedRule(treRules, treRule);
			}
			
		}
		
		return treRules;
	}

	/**
	 * A rule shares one timestamp with its actions and their parameter values, while expression
	 * nodes and predicates below it each create their own later Date. The actions list, and for
	 * custom rules the parameters list, must be non-null, or the loops throw NullPointerException.
	 */
	private static void addCleansedRule(List<TreRule> treRules, TreRule treRule) {
		
		treRule.setRuleId(null);
		treRule.setVersion(DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER);
		Date now = new Date();
		treRule.setCreateDate(now);
		treRule.setUpdateDate(now);
		
		// Standard and custom rules are checked with separate ifs; for standard rules the
		// condition tree is cleansed, and null conditions are skipped.
		if(treRule instanceof TreStandardRule){
			
			//
			// Cleanse Conditions.
			//
			TreStandardRule treStandardRule = (TreStandardRule) treRule;
			ExpNode treExpNodeConditions = treStandardRule.getConditions();
			if(treExpNodeConditions!= null){
				cleanse(treExpNodeConditions);
			}
		}
		// Custom rule parameters only lose their ids; no dates are set on them.
		if(treRule instanceof TreCustomRule){
			TreCustomRule treCustomRule = (TreCustomRule) treRule;
			List<TreCustomRuleParameter> treCustomRuleParameters = treCustomRule.getParameters();
			for(TreCustomRuleParameter treCustomRuleParameter : treCustomRuleParameters){
				logger.debug("Got treCustomRuleParameter : "+treCustomRuleParameter);
				treCustomRuleParameter.setParameterId(null);
			}
		}
		
		//
		// Cleanse Actions.
		//
		List<TreAction> treActions = treRule.getActions();
		for(TreAction treAction : treActions){
			
			logger.debug("Got treAction : "+treAction);
			
			treAction.setActionId(null);
			treAction.setCreateDate(now);
			treAction.setUpdateDate(now);
			
			List<TreActionParameterValue> treParams = treAction.getParams();
			for(TreActionParameterValue treParam : treParams){
				
				logger.debug("Got treParam : "+treParam);
				
				treParam.setValueId(null);
				treParam.setCreateDate(now);
				treParam.setUpdateDate(now);
				
			}
		}
		
		treRules.add(treRule);
		
	}

	/**
	 * Clears the ids of the schedule rule and its parameters; a null rule or a null parameter list
	 * is tolerated.
	 */
	public static ScheduleRule cleanse(ScheduleRule scheduleRule) {
		
		logger.debug("Got scheduleRule : "+scheduleRule);
		
		if(scheduleRule != null){
			scheduleRule.setId(null);
			
			List<ScheduleRuleParameter> params = scheduleRule.getParams();
			if(params != null){
				for(ScheduleRuleParameter scheduleRuleParameter : params){
					scheduleRuleParameter.setId(null);
				}
			}
			
		}
		
		return scheduleRule;
		
	}

	/**
	 * Recursive walk of the expression tree: every node type has its id and dates reset, but only
	 * lists and value nodes go deeper. Example: a list holding two value nodes clears three node
	 * ids and two predicate ids.
	 */
	public static ExpNode cleanse(ExpNode treExpNode) {
		
		logger.debug("Got treExpNode : "+treExpNode);
		
		if(treExpNode == null){
			return treExpNode;
		}
	
		//ExpList - has nodes
		//ExpValue - has predicate (which could be complex)
		treExpNode.setNodeId(null);
		Date now = new Date();
		treExpNode.setCreateDate(now);
		treExpNode.setUpdateDate(now);
		
		if(treExpNode instanceof ExpList){

			ExpList treExpList = (ExpList) treExpNode;

			List <ExpNode> treExpNodes = treExpList.getNodes();
			if(treExpNodes != null){
				for(ExpNode childTreExpNode : treExpNodes){
					cleanse(childTreExpNode);
				}
			}
			
		}
		else if(treExpNode instanceof ExpValue){
			ExpValue treExpValue = (ExpValue) treExpNode;
			Predicate trePredicate = treExpValue.getPredicate();
			logger.debug("Got trePredicate : "+trePredicate);
			cleanse(trePredicate);
		}
		
		return treExpNode;
	}

	/**
	 * Null is ignored. Right-value predicates also get the content class name rewrite, complex
	 * predicates recurse into every child (their children list must be non-null), and right-field
	 * predicates need only the common reset.
	 */
	public static void cleanse(Predicate trePredicate) {
		
		logger.debug("Got trePredicate : "+trePredicate);
		
		//PredicateRightValue - has left and right fields, and right value
		//PredicateRightField - has left, right fields but no values
		//PredicateComplex - recursive version of above
		if(trePredicate != null){
			
			trePredicate.setPredicateId(null);
			Date now = new Date();
			trePredicate.setCreateDate(now);
			trePredicate.setUpdateDate(now);
			trePredicate.setVersion(DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER);
			
			if(trePredicate instanceof PredicateRightValue){
				PredicateRightValue trePredicateRightValue = (PredicateRightValue) trePredicate;
				cleanseContentClassName(trePredicateRightValue);
				logger.debug("Got trePredicateRightValue : "+trePredicate);
			}
			else if(trePredicate instanceof PredicateComplex){
				PredicateComplex trePredicateComplex = (PredicateComplex) trePredicate;
				logger.debug("Got trePredicateComplex : "+trePredicateComplex);
				List <Predicate> childTrePredicates = trePredicateComplex.getChildren();
				for(Predicate childTrePredicate : childTrePredicates){
					cleanse(childTrePredicate);
				}
			}
			else if(trePredicate instanceof PredicateRightField){
				PredicateRightField trePredicateRightField = (PredicateRightField) trePredicate;
				logger.debug("Got trePredicateRightField : "+trePredicateRightField);
			}
			
		}
		
	}

	/**
	 * Acts only when the value list is non-null and the left field is contentClassName. For values
	 * ["News", "42"], "42" is kept, and "News" becomes its id as a string (for example "7") if the
	 * lookup finds one, or stays "News" if the lookup returns null. The left field then becomes
	 * contentClassId. A lookup exception is logged and rethrown as IllegalArgumentException, which
	 * stops the whole cleanse partway through.
	 */
	private static void cleanseContentClassName(
			PredicateRightValue trePredicate) {
		
		if(trePredicate.getValue() != null){
			
			//If contentClassName is set, convert to contentClassId.
			if(CONTENT_CLASS_NAME.equals(trePredicate.getFieldLeft())){
				
				List<String> contentIdList = new ArrayList<String>();
				for(String value: trePredicate.getValue()){
					// isNumeric accepts only digits, so values such as "-5" or "4.2" also go to
					// the name lookup.
					if(!StringUtils.isNumeric(value)){
						try {
							Long contentClassId = contentClassService.getContentClassIdByName(value);
							if(contentClassId != null){
								contentIdList.add(String.valueOf(contentClassId));
							}
							else{
								contentIdList.add(value);
							}
						} catch (ContentClassPersistenceException ex) {
							logger.error("Exception while trying to get content class id by name " + value, ex);
							throw new IllegalArgumentException("Failed to get contentclass by name " + value, ex);
						}
					}
					else{
						contentIdList.add(value);
					}
				}
				// An empty value list stays as it is. The field is renamed
				// either way.
				if(!contentIdList.isEmpty()){
					trePredicate.setValue(contentIdList);
				}
				trePredicate.setFieldLeft(CONTENT_CLASS_ID);
			}
		}
	}

}
