/*
 * Builds a PostgreSQL full-text search document for a rule set, expressed as SQL, plus an UPDATE
 * statement that stores it together with a document version. build gathers four keyword groups:
 * identifiers, priorities, validation levels and the update date; field paths from filters,
 * conditions and actions; localized labels for flags and events; and names and values the user
 * entered, several of them resolved through service lookups. Each group becomes one or more
 * to_tsvector(configuration, text) calls joined with the || operator. The text-search
 * configurations and their locales come from a comma-separated language setting that is read once
 * and cached in fields, so one instance keeps that state across calls.
 */
package com.sysavio.marvin.services;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightField;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.ericsson.service.ICMLicenseManager;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.marvin.exception.BuildRuleTextSearchDocumentException;
import com.sysavio.marvin.services.customrules.CustomRuleProvider;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * Service handles, the language map, the default configuration and the validation map start empty
 * and are filled on first use, then reused by every later build on the same instance.
 */
public class RuleSearchTextBuilder {
	
	private static final Logger logger = Logger.getLogger(RuleSearchTextBuilder.class);
	
	private static final String KEYWORD_DELIMITER = " ";
	
	/**
	 * In PostgreSQL, || concatenates two tsvector values, so joining to_tsvector calls with it
	 * yields one combined document.
	 */
	private static final String TS_DELIMITER = "||";
		
	/**
	 * Separator combineXpath places between a section type and a field path that does not already
	 * start with it.
	 */
	private static final String XPATH_DELIMITER = "/";
	
	private static final String NEPTUNE_GROUP = "com.ericsson.cms.rules";
	
	/**
	 * The setting holds comma-separated language:configuration pairs; the pair whose language is
	 * "default" names the configuration used for language-neutral keywords.
	 */
	private static final String NEPTUNE_SETTING = "languageConfiguration";
	
	private static final String LANGUAGE_DELIMITER = ",";
	
	private static final String CONFIGURATION_DELIMITER = ":";
	
	private static final String DEFAULT_LANGUAGE = "default";
	
	private static final String IS_EMAIL_NOTIFY = "ruleset.isEmailNotify";
	
	private static final String RUN_ON_MASTER = "ruleset.runOnGlobal";
	
	private static final String TEMPLATE_NAME_PARAM = "templateName";
	
	private static final String LICENSE_ID_PARAM = "licenseId";
	
	private static final String PRIORITY_PARAM = "priority";
	
	private static final String MESSAGE_PARAM = "message";
	
	private static final String VALUE_PARAM = "value";
	
	private static final String VALUE2_PARAM = "value2";
	
	private static final String CONTENT_CLASS = "contentClassId";
	
	private static final String RULE_SET_FULL_TEXT_SEARCH_COLUMN = "tsv_ruleset";
	
	private static final String TABLE_RULE_SET = "tre_ruleset";
	
	private static final String RULE_SET_ID_COLUMN = "rulesetid";
	
	private static final String TS_DOC_VERSION_COLUMN = "ts_doc_version";
	
	/**
	 * Configuration used when the language setting has no "default" pair.
	 */
	private static final String SIMPLE_CONFIGURATION = "simple";
	
	private static final String RULE_I18N_PREFIX = "ruleset.";
	
	private static final String SCHEDULE_EVENT = "ruleset.SCHEDULE";
	
	private static final String VALIDATION_INFO_PARAM = "INFO";
	
	private static final String VALIDATION_ERROR_PARAM = "FAIL";
	
	private static final String VALIDATION_WARNING_PARAM = "WARN";
	
	private ICMLicenseManager cmLicenseManager;
	private IContentClassService contentClassService;
	private ISiteManager siteManager;
	private IMSOManager msoManager;
	private IConfigurationService configurationService;
	
	/**
	 * Text-search configuration name mapped to its locale, with the "default" pair left out;
	 * filled once by getCofigurationLanguageMap.
	 */
	private Map<String, Locale> configurationLanguangeMap;
	private String defaultConfiguration;
	/**
	 * Full action method signatures mapped to the INFO, FAIL and WARN keywords; filled by
	 * getValidationMethodMap.
	 */
	private Map<String, String> validationMethodMap;
	
	/**
	 * Resolves the ruleset.* message keys into each configured locale for the hard-coded labels.
	 */
	private LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("rule");
	
