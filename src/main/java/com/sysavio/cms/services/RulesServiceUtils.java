/*
 * Prepares rule sets for export, import and saving through a REST request, by walking the same
 * tree each time: rule set, title filter, expression nodes, predicates, rules, actions and
 * parameters. initializeRuleSet and the initialize overloads only read each nested object and
 * collection so that it is loaded (the file's own comments call this a lazy-load poke). The
 * cleanse overloads clear ids, reset versions to 0 and stamp create and update dates, and
 * cleanseContentClassName turns content class names into ids; renameContentClass does the reverse,
 * ids into names. copyRuleSetDetails moves a cleansed rule set's details onto a stored one.
 * saveRuleSetByApi chains unmarshalTreRuleSet, cleanseRuleSet, copyRuleSetDetails and the rule
 * manager, and the static content class service is shared by both content class conversions.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightField;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreEventWrapper;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreRuleSetWrapper;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.workflow.core.service.ServiceRegistry;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import javax.ws.rs.NotAllowedException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public class RulesServiceUtils {
    /**
     * Looked up once, when the class is initialized, and shared by cleanseContentClassName (name
     * to id) and convertContentClassIdToName (id to name).
     */
    private static IContentClassService contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);

    private static final Logger logger = Logger.getLogger(RulesServiceUtils.class.getName());

    /**
     * The three versions the cleanse methods write into rule sets, predicates and rules; all are
     * 0.
     */
    private static final Integer DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER = 0;
    private static final Integer DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER = 0;
    private static final Integer DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER = 0;

    /**
     * Left-hand field names of a PredicateRightValue. On import a contentClassName predicate is
     * rewritten to contentClassId, and renameContentClass rewrites it back.
     */
    public final static String CONTENT_CLASS_ID = "contentClassId";
    public final static String CONTENT_CLASS_NAME = "contentClassName";

    /**
     * Initialize lazy load properties of the ruleset for exporting purposes
     *
     * @param treRuleSet
     */
    public static void initializeRuleSet(TreRuleSet treRuleSet) {
        // The rule set must not be null, since getTpackage is called on it unchecked. Each debug
        // call builds its string before the call, so toString runs on every object here whatever
        // the log level.
        logger.debug("Got treRuleSet : " + treRuleSet);

        TrePackage trePackage = treRuleSet.getTpackage();
        logger.debug("Got trePackage : " + trePackage);
        // Initialize events
        Set<TreEventWrapper> treEvents = treRuleSet.getEventsHibernate();

        // Iterating the set is what loads it; the events must be non-null.
        for (TreEventWrapper treEvent : treEvents) {
            logger.debug("Got treEvent : " + treEvent.getType());
        }

        // ruleSet   filter, rules, sites, etc.. all collections are lazy load, trigger with a poke
        if (treRuleSet instanceof TreMsoOverrrideRuleSet) {
            // MSOs exist only on the override subtype, so other rule sets skip this step.
            initialize(((TreMsoOverrrideRuleSet) treRuleSet).getMsos());
        }

        TitleFilter treTitleFilter = treRuleSet.getFilter();

        // The filter may be null; that overload only logs it then.
        initialize(treTitleFilter);

        List<TreRule> treRules = treRuleSet.getRules();

        // The rules list must be non-null, because the overload iterates it without a check.
        initialize(treRules);

        // Initialize sites
        Set<Site> sites = treRuleSet.getSites();
        // The sites set must be non-null; the loop only loads it.
        for (Site site : sites) {
            logger.debug("Got site : " + site);
        }
    }

    /**
     * For MSO entities
     *
     * @param msos
     */
    private static void initialize(Set<MSO> msos) {
        // The id and name are read and dropped; reading them is the whole point of the loop.
        for (MSO mso : msos) {
            mso.getId();
            mso.getMsoName();
        }
    }

    public static void initialize(TitleFilter titleFilter) {
        logger.debug("Got titleFilter : " + titleFilter);
        if (titleFilter != null) {
            ExpNode treExpNode = titleFilter.getRootNode();
            initialize(treExpNode);
        }
    }

    /**
     * Visits each rule's conditions (standard rules), parameters (custom rules), actions and
     * action parameter values. The rules, parameters, actions and params lists must all be
     * non-null.
     */
    public static void initialize(List<TreRule> rules) {
        logger.debug("Got rules : " + rules);
        // rules
        List<TreRule> treRules = new ArrayList<TreRule>();
        for (TreRule treRule : rules) {

            logger.debug("Got treRule : " + treRule);

            if (treRule instanceof TreStandardRule) {
                TreStandardRule treStandardRule = (TreStandardRule) treRule;
                // A standard rule without conditions is skipped rather than passed on.
                ExpNode treExpNodeConditions = treStandardRule.getConditions();
                if (treExpNodeConditions != null) {
                    initialize(treExpNodeConditions);
                }
            }

            if (treRule instanceof TreCustomRule) {
                TreCustomRule treCustomRule = (TreCustomRule) treRule;
                List<TreCustomRuleParameter> treCustomRuleParameters = treCustomRule.getParameters();
                for (TreCustomRuleParameter treCustomRuleParameter : treCustomRuleParameters) {
                    logger.debug("Got treCustomRuleParameter : " + treCustomRuleParameter);
                }
            }

            // Trigger actions

            List<TreAction> treActions = treRule.getActions();
            logger.debug("Got treActions : " + treActions);

            for (TreAction treAction : treActions) {
                logger.debug("Got treAction : " + treAction);
                List<TreActionParameterValue> treParams = treAction.getParams();
                for (TreActionParameterValue treParam : treParams) {
                    logger.debug("Got treParam : " + treParam);

                    // The value of each parameter is read so that it is loaded along with the
                    // parameter.
                    String value = treParam.getValue();
                    logger.debug("Got valueObject : " + value);
                }
            }
            treRules.add(treRule);
        }
    }

    /**
     * Recursive. An ExpList descends into each child, an ExpValue passes its predicate to
     * initialize(Predicate), and a null node or a null child list ends the walk at that node.
     */
    public static void initialize(ExpNode treExpNode) {
        logger.debug("Got treExpNode : " + treExpNode);
        if (treExpNode != null) {

            if (treExpNode instanceof ExpList) {

                ExpList treExpList = (ExpList) treExpNode;
                List<ExpNode> treExpNodes = treExpList.getNodes();
                if (treExpNodes != null) {
                    for (ExpNode childTreExpNode : treExpNodes) {
                        initialize(childTreExpNode);
                    }
                    return;
                }
            } else if (treExpNode instanceof ExpValue) {

                Predicate trePredicate = ((ExpValue) treExpNode).getPredicate();

                logger.debug("Got trePredicate : " + trePredicate);
                initialize(trePredicate);
            }

        }
    }

    /**
     * Initialize the predicate and, for complex predicates, its children
     *
     * @param trePredicate
     */
    public static void initialize(Predicate trePredicate) {

        logger.debug("Got trePredicate : " + trePredicate);

        if (trePredicate != null) {
            // poke field to get concrete type
            FieldType fieldTypeLhs = trePredicate.getFieldTypeLhs();
            logger.debug("Got trePredicate.fieldTypeLhs : " + fieldTypeLhs);

            if (trePredicate instanceof PredicateRightValue) {
                PredicateRightValue trePredicateRightValue = (PredicateRightValue) trePredicate;
                logger.debug("Got trePredicateRightValue : " + trePredicateRightValue);

                // A null value list is skipped; otherwise every value is read.
                if (trePredicateRightValue.getValue() != null) {
                    for (String value : trePredicateRightValue.getValue()) {
                        logger.debug("Got trePredicateRightValue.value.value : " + value);
                    }
                    return;
                }
            } else if (trePredicate instanceof PredicateComplex) {
                PredicateComplex trePredicateComplex = (PredicateComplex) trePredicate;
                logger.debug("Got trePredicateComplex : " + trePredicateComplex);
                // Children of a complex predicate are walked recursively and must be non-null.
                for (Predicate childTrePredicate : trePredicateComplex.getChildren()) {
                    initialize(childTrePredicate);
                }
                return;
            } else if (trePredicate instanceof PredicateRightField) {
                PredicateRightField trePredicateRightField = (PredicateRightField) trePredicate;
                logger.debug("Got trePredicateRightField : " + trePredicateRightField);
                // A right-field predicate also has its right-hand field type read.
                FieldType fieldTypeRhs = trePredicateRightField.getFieldTypeRhs();
                logger.debug("Got trePredicateRightField.fieldTypeRhs : " + fieldTypeRhs);
            }
        }
    }

    public static TreRuleSet cleanseRuleSet(TreRuleSet ruleSet) {
        // Mutates the given rule set in place and returns the same instance; null is returned as
        // null. Content class names in predicates may be looked up here, and a lookup failure
        // surfaces as IllegalArgumentException.
        logger.debug("Got ruleSet : " + ruleSet);

        if (ruleSet != null) {
            // The id is cleared and the version reset, so that nothing of the source's stored
            // identity remains.
            ruleSet.setRuleSetId(null);
            ruleSet.setVersion(DEFAULT_IMPORTED_RULESET_INITIAL_VERSION_NUMBER);

            // for imports
            Date now = new Date();
            // A single timestamp is used for both dates of the rule set.
            ruleSet.setCreateDate(now);
            ruleSet.setUpdateDate(now);

            // The package is cleared. saveRuleSetByApi therefore reads the package name before
            // calling this method.
            ruleSet.setTpackage(null);

            // The events are only iterated and logged, not changed; the set must be non-null.
            Set<TreEvent> treEvents = ruleSet.getEvents();
            for (TreEvent treEvent : treEvents) {
                logger.debug("Got treEvent : " + treEvent);
            }

            // title filter
            TitleFilter titleFilter = ruleSet.getFilter();

            cleanse(titleFilter);

            // rules
            List<TreRule> treRules = ruleSet.getRules();
            // Rules are cleansed in place; the new list cleanse returns holds the same objects and
            // is not needed here.
            cleanse(treRules);

            // schedule rules
            ScheduleRule scheduleRule = ruleSet.getScheduleRule();
            // The schedule rule may be null.
            cleanse(scheduleRule);

            return ruleSet;
        }
        return ruleSet;
    }

    /**
     * Clears the filter id and defaults a missing criteria mode to MASTER; a mode already set is
     * kept. A null filter is returned unchanged.
     */
    public static TitleFilter cleanse(TitleFilter titleFilter) {
        logger.debug("Got titleFilter : " + titleFilter);

        if (titleFilter != null) {
            titleFilter.setTitleFilterId(null);

            CriteriaMode criteriaMode = titleFilter.getCriteriaMode();
            if (criteriaMode == null) {
                // set default value
                criteriaMode = CriteriaMode.MASTER;
                titleFilter.setCriteriaMode(CriteriaMode.MASTER);
            }

            ExpNode treExpNode = titleFilter.getRootNode();
            // The root node may be null; cleanse(ExpNode) accepts it.
            cleanse(treExpNode);
        }
        return titleFilter;
    }

    /**
     * Each rule is changed in place, and a new list with the same rules in the same order is
     * returned. Rules, parameters, actions and params must be non-null lists.
     */
    public static List<TreRule> cleanse(List<TreRule> rules) {
        logger.debug("Got rules : " + rules);
        List<TreRule> treRules = new ArrayList<TreRule>();
        for (TreRule treRule : rules) {
            treRule.setRuleId(null);

            treRule.setVersion(DEFAULT_IMPORTED_RULE_INITIAL_VERSION_NUMBER);

            // for imports
            Date now = new Date();
            treRule.setCreateDate(now);
            treRule.setUpdateDate(now);

            if (treRule instanceof TreStandardRule) {
                TreStandardRule treStandardRule = (TreStandardRule) treRule;
                ExpNode treExpNodeConditions = treStandardRule.getConditions();
                if (treExpNodeConditions != null) {
                    // Conditions are cleansed recursively, which also converts content class names
                    // in them.
                    cleanse(treExpNodeConditions);
                }
            }

            if (treRule instanceof TreCustomRule) {
                TreCustomRule treCustomRule = (TreCustomRule) treRule;
                List<TreCustomRuleParameter> treCustomRuleParameters = treCustomRule.getParameters();
                for (TreCustomRuleParameter treCustomRuleParameter : treCustomRuleParameters) {
                    logger.debug("Got treCustomRuleParameter : " + treCustomRuleParameter);

                    // Only the ids of custom rule parameters are cleared; their values are kept.
                    treCustomRuleParameter.setParameterId(null);
                }
            }

            // Trigger actions

            List<TreAction> treActions = treRule.getActions();

            for (TreAction treAction : treActions) {
                logger.debug("Got treAction : " + treAction);
                // Action ids and their parameter value ids are cleared, and both get the rule's
                // timestamp.
                treAction.setActionId(null);

                // for imports
                treAction.setCreateDate(now);
                treAction.setUpdateDate(now);

                List<TreActionParameterValue> treParams = treAction.getParams();
                for (TreActionParameterValue treParam : treParams) {
                    logger.debug("Got treParam : " + treParam);
                    treParam.setValueId(null);

                    // for imports
                    treParam.setCreateDate(now);
                    treParam.setUpdateDate(now);

                }
            }
            treRules.add(treRule);
        }
        return treRules;
    }

    /**
     * Clears the schedule rule id and each parameter id; dates and version are not touched. A null
     * rule or a null parameter list is accepted.
     */
    public static ScheduleRule cleanse(ScheduleRule scheduleRule) {
        logger.debug("Got scheduleRule : " + scheduleRule);
        if (scheduleRule != null) {

            scheduleRule.setId(null);

            List<ScheduleRuleParameter> params = scheduleRule.getParams();
            if (params != null) {
                for (ScheduleRuleParameter scheduleRuleParameter : params) {
                    scheduleRuleParameter.setId(null);
                }
                return scheduleRule;
            }
        }
        return scheduleRule;
    }

    /**
     * Clears the node id and stamps both dates, then descends: into each child of an ExpList, or
     * into the predicate of an ExpValue. The same node is returned.
     */
    public static ExpNode cleanse(ExpNode treExpNode) {
        logger.debug("Got treExpNode : " + treExpNode);
        if (treExpNode != null) {

            treExpNode.setNodeId(null);

            // for imports
            Date now = new Date();
            treExpNode.setCreateDate(now);
            treExpNode.setUpdateDate(now);


            if (treExpNode instanceof ExpList) {

                ExpList treExpList = (ExpList) treExpNode;
                List<ExpNode> treExpNodes = treExpList.getNodes();
                if (treExpNodes != null) {
                    for (ExpNode childTreExpNode : treExpNodes) {
                        cleanse(childTreExpNode);
                    }
                    return treExpNode;
                }
            } else if (treExpNode instanceof ExpValue) {

                Predicate trePredicate = ((ExpValue) treExpNode).getPredicate();

                logger.debug("Got trePredicate : " + trePredicate);
                cleanse(trePredicate);
            }

        }
        return treExpNode;
    }

    /**
     * Reset id, dates and version of the predicate and, for complex predicates, its children
     *
     * @param trePredicate
     */
    public static void cleanse(Predicate trePredicate) {

        // Order: id, dates and version are reset first, then the subtype step. A right-value
        // predicate may have its field and values rewritten; the children of a complex predicate
        // are cleansed recursively and must be non-null.
        logger.debug("Got trePredicate : " + trePredicate);

        if (trePredicate != null) {

            trePredicate.setPredicateId(null);

            // for imports
            Date now = new Date();
            trePredicate.setCreateDate(now);
            trePredicate.setUpdateDate(now);

            // for imports, set the predicate version to the initial version
            trePredicate.setVersion(DEFAULT_IMPORTED_PREDICATE_INITIAL_VERSION_NUMBER);

            if (trePredicate instanceof PredicateRightValue) {
                // Only right-value predicates can name content classes, so only they go to the
                // name-to-id conversion.
                cleanseContentClassName((PredicateRightValue) trePredicate);
            } else if (trePredicate instanceof PredicateComplex) {
                PredicateComplex trePredicateComplex = (PredicateComplex) trePredicate;
                logger.debug("Got trePredicateComplex : " + trePredicateComplex);
                for (Predicate childTrePredicate : trePredicateComplex.getChildren()) {
                    cleanse(childTrePredicate);
                }
                return;
            } else if (trePredicate instanceof PredicateRightField) {
                PredicateRightField trePredicateRightField = (PredicateRightField) trePredicate;
                logger.debug("Got trePredicateRightField : " + trePredicateRightField);
            }
        }
    }

    /**
     * Replace content class names with content class ids when the predicate uses contentClassName
     *
     * @param trePredicate
     */
    private static void cleanseContentClassName(PredicateRightValue trePredicate) {
        // Only a non-null value list with the contentClassName field is converted. For example,
        // ["Movies","42"], where "Movies" resolves to 7, becomes ["7","42"] under contentClassId.
        if (trePredicate.getValue() != null) {
            if (CONTENT_CLASS_NAME.equals(trePredicate.getFieldLeft())) {
                // getContentClass ID

                List<String> contentIdList = new ArrayList<String>();
                for (String value : trePredicate.getValue()) {
                    try {
                        // isNumeric accepts digits only, so "42" is kept as an id, while "-5" or
                        // "4.2" is looked up as a name.
                        if (!StringUtils.isNumeric(value)) {
                            Long contentClassId = contentClassService.getContentClassIdByName(value);
                            if (contentClassId != null) {
                                contentIdList.add(String.valueOf(contentClassId));
                            } else {
                                contentIdList.add(value);
                            }
                        } else {
                            // already an id
                            contentIdList.add(value);
                        }
                    } catch (ContentClassPersistenceException ex) {
                        // A lookup failure stops the conversion before anything is set, so the
                        // predicate stays as it was.
                        logger.error("Exception while trying to get content class id by name " + value, ex);
                        throw new IllegalArgumentException("Failed to get contentclass by name " + value, ex);
                    }
                }
                // update the content class name with id
                if (!contentIdList.isEmpty()) {
                    trePredicate.setValue(contentIdList);
                }
                trePredicate.setFieldLeft(CONTENT_CLASS_ID);
            }
            return;
        }
    }

    /**
     * Copy the details of one rule set into another
     *
     * @param copyToRuleSet
     * @param copyFromRuleSet
     * @return
     */
    public static TreRuleSet copyRuleSetDetails(TreRuleSet copyToRuleSet, TreRuleSet copyFromRuleSet) {
        // Both rule sets must be non-null. The target keeps its id and create date, and takes the
        // source's name, uuid, version, flags, events, filter, rules, sites and schedule rule.
        logger.debug("Got copyToRuleSet : " + copyToRuleSet + ", copyFromRuleSet = " + copyFromRuleSet);

        // the ruleSetId and createDate are not copied
        copyToRuleSet.setRuleName(copyFromRuleSet.getRuleName());

        // When the target is an MSO override rule set, the source must be one too, or the cast
        // throws ClassCastException.
        if (copyToRuleSet instanceof TreMsoOverrrideRuleSet) {
            ((TreMsoOverrrideRuleSet) copyToRuleSet).setMsos(((TreMsoOverrrideRuleSet) copyFromRuleSet).getMsos());
        }
        copyToRuleSet.setUuid(copyFromRuleSet.getUuid());
        copyToRuleSet.setVersion(copyFromRuleSet.getVersion());
        // Only the update date is refreshed; the target's create date is kept.
        Date now = new Date();
        copyToRuleSet.setUpdateDate(now);
        copyToRuleSet.setEnabled(copyFromRuleSet.getEnabled());
        copyToRuleSet.setIsEmailNotify(copyFromRuleSet.getIsEmailNotify());
        copyToRuleSet.setRunOnGlobal(copyFromRuleSet.isRunOnGlobal());


        //treRuleSet  events, filter, rules, sites, etc.. all collections are lazy load, trigger with a poke
        Set<TreEvent> copyFromTreEvents = copyFromRuleSet.getEvents();
        for (TreEvent copyFromTreEvent : copyFromTreEvents) {
            logger.debug("Got copyFromTreEvent : " + copyFromTreEvent);
        }
        // The event set read from the source is handed to the target's setter.
        copyToRuleSet.setEvents(copyFromTreEvents);


        TitleFilter copyFromTitleFilter = copyFromRuleSet.getFilter();

        // The source's filter is cleansed in place and then set on the target, so the source
        // object changes too.
        copyFromTitleFilter = cleanse(copyFromTitleFilter);

        copyToRuleSet.setFilter(copyFromTitleFilter);

        List<TreRule> copyToTreRules = copyToRuleSet.getRules();
        List<TreRule> copyFromTreRules = copyFromRuleSet.getRules();
        // The source's rules are cleansed in place; the returned list is not used.
        cleanse(copyFromTreRules);

        // The target keeps its own list object; only its contents are replaced by the source's
        // rule objects.
        copyToTreRules.clear();
        copyToTreRules.addAll(copyFromTreRules);

        // Replace sites
        copyToRuleSet.getSites().clear();
        copyToRuleSet.getSites().addAll(copyFromRuleSet.getSites());

        // The schedule rule is passed over as it is, without cleansing here; saveRuleSetByApi has
        // already cleansed it through cleanseRuleSet.
        ScheduleRule copyFromScheduleRule = copyFromRuleSet.getScheduleRule();
        copyToRuleSet.setScheduleRule(copyFromScheduleRule);

        copyToRuleSet.setIgnoreInvalidSchedule(copyFromRuleSet.isIgnoreInvalidSchedule());

        return copyToRuleSet;
    }

    /**
     * Walks an expression tree depth first. Each ExpList's children are converted before the list
     * itself is handed to convertContentClassIdToName, which ignores anything that is not an
     * ExpValue. A null node or a null child list stops the walk.
     */
    private static void renameContentClass(ExpNode treExpNode) {

        if (treExpNode == null) {
            return;
        }

        if (treExpNode instanceof ExpList) {

            ExpList treExpList = (ExpList) treExpNode;
            List<ExpNode> treExpNodes = treExpList.getNodes();
            if (treExpNodes == null) {
                return;
            } else {
                for (ExpNode childTreExpNode : treExpNodes) {
                    renameContentClass(childTreExpNode);
                }
            }
        }

        convertContentClassIdToName(treExpNode);
    }

    /**
     * Converts content class ids back to names in the filter and in every standard rule's
     * conditions; custom rules are not visited. The rule set must be non-null; a null rule list
     * leaves only the filter converted.
     */
    public static void renameContentClass(TreRuleSet treRuleSet) {

        TitleFilter treTitleFilter = treRuleSet.getFilter();

        if (treTitleFilter != null) {
            ExpNode treExpNode = treTitleFilter.getRootNode();
            renameContentClass(treExpNode);
        }

        List<TreRule> ruleList = treRuleSet.getRules();

        if (ruleList == null) {
            return;
        }

        for (TreRule rule : ruleList) {
            if (rule instanceof TreStandardRule) {
                ExpNode treExpNode = ((TreStandardRule) rule).getConditions();
                renameContentClass(treExpNode);
            }
        }
    }

    /**
     * Acts only on an ExpValue whose predicate is a PredicateRightValue on contentClassId. A
     * PredicateComplex is not entered, so predicates nested inside one are left as they are.
     */
    private static void convertContentClassIdToName(ExpNode treExpNode) {
        if (!(treExpNode instanceof ExpValue)) {
            return;
        }

        Predicate trePredicate = ((ExpValue) treExpNode).getPredicate();

        if (trePredicate == null) {
            return;
        }
        if (trePredicate instanceof PredicateRightValue) {
            PredicateRightValue trePredicateRightValue = (PredicateRightValue) trePredicate;
            if (!CONTENT_CLASS_ID.equals(trePredicateRightValue.getFieldLeft())) {
                // do not proceed if the condition in tree is not for contentclass
                return;
            }
            //we have to read the contentclassname from the contentclass service by looking up the content class id
            // throw an exception if the lookup fails
            if (trePredicateRightValue.getValue() != null) {
                List<String> contentClassNameList = new ArrayList<String>();
                for (String value : trePredicateRightValue.getValue()) {
                    try {
                        // A value that is not a long becomes -1 and is kept unchanged, as is the
                        // literal "-1". For example, ["7","abc"] becomes [name of class 7, "abc"].
                        Long contentClassId = NumberUtils.toLong(value, -1);
                        if (contentClassId != -1) {
                            ContentClass contentClass = contentClassService.getContentClassById(contentClassId);
                            contentClassNameList.add(contentClass.getName());
                        } else {
                            contentClassNameList.add(value);
                        }
                    } catch (ContentClassPersistenceException ex) {
                        // Any lookup failure aborts before the predicate is changed and is turned
                        // into IllegalArgumentException.
                        logger.error("Exception while trying to get content class by Id " + value, ex);
                        throw new IllegalArgumentException("Failed to get content class by Id" + value, ex);
                    }
                }
                // update the field lhs with the name type and the value with the name
                if (!contentClassNameList.isEmpty()) {
                    trePredicateRightValue.setFieldLeft(CONTENT_CLASS_NAME);
                    trePredicateRightValue.setValue(contentClassNameList);
                }
            }
            return;
        }
    }

    /**
     * The permission a caller needs to save a rule set that has sites.
     */
    private static final String PERMISSION_SITES_MODIFY = "Sites_Modify";
    /**
     * The label passed to saveRuleSet for rule sets saved by this method.
     */
    private static final String RULESET_SAVED_BY_REST_API = "ruleset.importby.restapi";

    /**
     * Creates or updates the rule set in the request body (XML or JSON) in the package it names,
     * and, when runBefore or runAfter is given, moves it before or after that normalization rule
     * set.
     * <ul>
     * <li>create: a body without uuid gets a random one; a uuid that exists already is refused
     * (NotAllowedException, PUT updates it).</li>
     * <li>upsert: the body's uuid, when given, must be the uuid of the request; the stored rule set
     * of that uuid is updated, else the rule set is created.</li>
     * </ul>
     * A rule set with sites needs the Sites_Modify permission (AuthorizationException); a body
     * that cannot be read, a missing or unknown package gives IllegalArgumentException. It runs in
     * one transaction, so that the package read here stays managed while the rule set joins it.
     */
    @com.sysavio.cms.portal.util.transaction.Transactional
    public static TreRuleSet saveRuleSetByApi(HttpServletRequest servletRequest, String contentType, boolean isCreate,
            String uuid, String runBefore, String runAfter) throws Exception {
        // The whole body is read and parsed first, so no other check is made on a body that cannot
        // be read.
        TreRuleSet ruleSet = unmarshalTreRuleSet(servletRequest.getInputStream(), contentType);
        if (ruleSet.getTpackage() == null || StringUtils.isBlank(ruleSet.getTpackage().getName())) {
            throw new IllegalArgumentException("The rule set names no package.");
        }
        // This step runs before the permission check, so a body without sites needs no
        // Sites_Modify permission.
        if (ruleSet.getSites() == null) {
            // a body without sites: an empty site set, as the console saves it (the rule cache reads it)
            ruleSet.setSites(new HashSet<Site>());
        }
        if (ruleSet.getSites() != null && !ruleSet.getSites().isEmpty()
                && EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_SITES_MODIFY) != null) {
            throw new AuthorizationException("The rule set is associated with a site, while the caller does not have permissions to modify Site.");
        }

        // Both managers are looked up on every call under these names.
        IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        IPackageManager packageManager = InjectionUtil.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);

        TreRuleSet existingRuleSet = null;
        if (isCreate) {
            // Create: a body without uuid gets a random one. A uuid that exists already is refused
            // with 405 and an Allow: PUT header.
            if (ruleSet.getUuid() == null) {
                ruleSet.setUuid(UUID.randomUUID());
            } else if (ruleManager.getRuleSetByUuid(ruleSet.getUuid().toString()) != null) {
                throw new NotAllowedException("A rule set with uuid " + ruleSet.getUuid() + " exists already.",
                        Response.status(Response.Status.METHOD_NOT_ALLOWED).allow("PUT").build());
            }
        } else {
            // Upsert: the request uuid fills a body that has none. The comparison ignores case
            // because UUID.toString is lowercase while the request may not be; for example,
            // "AB12…" in the request matches ab12… in the body.
            if (ruleSet.getUuid() == null) {
                // UUID.fromString refuses a malformed uuid with IllegalArgumentException.
                ruleSet.setUuid(UUID.fromString(uuid));
            } else if (!ruleSet.getUuid().toString().equalsIgnoreCase(uuid)) {
                throw new IllegalArgumentException("The uuid " + ruleSet.getUuid() + " of the rule set differs from the uuid " + uuid + " of the request.");
            }
            // When no stored rule set has this uuid, existingRuleSet stays null and the rule set
            // is created below.
            existingRuleSet = ruleManager.getRuleSetByUuid(ruleSet.getUuid().toString());
        }

        // Must run before cleanseRuleSet, which sets the package to null. Surrounding spaces are
        // trimmed, so " Main " is looked up as "Main".
        String packageName = ruleSet.getTpackage().getName().trim();
        ruleSet = cleanseRuleSet(ruleSet);
        TrePackage pack;
        try {
            // When several packages match, the first match is used.
            pack = packageManager.getPackageByNameFirstMatching(packageName);
        } catch (com.sysavio.cms.rules.service.category.PackageRetrievalException e) {
            throw new IllegalArgumentException("The package " + packageName + " does not exist.");
        }
        if (existingRuleSet != null) {
            // The stored rule set takes the details of the one sent, and is what gets saved.
            ruleSet = copyRuleSetDetails(existingRuleSet, ruleSet);
            ruleSet.setUiUpdate(false);
        } else {
            // A new rule set is appended to the package. If the package held 3 rule sets, the size
            // is 4 after the add, so the order is 3, the last position.
            pack.getRuleSets().add(ruleSet);
            ruleSet.setOrder_(pack.getRuleSets().size() - 1);
        }
        // Set on whichever object is saved, the stored or the new one.
        ruleSet.setTpackage(pack);
        ruleSet.setPackId(pack.getPackageId());

        logger.info("Saving rule set " + ruleSet.getRuleName() + " (" + ruleSet.getUuid() + ") through the REST API");
        TreRuleSet saved = ruleManager.saveRuleSet(ruleSet, RULESET_SAVED_BY_REST_API);
        // Moving runs only after the save, on the saved uuid; either or both of runBefore and
        // runAfter may be given.
        if (runBefore != null || runAfter != null) {
            ruleManager.moveNormalizationRuleSetsOrder(saved.getUuid().toString(), runBefore, runAfter);
        }
        return saved;
    }

    /**
     * The rule set as a "ruleSet" XML document, written through {@link TreRuleSetWrapper}.
     */
    public static String marshalTreRuleSetFromWrapper(TreRuleSet ruleSet) {
        // A new JAXB context is built on every call. The wrapper supplies the element for the rule
        // set, and a JAXB failure becomes IllegalStateException naming the uuid.
        try {
            StringWriter writer = new StringWriter();
            JAXBContext.newInstance(TreRuleSetWrapper.class, TreRuleSet.class).createMarshaller()
                    .marshal(new TreRuleSetWrapper().getRuleSetElement(ruleSet), writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot marshal rule set " + ruleSet.getUuid(), e);
        }
    }

    /**
     * XML: a "ruleSet" document. JSON: the form of the answers (see {@link #getObjectMapper()}),
     * the rule set wrapped in one root field; properties the rule set does not have are ignored.
     */
    private static TreRuleSet unmarshalTreRuleSet(InputStream body, String contentType) {
        TreRuleSet ruleSet;
        try {
            // The check ignores case, so "application/json; charset=UTF-8" is read as JSON, while
            // any other type, or none, is read as XML.
            if (contentType != null && contentType.toLowerCase().contains("json")) {
                // The returned mapper is a new instance, so turning off unknown-property failures
                // affects only this read.
                ObjectMapper mapper = getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JsonNode root = mapper.readTree(body);
                // The mapper does not unwrap root values, so the wrapper is removed here: the body
                // must be an object with exactly one field. That field's name is not checked; only
                // its value is read.
                if (root == null || !root.isObject() || root.size() != 1) {
                    throw new IllegalArgumentException("The request body must hold one rule set under one root field.");
                }
                ruleSet = mapper.treeToValue(root.elements().next(), TreRuleSet.class);
            } else {
                // Parse without DTDs or external entities
                XMLInputFactory xif = XMLInputFactory.newFactory();
                // External entities and DTDs are both switched off before the reader is created.
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader reader = xif.createXMLStreamReader(body);
                // Unmarshalling by declared type reads the root element as TreRuleSet whatever its
                // name.
                ruleSet = JAXBContext.newInstance(TreRuleSetWrapper.class, TreRuleSet.class).createUnmarshaller()
                        .unmarshal(reader, TreRuleSet.class).getValue();
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Cannot unmarshal rule set", e);
            // Every other parse or I/O failure is reported to the caller as
            // IllegalArgumentException, keeping the cause and its message.
            throw new IllegalArgumentException("Cannot unmarshal rule set: " + e.getMessage(), e);
        }
        // Reached when either reader yields null instead of a rule set.
        if (ruleSet == null) {
            throw new IllegalArgumentException("The request holds no rule set.");
        }
        return ruleSet;
    }

    /**
     * The JSON mapper of the rule REST answers: the value is wrapped in a root element named after
     * its class, null and empty values are left out, and dates are written by
     * JsonCommonDateFormatSerializer.
     */
    public static ObjectMapper getObjectMapper() {
        // A new, unshared mapper is built on each call, so callers may configure it freely.
        SimpleModule module = new SimpleModule();
        module.addSerializer(Date.class, new JsonCommonDateFormatSerializer());

        ObjectMapper objectMapper = new ObjectMapper();
        // Wrapping applies to writing only. The JSON reader in unmarshalTreRuleSet removes the
        // wrapper by hand.
        objectMapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
        // NON_EMPTY omits nulls as well as empty strings and collections from the answers.
        objectMapper.setSerializationInclusion(Include.NON_EMPTY);
        objectMapper.registerModule(module);

        return objectMapper;
    }
}
