package com.sysavio.cms.services;

import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.titlefilter.FieldType;
import com.sysavio.cms.titlefilter.TreExpList;
import com.sysavio.cms.titlefilter.TreExpNode;
import com.sysavio.cms.titlefilter.TreExpValue;
import com.sysavio.cms.titlefilter.TrePredicate;
import com.sysavio.cms.titlefilter.TrePredicateComplex;
import com.sysavio.cms.titlefilter.TrePredicateRightField;
import com.sysavio.cms.titlefilter.TrePredicateRightValue;
import com.sysavio.cms.titlefilter.TreTitleFilter;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RulesServiceUtils {

	private static final Logger logger = Logger.getLogger (RulesServiceUtils.class.getName());
	/**
	 * Imported rule sets, rules and predicates restart at version 0, and imported rule sets start
	 * disabled.
	 */
	private static final Integer DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER = 0;
	private static final boolean DEFAULT_IMPORTED_RULESET_INITIAL_ENABLED_STATUS = false;
	private static final Integer DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER = 0;
	private static final Integer DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER = 0;

	/**
	 * Walks the whole rule-set graph (events, filter tree, rules, actions, parameters and sites),
	 * reading each element and logging it at debug level. Nothing is changed. The iteration runs
	 * whether or not debug logging is on. Events, rules and sites must be non-null; a null filter
	 * is skipped.
	 */
	public static void initializeRuleSet (
			TreRuleSet treRuleSet) {

		logger.debug ("Got treRuleSet : " + treRuleSet);

		TrePackage trePackage = treRuleSet.getTpackage();
		logger.debug ("Got trePackage : " + trePackage);

		Set<TreEvent> treEvents = treRuleSet.getEvents();

		Iterator<TreEvent> iter = treEvents.iterator();
		TreEvent treEvent = null;

		while (iter.hasNext()) {

			treEvent = iter.next();
			logger.debug ("Got treEvent : " + treEvent);
		}

		TreTitleFilter treTitleFilter = treRuleSet.getFilter();
		initialize (treTitleFilter);

		List<TreRule> treRules = treRuleSet.getRules();
		initialize (treRules);

		Set<Site> sites = treRuleSet.getSites();
		Iterator<Site> iterSites = sites.iterator();
		Site site = null;

		while (iterSites.hasNext()) {

			site = iterSites.next();
			logger.debug ("Got site : " + site);
		}

		return;
	}

	public static void initialize (
			TreTitleFilter titleFilter) {

		logger.debug ("Got titleFilter : " + titleFilter);

		if (titleFilter != null) {

			TreExpNode treExpNode = titleFilter.getRootNode();

			initialize (treExpNode);
		}

		return;
	}

	/**
	 * Reads each rule's conditions, custom parameters, actions and action parameter values. The
	 * rules list, actions, params and custom-parameter lists must be non-null; only conditions are
	 * null-checked.
	 */
	public static void initialize (
			List<TreRule> rules) {

		logger.debug ("Got rules : " + rules);

		List<TreRule> treRules = new ArrayList<TreRule>();
		Iterator<TreRule> iter = rules.iterator();
		TreRule treRule = null;
		List<TreAction> treActions = null;
		TreAction treAction = null;
		List<TreActionParameterValue> treParams = null;
		TreActionParameterValue treParam = null;

		while (iter.hasNext()) {

			treRule = iter.next();

			logger.debug ("Got treRule : " + treRule);

			// There's more to do if we have one of these kinds of rules (TreStandardRule or TreCustomRule) ....
			// We'll deal with them per their rule-type ....
			if (treRule instanceof TreStandardRule) {

				TreStandardRule treStandardRule = (TreStandardRule)treRule;
				TreExpNode treExpNodeConditions = treStandardRule.getConditions();

				if (treExpNodeConditions != null) {

					initialize (treExpNodeConditions);
				}
			}

			// Custom rules have "parameters" and have to be processed like this ...
			if (treRule instanceof TreCustomRule) {

				TreCustomRule treCustomRule = (TreCustomRule)treRule;
				List<TreCustomRuleParameter> treCustomRuleParameters = treCustomRule.getParameters();

				Iterator<TreCustomRuleParameter> iterCustomRuleParameters = treCustomRuleParameters.iterator();
				TreCustomRuleParameter treCustomRuleParameter = null;

				while (iterCustomRuleParameters.hasNext()) {

					treCustomRuleParameter = iterCustomRuleParameters.next();
					logger.debug ("Got treCustomRuleParameter : " + treCustomRuleParameter);
				}
			}

			treActions = treRule.getActions();
			logger.debug ("Got treActions : " + treActions);

			Iterator<TreAction> iterActions = treActions.iterator();

			while (iterActions.hasNext()) {

				treAction = iterActions.next();
				logger.debug ("Got treAction : " + treAction);

				treParams = treAction.getParams();
				Iterator<TreActionParameterValue> iterParams = treParams.iterator();

				while (iterParams.hasNext()) {

					treParam = iterParams.next();
					logger.debug ("Got treParam : " + treParam);

					// getValueAsObject is called for every parameter even though its result is
					// only logged.
					Object valueObject = treParam.getValueAsObject();
					logger.debug ("Got valueObject : " + valueObject);
				}
			}

			treRules.add (treRule);
		}
	}

	/**
	 * Recurses into TreExpList children and into a TreExpValue's predicate. Other node kinds and a
	 * null child list end the walk.
	 */
	public static void initialize (
			TreExpNode treExpNode) {

		logger.debug ("Got treExpNode : " + treExpNode);

		if (treExpNode != null) {

			if (treExpNode instanceof TreExpList) {

				TreExpList treExpList = (TreExpList)treExpNode;

				List<TreExpNode> treExpNodes = treExpList.getNodes();

				if (treExpNodes != null) {

					Iterator<TreExpNode> iter = treExpNodes.iterator();
					TreExpNode childTreExpNode = null;

					while (iter.hasNext()) {

						childTreExpNode = iter.next();

						initialize (childTreExpNode);
					}
				}
			}

			else if (treExpNode instanceof TreExpValue) {

				TrePredicate trePredicate = ((TreExpValue)treExpNode).getPredicate();
				logger.debug ("Got trePredicate : " + trePredicate);

				initialize (trePredicate);
			}
		}
	}

	/**
	 * A null value collection on a right-value predicate is skipped. A complex predicate's
	 * children must be non-null.
	 */
	public static void initialize (
			TrePredicate trePredicate) {

		logger.debug ("Got trePredicate : " + trePredicate);

		if (trePredicate != null) {

			FieldType fieldTypeLhs = trePredicate.getFieldTypeLhs();
			logger.debug ("Got trePredicate.fieldTypeLhs : " + fieldTypeLhs);

			if (trePredicate instanceof TrePredicateRightValue) {

				TrePredicateRightValue trePredicateRightValue = (TrePredicateRightValue)trePredicate;

				logger.debug ("Got trePredicateRightValue : " + trePredicateRightValue);

				if (trePredicateRightValue.getValue() != null) {

					Iterator<String> iterStrings = trePredicateRightValue.getValue().iterator();

					while (iterStrings.hasNext()) {

						String value = iterStrings.next();

						logger.debug ("Got trePredicateRightValue.value.value : " + value);
					}
				}
			}

			else if (trePredicate instanceof TrePredicateComplex) {

				TrePredicateComplex trePredicateComplex = (TrePredicateComplex)trePredicate;

				logger.debug ("Got trePredicateComplex : " + trePredicateComplex);

				Iterator<TrePredicate> iterChildTrePredicates = trePredicateComplex.getChildren().iterator();

				while (iterChildTrePredicates.hasNext()) {

					initialize (iterChildTrePredicates.next());
				}
			}

			else if (trePredicate instanceof TrePredicateRightField) {

				TrePredicateRightField trePredicateRightField = (TrePredicateRightField)trePredicate;

				logger.debug ("Got trePredicateRightField : " + trePredicateRightField);

				FieldType fieldTypeRhs = trePredicateRightField.getFieldTypeRhs();
				logger.debug ("Got trePredicateRightField.fieldTypeRhs : " + fieldTypeRhs);
			}
		}
	}

	/**
	 * Prepares an imported rule set to be stored as new records. It nulls IDs throughout, resets
	 * versions to 0, stamps create and update dates, and disables the set. The object is changed
	 * in place and returned; null in gives null out. The events set and the rules list must be
	 * non-null.
	 */
	public static TreRuleSet cleanseRuleSet (
			TreRuleSet ruleSet) {

		logger.debug ("Got ruleSet : " + ruleSet);

		if (ruleSet != null) {

			// Set ruleset DB generated ID to null so it will be generated again ....
			ruleSet.setRuleSetId (null);

			// We will leave initial/default ruleset version set to 0 for imported rule-set ...
			ruleSet.setVersion (DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER);

			// Set default creation and update date for restored ruleset ....
			Date now = new Date();
			ruleSet.setCreateDate (now);
			ruleSet.setUpdateDate (now);

			// We will leave initial/default ruleset enabled status at false for imported rule-set ....
			ruleSet.setEnabled (DEFAULT_IMPORTED_RULESET_INITIAL_ENABLED_STATUS);

			// Set ruleset level "package" to null ....
			ruleSet.setTpackage (null);

			// Clear the descriptions of the events ....
			Set<TreEvent> treEvents = ruleSet.getEvents();
			// Events keep their IDs; only the description is cleared.
			Iterator<TreEvent> iter = treEvents.iterator();
			TreEvent treEvent = null;

			while (iter.hasNext()) {

				treEvent = iter.next();

				logger.debug ("Got treEvent : " + treEvent);

				treEvent.setDescription (null);
			}

			// Cleanse TreTitleFilter, which is done as a "taxonomy" tree of TreExpNode objects ....
			TreTitleFilter titleFilter = ruleSet.getFilter();
			cleanse (titleFilter);

			// Cleanse TreRule list, each of which can have many TreAction ....
			List<TreRule> treRules = ruleSet.getRules();
			// The result is ignored because the rules are changed in place; the list object held
			// by ruleSet stays the same.
			cleanse (treRules);
		}

		return ruleSet;
	}

	public static TreTitleFilter cleanse (
			TreTitleFilter titleFilter) {

		logger.debug ("Got titleFilter : " + titleFilter);

		if (titleFilter != null) {

			// Set identifier to null on imported class(es) so it will be generated again ....
			titleFilter.setTitleFilterId (null);

			TreExpNode treExpNode = titleFilter.getRootNode();

			cleanse (treExpNode);
		}

		return titleFilter;
	}

	/**
	 * Returns a new list holding the same rule objects in the same order. The input list itself is
	 * unchanged, but each rule in it is modified. One timestamp per rule is shared by the rule,
	 * its actions and their parameters, so those dates match exactly. Condition nodes and
	 * predicates take their own, slightly later, dates. The input list, custom-rule parameters,
	 * actions and params must be non-null; only standard-rule conditions may be null.
	 */
	public static List<TreRule> cleanse (
			List<TreRule> rules) {

		logger.debug ("Got rules : " + rules);

		List<TreRule> treRules = new ArrayList<TreRule>();
		Iterator<TreRule> iter = rules.iterator();
		TreRule treRule = null;
		List<TreAction> treActions = null;
		TreAction treAction = null;
		List<TreActionParameterValue> treParams = null;
		TreActionParameterValue treParam = null;

		while (iter.hasNext()) {

			treRule = iter.next();

			// Set rule ID to null so it will be generated again ....
			treRule.setRuleId (null);

			// We will leave default rule version set to 0 for imported rules ...
			treRule.setVersion (DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER);

			// Set default creation and update date for restored rule ....
			Date now = new Date();
			treRule.setCreateDate (now);
			treRule.setUpdateDate (now);

			// There's more to do if we have one of these kinds of rules (TreStandardRule or TreCustomRule) ....
			// We'll deal with them per their rule-type ....
			if (treRule instanceof TreStandardRule) {

				TreStandardRule treStandardRule = (TreStandardRule)treRule;
				TreExpNode treExpNodeConditions = treStandardRule.getConditions();

				if (treExpNodeConditions != null) {

					cleanse (treExpNodeConditions);
				}
			}

			// Custom rules have "parameters" and have to be processed like this ...
			if (treRule instanceof TreCustomRule) {

				TreCustomRule treCustomRule = (TreCustomRule)treRule;
				List<TreCustomRuleParameter> treCustomRuleParameters = treCustomRule.getParameters();

				Iterator<TreCustomRuleParameter> iterCustomRuleParameters = treCustomRuleParameters.iterator();
				TreCustomRuleParameter treCustomRuleParameter = null;

				while (iterCustomRuleParameters.hasNext()) {

					treCustomRuleParameter = iterCustomRuleParameters.next();
					logger.debug ("Got treCustomRuleParameter : " + treCustomRuleParameter);

					// Set parameter ID to null so it will be generated again ....
					treCustomRuleParameter.setParameterId (null);
				}
			}

			treActions = treRule.getActions();

			Iterator<TreAction> iterActions = treActions.iterator();

			while (iterActions.hasNext()) {

				treAction = iterActions.next();
				logger.debug ("Got treAction : " + treAction);

				// Set identifier to null on imported classes so it will be generated again ....
				treAction.setActionId (null);

				// Set default creation and update date for restored actions ....
				treAction.setCreateDate (now);
				treAction.setUpdateDate (now);

				treParams = treAction.getParams();
				Iterator<TreActionParameterValue> iterParams = treParams.iterator();

				while (iterParams.hasNext()) {

					treParam = iterParams.next();
					logger.debug ("Got treParam : " + treParam);

					// Set identifier to null on imported class(es) so it will be generated again ....
					treParam.setValueId (null);

					// Set default creation and update date for restored parameters ....
					treParam.setCreateDate (now);
					treParam.setUpdateDate (now);
				}
			}

			treRules.add (treRule);
		}

		return treRules;
	}

	/**
	 * Resets the subtree rooted at this node and returns the same node. Only TreExpList children
	 * and a TreExpValue's predicate are followed; a null node list ends the descent there. Each
	 * node gets its own new Date.
	 */
	public static TreExpNode cleanse (
			TreExpNode treExpNode) {

		logger.debug ("Got treExpNode : " + treExpNode);

		if (treExpNode != null) {

			// Set identifier to null on imported class(es) so it will be generated again ....
			treExpNode.setNodeId(null);

			// Set default creation and update date for restored expression tree nodes ....
			Date now = new Date();
			treExpNode.setCreateDate (now);
			treExpNode.setUpdateDate (now);

			if (treExpNode instanceof TreExpList) {

				TreExpList treExpList = (TreExpList)treExpNode;

				List<TreExpNode> treExpNodes = treExpList.getNodes();

				if (treExpNodes != null) {

					Iterator<TreExpNode> iter = treExpNodes.iterator();
					TreExpNode childTreExpNode = null;

					while (iter.hasNext()) {

						childTreExpNode = iter.next();

						cleanse (childTreExpNode);
					}
				}
			}

			else if (treExpNode instanceof TreExpValue) {

				TrePredicate trePredicate = ((TreExpValue)treExpNode).getPredicate();
				logger.debug ("Got trePredicate : " + trePredicate);

				cleanse (trePredicate);
			}
		}

		return treExpNode;
	}

	/**
	 * Only TrePredicateComplex recurses, and its children collection must be non-null. The
	 * right-value and right-field branches change nothing beyond the common fields set above.
	 */
	public static void cleanse (
			TrePredicate trePredicate) {

		logger.debug ("Got trePredicate : " + trePredicate);

		if (trePredicate != null) {

			// Set identifier to null on imported class(es) so it will be generated again ....
			trePredicate.setPredicateId(null);

			// Set default creation and update date for restored predicates ....
			Date now = new Date();
			trePredicate.setCreateDate (now);
			trePredicate.setUpdateDate (now);

			// Set predicate version to default value for imported rule-sets ....
			trePredicate.setVersion (DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER);

			if (trePredicate instanceof TrePredicateRightValue) {

				TrePredicateRightValue trePredicateRightValue = (TrePredicateRightValue)trePredicate;

				logger.debug ("Got trePredicateRightValue : " + trePredicateRightValue);
			}

			else if (trePredicate instanceof TrePredicateComplex) {

				TrePredicateComplex trePredicateComplex = (TrePredicateComplex)trePredicate;

				logger.debug ("Got trePredicateComplex : " + trePredicateComplex);

				Iterator<TrePredicate> iterChildTrePredicates = trePredicateComplex.getChildren().iterator();

				while (iterChildTrePredicates.hasNext()) {

					cleanse (iterChildTrePredicates.next());
				}
			}

			else if (trePredicate instanceof TrePredicateRightField) {

				TrePredicateRightField trePredicateRightField = (TrePredicateRightField)trePredicate;

				logger.debug ("Got trePredicateRightField : " + trePredicateRightField);
			}
		}
	}

	/**
	 * Copies the importable content of copyFromRuleSet into the existing copyToRuleSet and returns
	 * copyToRuleSet. The source is changed as well: its filter and rules are cleansed in place and
	 * then shared with the target, not cloned. Both arguments must be non-null and distinct
	 * objects. If the same object is passed twice, each clear() below empties the very collection
	 * that addAll then reads, so events, rules and sites end up empty.
	 */
	public static TreRuleSet copyRuleSetDetails (
			TreRuleSet copyToRuleSet,
			TreRuleSet copyFromRuleSet) {

		logger.debug ("Got copyToRuleSet : " + copyToRuleSet + ", copyFromRuleSet = " + copyFromRuleSet);

		// Set "writable" identifiers
		copyToRuleSet.setRuleName (copyFromRuleSet.getRuleName());
		copyToRuleSet.setUuid (copyFromRuleSet.getUuid());
		// Unlike cleanseRuleSet, the version comes from the source here rather than being reset to
		// 0.
		copyToRuleSet.setVersion (copyFromRuleSet.getVersion());

		Date now = new Date();

		// Do not change/set "create date" of the existing record ....
		// Set "update date" on the record object
		copyToRuleSet.setUpdateDate (now);

		// Copied content always starts disabled, whatever the source's enabled flag is.
		copyToRuleSet.setEnabled (DEFAULT_IMPORTED_RULESET_INITIAL_ENABLED_STATUS);

		// Set "writable" rule-set properties
		copyToRuleSet.setRunOnGlobal (copyFromRuleSet.isRunOnGlobal());

		// Handle rule-set "events" collection
		Set<TreEvent> copyToTreEvents = copyToRuleSet.getEvents();
		Set<TreEvent> copyFromTreEvents = copyFromRuleSet.getEvents();

		Iterator<TreEvent> iter = copyFromTreEvents.iterator();
		TreEvent copyFromTreEvent = null;

		while (iter.hasNext()) {

			copyFromTreEvent = iter.next();
			logger.debug ("Got copyFromTreEvent : " + copyFromTreEvent);
		}

		// Update rule-set-owned collection with the source collection ....
		copyToTreEvents.clear();
		// The target keeps its own set instance and only its elements are replaced. The event
		// objects are shared with the source and are not cleansed.
		copyToTreEvents.addAll (copyFromTreEvents);

		// First, deal with rule-set "titleFilter" components, which is done as a "taxonomy" tree of TreExpNode objects ....
		// TODO: Do we need to *explicitly* delete the existing tree before creating the new one in the cloned rule-set? Or is it done "magically" for us?
		TreTitleFilter copyFromTitleFilter = copyFromRuleSet.getFilter();
		// The target takes over the source's filter instance after its IDs are nulled. A null
		// source filter stays null and replaces the target's filter.
		copyFromTitleFilter = cleanse (copyFromTitleFilter);
		copyToRuleSet.setFilter (copyFromTitleFilter);

		// Handle rule-set "rules" collection, which is a list each of which can have many TreAction
		// TODO: Do we need to *explicitly* delete the existing rules before creating the new one in the cloned rule-set? Or is it done "magically" for us?
		List<TreRule> copyToTreRules = copyToRuleSet.getRules();
		List<TreRule> copyFromTreRules = copyFromRuleSet.getRules();

		// ========== NOW, WE CLEANSE THE "DESIRABLE TO COPY" RULES ............................................................

		cleanse (copyFromTreRules);

		// ========== AND WE "DEFENSIVELY COPY" THOSE CLEANSED RULES TO THE RULES COLLECTION OWNED BY THE TARGET DESTINATION OBJECT

		// Update rule-set-owned collection with cleansed collection ....
		copyToTreRules.clear();
		// cleanse(copyFromTreRules) above works in place and its returned list is ignored, so
		// these are the same rule objects, already holding null IDs and fresh dates.
		copyToTreRules.addAll (copyFromTreRules);

		// Handle rule-set "Sites" collection ....
		copyToRuleSet.getSites().clear();
		// Sites are shared as they are; unlike the rules and the filter, they get no ID reset.
		copyToRuleSet.getSites().addAll (copyFromRuleSet.getSites());

		return copyToRuleSet;
	}
}