	/**
	 * Returns a SQL expression, not plain text; the caller embeds it directly in a statement such
	 * as the one buildUpdateFullTextSearchColumnSql builds.
	 */
	public String build(TreRuleSet ruleSet) {
		try {
			String basicInfo = handleRuleSetBasicInfo(ruleSet);
			String xpathField = handleXpathField(ruleSet);
			String hardCodeValues = handleHardCodeValues(ruleSet);
			String userInputValues = handleUserInputValues(ruleSet);
			// combineTextSearch drops empty parts, so a rule set without filters or actions still
			// produces a valid expression with no dangling || operator.
			return combineTextSearch(Arrays.asList(basicInfo, xpathField, hardCodeValues, userInputValues));
		}catch(Exception ex) {
			throw new BuildRuleTextSearchDocumentException(ex);
		}
	}
	
	/**
	 * For rule set 42 and version 3 this yields "update tre_ruleset set tsv_ruleset=<expression>
	 * ,ts_doc_version=3 where rulesetid=42"; the expression is inserted unquoted because it is
	 * already SQL.
	 */
	public String buildUpdateFullTextSearchColumnSql(TreRuleSet ruleSet, Integer latestVersion) {
		return String.format("update %s set %s=%s ,%s=%d where %s=%d", TABLE_RULE_SET, 
				RULE_SET_FULL_TEXT_SEARCH_COLUMN, build(ruleSet), TS_DOC_VERSION_COLUMN,
				latestVersion, RULE_SET_ID_COLUMN, ruleSet.getRuleSetId());
	}
	
	/**
	 * Language-neutral keywords, all indexed under the default configuration.
	 */
	private String handleRuleSetBasicInfo(TreRuleSet ruleSet) {
		List<String> result = new ArrayList<>();
		// The id and UUID are always added, so this part is never empty and the whole document
		// always has at least one to_tsvector call.
		result.add(String.valueOf(ruleSet.getRuleSetId()));
		result.add(ruleSet.getUuid().toString());
		List<TreRule> rules = ruleSet.getRules();
		if(!CollectionUtils.isEmpty(rules)) {
			for(TreRule rule : rules) {
				result.addAll(handleRuleBasicInfo(rule));
				result.addAll(handleRuleActionMethod(rule));
			}
		}
		if(ruleSet.getUpdateDate() != null) {
			// Only the day is indexed, in the fixed yyyy-MM-dd form, so searches match on the date
			// regardless of time.
			result.add(GlobalDateFormatUtil.formatDate(ruleSet.getUpdateDate(), "yyyy-MM-dd"));
		}
		return toTextSearch(result);
	}
	
	/**
	 * Collects the priority parameter of each action; actions without one add nothing.
	 */
	private List<String> handleRuleBasicInfo(TreRule rule) {
		List<String> basicInfos = new ArrayList<>();
		if(!CollectionUtils.isEmpty(rule.getActions())){
			for(TreAction action : rule.getActions()) {
				List<TreActionParameterValue> parameterValues = action.getParams();
				String priority = getParameterValue(parameterValues, PRIORITY_PARAM);
				if(StringUtils.isNotEmpty(priority)) {
					basicInfos.add(priority);
				}
			}
		}
		return basicInfos;
	}
	
	/**
	 * Left-hand and right-hand field paths from the title filter, followed by those from rule
	 * conditions and action parameters.
	 */
	private String handleXpathField(TreRuleSet ruleSet) {
		TitleFilter filter = ruleSet.getFilter();
		List<String> filterField = new ArrayList<>();
		if(filter != null) {
			handleExpNode(filter.getRootNode(), filterField);
		}
		List<String> actions = handleXpathActionField(ruleSet);
		// ListUtils.union here appends the second list to the first and keeps duplicates.
		return toTextSearch(ListUtils.union(filterField, actions));
	}
	
	/**
	 * Builds one to_tsvector call per configured language, holding the localized labels of the
	 * email flag, the run-on-global flag, each event and the schedule, so a user can search in any
	 * configured language.
	 */
	private String handleHardCodeValues(TreRuleSet ruleSet) {
		List<String> lanLists = new ArrayList<>();
		for(Map.Entry<String, Locale> lanEntry : getCofigurationLanguageMap().entrySet()) {
			List<String> lanList = new ArrayList<>();
			Locale locale = lanEntry.getValue();
			String configuration = lanEntry.getKey();
			if(ruleSet.getIsEmailNotify()) {
				lanList.add(messageUtil.getMessageValue(IS_EMAIL_NOTIFY, locale));
			}
			if(ruleSet.isRunOnGlobal()) {
				lanList.add(messageUtil.getMessageValue(RUN_ON_MASTER, locale));
			}
			for(TreEvent event : ruleSet.getEvents()){
				// Each event's message key is the "ruleset." prefix followed by the enum constant
				// name.
				lanList.add(messageUtil.getMessageValue(RULE_I18N_PREFIX + event.name(), locale));
			}
			if(ruleSet.getScheduleRule() != null) {
				lanList.add(messageUtil.getMessageValue(SCHEDULE_EVENT, locale));
			}
			// A rule set with no flags, events or schedule gives an empty list here; toTextSearch
			// then returns "", which combineTextSearch removes.
			lanLists.add(toTextSearch(configuration, lanList));
		}
		return combineTextSearch(lanLists);
	}
	
	/**
	 * User-entered text (rule name, site and MSO names, filter and condition values, action
	 * parameters, custom rule names and values) is indexed once per configured language, so each
	 * configuration applies its own parsing to the same words.
	 */
	private String handleUserInputValues(TreRuleSet ruleSet) {
		List<String> inputList = new ArrayList<>();
		inputList.add(ruleSet.getRuleName());
		inputList.addAll(handleSiteName(ruleSet));
		inputList.addAll(handleMsoRuleSet(ruleSet));
		inputList.addAll(handleTitleFilterValues(ruleSet));
		List<TreRule> rules = ruleSet.getRules();
		if(!CollectionUtils.isEmpty(rules)) {
			inputList.addAll(handleStandardRuleParameter(rules));
			inputList.addAll(handleConditionValues(rules));
			inputList.addAll(handleCustomRule(rules));
		}
		Set<String> confs = getCofigurationLanguageMap().keySet();
		List<String> configurationTextList = new ArrayList<>();
		for(String conf : confs) {
			String inputValues = toTextSearch(conf, inputList);
			configurationTextList.add(inputValues);
		}
		// Each element is non-empty because the rule name is always in inputList; the result is
		// empty only when no non-default language is configured, and build then drops it.
		return StringUtils.join(configurationTextList, TS_DELIMITER);
	}
	
	/**
	 * Takes the template name, license, message, value and value2 parameters of every action; a
	 * license id is replaced by the license name.
	 */
	private List<String> handleStandardRuleParameter(List<TreRule> rules) {
		List<String> result = new ArrayList<>();
		for(TreRule rule : rules) {
			if(CollectionUtils.isEmpty(rule.getActions())){
				continue;
			}
			for(TreAction action : rule.getActions()) {
				List<TreActionParameterValue> parameterValues = action.getParams();
				String templateName = getParameterValue(parameterValues, TEMPLATE_NAME_PARAM);
				String licenseId = getParameterValue(parameterValues, LICENSE_ID_PARAM);
				String validationMessage = getParameterValue(parameterValues, MESSAGE_PARAM);
				String valueMessage = getParameterValue(parameterValues, VALUE_PARAM);
				String value2Message = getParameterValue(parameterValues, VALUE2_PARAM);
				if(StringUtils.isNotEmpty(templateName)) {
					result.add(templateName);
				}
				if(StringUtils.isNotEmpty(licenseId)) {
					// A non-numeric license id makes Long.valueOf throw NumberFormatException,
					// which build wraps.
					result.add(getCmLicenseManager().findById(Long.valueOf(licenseId)).getName());
				}
				if(StringUtils.isNotEmpty(validationMessage)) {
					result.add(validationMessage);
				}
				if(StringUtils.isNotEmpty(valueMessage)) {
					result.add(valueMessage);
				}
				if(StringUtils.isNotEmpty(value2Message)) {
					result.add(value2Message);
				}
			}
		}
		return result;
	}
	
	/**
	 * Only MSO override rule sets contribute; each MSO id is resolved to its name, and a failed
	 * lookup aborts the build.
	 */
	private List<String> handleMsoRuleSet(TreRuleSet ruleSet){
		List<String> result = new ArrayList<>();
		if(ruleSet instanceof TreMsoOverrrideRuleSet) {
			if(!CollectionUtils.isEmpty(((TreMsoOverrrideRuleSet) ruleSet).getMsos())) {
				((TreMsoOverrrideRuleSet) ruleSet).getMsos().forEach(mso -> result.add(getMsoName(mso.getId())));
			}
		}
		return result;
	}
	
	/**
	 * Null site entries are skipped; each remaining site id is narrowed to int and resolved to the
	 * site name.
	 */
	private List<String> handleSiteName(TreRuleSet ruleSet) {
		List<String> result = new ArrayList<>();
		if(!CollectionUtils.isEmpty(ruleSet.getSites())) {
			ruleSet.getSites().stream().filter(Objects::nonNull)
				.forEach(site -> {
					result.add(getSiteManager().getSite(site.getId().intValue()).getName());
				});
		}
		return result;
	}
	
	/**
	 * For standard rules, the field paths of their conditions come first; then, for every rule,
	 * the left and right section-type/xpath pairs of each action.
	 */
	private List<String> handleXpathActionField(TreRuleSet ruleSet) {
		List<String> result = new ArrayList<>();
		List<TreRule> rules = ruleSet.getRules();
		if(CollectionUtils.isEmpty(rules)) {
			return Collections.emptyList();
		}
		for(TreRule rule : rules) {
			if(rule instanceof TreStandardRule) {
				List<String> conditions = new ArrayList<>();
				handleExpNode(((TreStandardRule)rule).getConditions(), conditions);
				result.addAll(conditions);
			}
			if(CollectionUtils.isEmpty(rule.getActions())){
				continue;
			}
			for(TreAction action : rule.getActions()) {
				List<TreActionParameterValue> parameterValues = action.getParams();
				String sectionType = getParameterValue(parameterValues, TitleExt.ActionParams.sectionType.name());
				String xpath = getParameterValue(parameterValues, TitleExt.ActionParams.xpath.name());
				String sectionTypeRhs = getParameterValue(parameterValues, TitleExt.ActionParams.sectionTypeRhs.name());
				String xpathRhs = getParameterValue(parameterValues, TitleExt.ActionParams.xpathRhs.name());
				// A missing section type makes combineXpath return "", which the checks below keep
				// out of the list.
				String actionXpath = combineXpath(sectionType, xpath);
				String actionXpathRhs = combineXpath(sectionTypeRhs, xpathRhs);
				if(StringUtils.isNotEmpty(actionXpath)) {
					result.add(actionXpath);
				}
				if(StringUtils.isNotEmpty(actionXpathRhs)) {
					result.add(actionXpathRhs);
				}
			}
		}
		return result;
	}
	
	/**
	 * Collects the right-hand literal values of the title filter's predicates.
	 */
	private List<String> handleTitleFilterValues(TreRuleSet ruleSet) {
		List<String> values = new ArrayList<>();
		TitleFilter filter = ruleSet.getFilter();
		if(filter != null) {
			ExpNode rootNode = filter.getRootNode();
			handleExpNodeValue(rootNode, values);
		}
		return values;
	}
	
	private List<String> handleConditionValues(List<TreRule> rules) {
		List<String> result = new ArrayList<>();
		for(TreRule rule : rules) {
			if(rule instanceof TreStandardRule) {
				List<String> ruleCondition = new ArrayList<>();
				handleExpNodeValue(((TreStandardRule)rule).getConditions(), ruleCondition);
				result.addAll(ruleCondition);
			}
		}
		return result;
	}
	
	/**
	 * Adds, per custom rule, its class name and localized names, then every non-null parameter
	 * value of all custom rules.
	 */
	private List<String> handleCustomRule(List<TreRule> rules) {
		List<String> result = new ArrayList<>();
		List<TreCustomRule> customRules = rules.stream().filter(rule -> rule instanceof TreCustomRule)
				.map(rule -> (TreCustomRule)rule).collect(Collectors.toList());
		if(!CollectionUtils.isEmpty(customRules)) {
			customRules.stream().forEach(customRule -> result.addAll(handleCustomRuleName(customRule)));
			customRules.stream().map(TreCustomRule::getParameters).filter(Objects::nonNull)
			    .flatMap(Collection::stream)
			    .filter(param -> param.getValue() != null)
			    .forEach(param -> result.add(param.getValue()));			
		}
		return result;
	}
	
	/**
	 * Walks the expression tree depth first; any node that is not an ExpValue is treated as an
	 * ExpList of children.
	 */
	private void handleExpNode(ExpNode node, List<String> expressions) {
		if(node == null) {
			return;
		}
		if(node instanceof ExpValue) {
			handlePredicate(((ExpValue)node).getPredicate(), expressions);
		}else {
			for(ExpNode childNode : ((ExpList)node).getNodes()) {
				handleExpNode(childNode, expressions);
			}
		}
	}
	
	/**
	 * A field-to-field predicate gives two paths, a complex predicate recurses into its children,
	 * and any other predicate gives only its left path.
	 */
	private void handlePredicate(Predicate predicate, List<String> expressions) {
		if(predicate == null) {
			return;
		}
		if(predicate instanceof PredicateRightField) {
			// Unlike the action paths, empty results from combineXpath are added here and only
			// become extra spaces when joined.
			expressions.add(combineXpath(predicate.getFieldLeftSectionType(), predicate.getFieldLeft()));
			expressions.add(combineXpath(((PredicateRightField)predicate).getFieldRightSectionType(), 
					((PredicateRightField)predicate).getFieldRight()));
		}else if(predicate instanceof PredicateComplex) {
			for(Predicate p : ((PredicateComplex)predicate).getChildren()) {
				handlePredicate(p, expressions);
			}
		}else {
			expressions.add(combineXpath(predicate.getFieldLeftSectionType(), predicate.getFieldLeft()));
		}
	}
	
	/**
	 * Same depth-first walk as handleExpNode, but collecting literal values instead of field
	 * paths.
	 */
	private void handleExpNodeValue(ExpNode rootNode, List<String> values) {
		if(rootNode == null) {
			return ;
		}
		if(rootNode instanceof ExpValue) {
			handlePredicateValue(((ExpValue)rootNode).getPredicate(), values);
		}else {
			for(ExpNode childNode : ((ExpList)rootNode).getNodes()) {
				handleExpNodeValue(childNode, values);
			}
		}
	}
	
	private void handlePredicateValue(Predicate predicate, List<String> values) {
		if(predicate == null) {
			return;
		}
		// Only value predicates contribute literals; field-to-field predicates add nothing.
		if(predicate instanceof PredicateRightValue) {
			values.addAll(handlePredicateValue((PredicateRightValue)predicate));
		}
		if(predicate instanceof PredicateComplex) {
			for(Predicate p : ((PredicateComplex)predicate).getChildren()) {
				handlePredicateValue(p, values);
			}
		}
	}
	
	/**
	 * Boolean values are never indexed; date values are cut to the day; content class ids become
	 * names; any other value is kept as is.
	 */
	private List<String> handlePredicateValue(PredicateRightValue predicate) {
		List<String> values = new ArrayList<>();
		List<String> valueList = predicate.getValue();
		String dataType = predicate.getDataType();
		if("boolean".equals(dataType)) {
			return values;
		}else if("date".equals(dataType)){
			valueList = handlePredicateDate(valueList);
		}else if(CONTENT_CLASS.equals(predicate.getFieldLeft())){
			valueList = handlePredicateContentClass(valueList);
		}
		if(!CollectionUtils.isEmpty(valueList)) {
			values.addAll(valueList);
		}
		return values;
	}
	
	private List<String> handlePredicateDate(List<String> valueList){
		List<String> dateList = new ArrayList<>();
		for(String date : valueList){
			// A value must be longer than ten characters to be kept: a 19-character timestamp
			// keeps its first 10, while a value of exactly 10 characters is dropped.
			if(StringUtils.isNotEmpty(date) && date.length() > "yyyy-MM-dd".length()) {
				dateList.add(date.substring(0, "yyyy-MM-dd".length()));
			}
		}
		return dateList;
	}
	
	/**
	 * Empty ids are skipped; the rest go through getContentClassName.
	 */
	private List<String> handlePredicateContentClass(List<String> valueList){
		List<String> contentClassNameList = new ArrayList<>();
		for(String contentClassId : valueList) {
			if(StringUtils.isNotEmpty(contentClassId)) {
				contentClassNameList.add(getContentClassName(contentClassId) );
			}
		}
		return contentClassNameList;
	}

	/**
	 * Custom rules without a class name add nothing; otherwise the class name is followed by the
	 * rule's display name in each configured locale.
	 */
	private List<String> handleCustomRuleName(TreCustomRule customRule) {
		List<String> result = new ArrayList<>();
		if(StringUtils.isNotEmpty(customRule.getClassName())) {
			result.add(customRule.getClassName());
			CustomRule cr = CustomRuleProvider.getInstance().getCustomRuleInstance(customRule.getClassName());
			Collection<Locale> locales = getCofigurationLanguageMap().values();
			for(Locale locale : locales) {
				result.add(cr.getName(locale));
			}
		}
		return result;
	}
	
	/**
	 * Maps each action's method to a validation level keyword; actions with other methods add
	 * nothing.
	 */
	private List<String> handleRuleActionMethod(TreRule rule){
		List<String> result = new ArrayList<>();
		if(!CollectionUtils.isEmpty(rule.getActions())) {
			rule.getActions().stream().filter(action -> !StringUtils.isEmpty(action.getMethod()))
				.map(TreAction::getMethod).forEach(method -> {
					if(getValidationMethodMap().containsKey(method)) {
						result.add(getValidationMethodMap().get(method));
					}
				});
		}
		return result;
	}
	
	/**
	 * Non-numeric ids are returned unchanged without a lookup; a persistence failure becomes
	 * IllegalArgumentException, which build wraps.
	 */
	private String getContentClassName(String contentClassId) {
		try {
			if(!StringUtils.isNumeric(contentClassId)) {
				return contentClassId;
			}
			ContentClass contentClass = getContentClassService().getContentClassById(Long.valueOf(contentClassId));
			return  contentClass.getName();
		} catch (ContentClassPersistenceException e) {
			logger.error("Exception while trying to get content class name by id " + contentClassId, e);
			throw new IllegalArgumentException("Failed to get content class by id " + contentClassId, e);
		}
	}
	
	private String getMsoName(Integer id) {
		try {
			return getMsoManager().getMSOById(id).getMsoName();
		} catch (Exception e) {
			logger.error("fail to get mso by Id " + id, e);
			throw new IllegalArgumentException("invalid mso id " + id, e);
		}
	}
	
	/**
	 * Examples: ("title", "name") and ("title", "/name") both give "title/name", ("title", "")
	 * gives "title", and an empty section type gives "" whatever the field.
	 */
	private String combineXpath(String fieldSectionType, String field) {
		if(StringUtils.isEmpty(fieldSectionType)) {
			return "";
		}
		if(StringUtils.isNotEmpty(field) && !field.startsWith(XPATH_DELIMITER)) {
			return fieldSectionType + XPATH_DELIMITER + field;
		}
		return fieldSectionType + (StringUtils.isEmpty(field) ? "" : field);
	}
	
	/**
	 * Returns the value of the first parameter with that name, or "" when the list is empty or no
	 * name matches.
	 */
	private String getParameterValue(List<TreActionParameterValue> paramList, String paramName) {
		if(CollectionUtils.isEmpty(paramList)) {
			return "";
		}
		Optional<String> paramValue = paramList.stream()
		.filter(actionParam -> paramName.equals(actionParam.getName())).map(TreActionParameterValue::getValue).findFirst();
		return paramValue.orElse("");
	}
	
	/**
	 * Language-neutral keywords go under the default configuration.
	 */
	private String toTextSearch(List<String> textList) {
		return toTextSearch(getDefaultConfiguration(), textList);
	}
	
	/**
	 * Keywords are joined with spaces into one literal; an empty list returns "" so callers can
	 * drop the part.
	 */
	private String toTextSearch(String configuration, List<String> textList) {
		if(CollectionUtils.isEmpty(textList)) {
			return "";
		}
		return String.format("to_tsvector(%s,%s)", toStringLiteral(configuration),
				toStringLiteral(StringUtils.join(textList, KEYWORD_DELIMITER)));
	}
	
	/**
	 * Builds a PostgreSQL escape string literal: backslashes are doubled because E'' strings treat
	 * them as escapes, and single quotes are doubled, so "it's" becomes E'it''s'; null becomes
	 * E''.
	 */
	private String toStringLiteral(String text) {
		String value = text == null ? "" : text;
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	/**
	 * Joins the non-empty expressions with ||, so absent parts leave no empty operand.
	 */
	private String combineTextSearch(List<String> textSerch) {
		List<String> keywordList = textSerch.stream()
				.filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());
		return StringUtils.join(keywordList, TS_DELIMITER);
	}
	
	/**
	 * For a setting "default:simple,en:english" this map gets only "english" mapped to the locale
	 * built from "en"; later calls reuse the cached map without rereading the setting.
	 */
	private Map<String, Locale> getCofigurationLanguageMap(){
		if(configurationLanguangeMap == null) {
			configurationLanguangeMap = new HashMap<>();
			String languageSetting = getConfigurationService().getProperties(NEPTUNE_GROUP).get(NEPTUNE_SETTING);
			String[] languagesConfs = languageSetting.split(LANGUAGE_DELIMITER);
			for(int i = 0 ; i < languagesConfs.length ; i ++) {
				String[] languageAndConfig = languagesConfs[i].split(CONFIGURATION_DELIMITER);
				if(DEFAULT_LANGUAGE.equals(languageAndConfig[0])) {
					continue;
				}
				// A repeated configuration name keeps the locale from the last pair that names it.
				configurationLanguangeMap.put(languageAndConfig[1], LocaleUtils.toLocale(languageAndConfig[0]));
			}
		}
		return configurationLanguangeMap;
	}
	
	/**
	 * Takes the configuration from the first pair whose language is "default", falling back to
	 * "simple"; the setting is read again only while the cached value is empty.
	 */
	private String getDefaultConfiguration() {
		if(StringUtils.isEmpty(defaultConfiguration)) {
			String languageSetting = getConfigurationService().getProperties(NEPTUNE_GROUP).get(NEPTUNE_SETTING);
			String[] languagesConfs = languageSetting.split(LANGUAGE_DELIMITER);
			Optional<String[]> defaultMap = Arrays.stream(languagesConfs).map(lanConf -> lanConf.split(CONFIGURATION_DELIMITER))
				.filter(lanConfArr -> DEFAULT_LANGUAGE.equals(lanConfArr[0]))
				.findFirst();
			String[] defaultArr = defaultMap.orElse(new String[] {DEFAULT_LANGUAGE, SIMPLE_CONFIGURATION});
			defaultConfiguration = defaultArr[1];
		}
		return defaultConfiguration;
	}
	
	/**
	 * Each service handle is looked up by name through InjectionUtil on first use and cached in
	 * its field.
	 */
	private ICMLicenseManager getCmLicenseManager() {
		if(cmLicenseManager == null) {
			cmLicenseManager = InjectionUtil
					.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
		}
		return cmLicenseManager;
	}
	
	private IContentClassService getContentClassService() {
		if(contentClassService == null) {
			contentClassService = InjectionUtil
					.injectInstance("cms/ContentClassService/local", IContentClassService.class);
		}
		return contentClassService;
	}
	
	private ISiteManager getSiteManager() {
		if(siteManager == null) {
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",ISiteManager.class);
		}
		return siteManager;
	}
	
	private IMSOManager getMsoManager() {
		if(msoManager == null) {
			msoManager = InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
		}
		return msoManager;
	}
		
	private IConfigurationService getConfigurationService() {
		if(configurationService == null) {
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}
	/**
	 * Only these three exact signature strings count as validation actions; a method string must
	 * match one character for character.
	 */
	private Map<String, String> getValidationMethodMap(){
		if(validationMethodMap == null) {
			validationMethodMap = new HashMap<>();
			validationMethodMap.put("com.sysavio.marvin.actions.ValidationActions.raiseInfo(String)", VALIDATION_INFO_PARAM);
			validationMethodMap.put("com.sysavio.marvin.actions.ValidationActions.raiseError(String)", VALIDATION_ERROR_PARAM);
			validationMethodMap.put("com.sysavio.marvin.actions.ValidationActions.raiseWarning(String)", VALIDATION_WARNING_PARAM);
		}
		return validationMethodMap;
	}
}
