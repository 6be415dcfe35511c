package com.sysavio.marvin.event;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.rules.service.RuleResultsBuilder;
import com.sysavio.cms.rules.service.category.EventHandlerCallback;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * EJB for executing bulk RuleSet processing and matching. Asynchronous executions will be handled
 * on a separate thread and information about the execution will be saved locally to allow for
 * crash recovery. Upon completion of the request the saved information for the specified request
 * is marked as finished and later purged from the database.<br>
 * <br>
 * NOTE FOR DEVELOPERS: When writing code that will be running inside a bulk execution request, you
 * should avoid making any void calls (void as in nothing is returned) in the code (especially in
 * the TRE) because this may cause issues with continuing the request that was left off before any
 * crash. The recommended practice is that you should handle exceptions and handle setting state
 * information yourself. The only time you should pass control to recovery related code is if the
 * error is recoverable, such as database or network connection issues.
 */

@Stateless
@Local
@TransactionManagement(value = TransactionManagementType.BEAN)
public class EventHandlerJob implements IEventHandlerJob {
    private static final Logger logger = Logger.getLogger(EventHandlerJob.class);

    /**
     * Counted per request, including failures restored from saved state during crash recovery.
     */
    private static final int MAX_FAILURES_TOLERATED = 25;

    /**
     * 0.1 splits titles into chunks of about a tenth each, giving 10% progress steps.
     */
    private static final float STATUS_GRANULARITY = 0.1f;

    private static Date lastPurgeDate = getOneHourAgo();

    private static final String SCHEDULER_PROPERTIES_GROUP_NAME = "com.ericsson.cms.scheduler";

    private static final String PROPERTY_NAME_DELAY_SENDING_REQUEST = "scheduler.createWorkOrders.throttling";

    private static final String DONE_MSG = "Done!";

    /**
     * In seconds; converted to milliseconds when read.
     */
    private static final int DEFAULT_DELAY_SENDING_REQUEST = 1;

    private static final String ERROR_MSG_INACTIVE_TITLE = "Title is inactive in the database. Please try recreating elasticsearch index.";

    private ITitleStatusService statusService;

    private IBulkActionInfoDao stateSaver;

    private ITitleManager titleManager;

    private IRuleManagerCache ruleCache;

    private IRuleExecutionHandler ruleExecutionHandler;

    private TransactionManager transactionManager;

    public EventHandlerJob() {
        initServiceInstance();
    }

    /**
     * Takes collaborators directly instead of looking them up, as the no-argument constructor
     * does.
     */
    public EventHandlerJob(ITitleStatusService statusService, IBulkActionInfoDao stateSaver,
            ITitleManager titleManager, IRuleManagerCache ruleCache,
            IRuleExecutionHandler executionHandler, TransactionManager transactionManager) {
        super();
        this.statusService = statusService;
        this.stateSaver = stateSaver;
        this.titleManager = titleManager;
        this.ruleCache = ruleCache;
        this.ruleExecutionHandler = executionHandler;
        this.transactionManager = transactionManager;
    }

    /**
     * Runs the requested rules synchronously. Waits until requested rules are done executing
     * before returning; no progress is reported, and titles that failed are thrown as a
     * RuleAsyncExecutionException.
     */
    @Override
    public void runRules(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId)
            throws Exception {
        List<Long> failedTitles;
        try {
            failedTitles = processTitleWithRuleSets(ruleSetIds, titleIds, correlationId, null);
        } finally {
            getStateServer().setFinishedSavedState(correlationId);
        }
        purge();
        if (!failedTitles.isEmpty()) {
            throw new RuleAsyncExecutionException(
                    "FAIL: The following title(s) failed during rule engine execution: "
                    + getFailedTitlesString(failedTitles));
        }
    }

    /**
     * Runs the requested rules on a new thread. The current thread returns immediately while the
     * rules on the content are running.
     */
    public void runRulesAsync(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId,
            EventHandlerCallback returnDestination) {
        // The thread purges even after a failure, and exceptions are only logged because there is
        // no caller to receive them.
        Runnable r = () -> {
            try {
                runRulesWithCallback(ruleSetIds, titleIds, correlationId, returnDestination);
            } catch (Exception e) {
                logger.error("Failed execution!", e);
            }
            purge();
        };
        (new Thread(r)).start();
    }

    /**
     * Internal method to run rules asynchronously, selectively returns a status back to callback.
     * Includes any relevant error information. Will stop on crashing errors but continue on
     * recoverable or non-impacting errors
     * 
     * @throws JMSException
     */
    private void runRulesWithCallback(List<Integer> ruleSetIds, List<Long> titleIds,
            String correlationId, EventHandlerCallback returnDestination) throws JMSException {
        try{
            List<Long> failedTitles = processTitleWithRuleSets(ruleSetIds, titleIds, correlationId,
                    returnDestination);
            if (!failedTitles.isEmpty()) {
                String failMessage = "FAIL: The following title(s) failed during rule engine execution: "
                    + getFailedTitlesString(failedTitles);
                reply(returnDestination, correlationId, false, failMessage, 0);
            } else {
                reply(returnDestination, correlationId, true, DONE_MSG, 100);
            }
        } catch (RuleAsyncExecutionException e) {
            reply(returnDestination, correlationId, false, e.getMessage(), 0);
            logger.error(e.getMessage(), e);
        } catch (Exception e) {
            reply(returnDestination, correlationId, false, "FAIL", 0);
            logger.error("Failed execution!", e);
        } finally {
            // The saved state is marked finished whether the request succeeded, failed titles or
            // hit the failure limit.
            getStateServer().setFinishedSavedState(correlationId);
        }

    }

    /**
     * Core functionality of runRules. Search ES for matching titles and run rules against them.
     * Routes to proper method to handle crash recovery or normal processing
     */
    private List<Long> processTitleWithRuleSets(List<Integer> ruleSetIds, List<Long> titleIds,
            String correlationId, EventHandlerCallback returnDestination) throws Exception {
        List<Long> failedTitles = new ArrayList<>();
        List<Integer> contentProcessingRuleSets = new ArrayList<>();
        List<Integer> otherRuleSets = new ArrayList<>();

        // separate content processing rule sets from the others
        getRuleSets(ruleSetIds, contentProcessingRuleSets, otherRuleSets);

        // start processing...
        BulkActionInfo previousState = getStateServer().getSavedState(correlationId);

        logger.info("EventHandlerJob: runRules");
        // is this request finished and in process of being removed?
        if (previousState.moveOn()) {
            logger.info("EventHandlerJob: moveOn");
            // nothing here to process...
        } else if (previousState.hasPreviousState()) {// was this interrupted?
            logger.info("EventHandlerJob: hasPrevious");
            // On recovery the failure list restored from saved state is returned, so failures from
            // before the interruption still appear in the final reply.
            failedTitles = previousState.getFailedTitles();
            processCrashRecovery(returnDestination, correlationId, otherRuleSets, previousState);
        } else {// normal processing
            logger.info("EventHandlerJob: processNormal");
            processNormal(returnDestination, correlationId, contentProcessingRuleSets,
                    otherRuleSets, titleIds, failedTitles);
        }
        logger.info(DONE_MSG);
        return failedTitles;
    }

    private static Date getOneHourAgo() {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR, -1);
        return cal.getTime();
    }

    /**
     * Purge saved state data based on a time interval. This method is used
     * to prevent the processing time of crash recovery cache lookups from slowing down at the rate
     * of the database size growing. We keep the date of the last purge stored statically and only
     * trigger further purges once an hour has passed since then
     */
    private void purge() {
        synchronized (lastPurgeDate) {
            // lastPurgeDate starts one hour before class load, so the first purge call after
            // loading always purges. After that, a purge runs at most once per hour.
            if (lastPurgeDate.compareTo(getOneHourAgo()) < 0) {
                getStateServer().purgeSavedState();
                lastPurgeDate = new Date();
            }
        }
    }

    /**
     * Process the previous call based on what has been left off. For any CP rules, the matching
     * titles from the saved data will be used. For non CP rules, the saved general processing
     * title IDs will be used
     */
    private void processCrashRecovery(EventHandlerCallback returnDestination, String correlationId,
            List<Integer> otherRuleSets, BulkActionInfo previousState) throws Exception {
        int woDelayTime = getWorkOrderDelayTimeInMilliSeconds();
        reply(returnDestination, correlationId, true,
                "Crash recovery: continuing proccessing rules for this request...", 1);

        // The CP rule sets to run are taken per title from saved state rather than from the
        // request, which is why contentProcessingRuleSets is not passed in here.
        Set<Map.Entry<Long, List<Integer>>> cpItems = previousState.getRuleSetSpecificItems()
                .entrySet();
        List<Long> generalTitleIds = previousState.getGeneralProcessingTitleIds();
        List<List<Long>> splitTitles = splitTitleList(generalTitleIds);
        int complete = 0;
        for (List<Long> subTitleIds : splitTitles) {
            int progress = (int) ((complete++) * STATUS_GRANULARITY * 100);
            if (progress < 100 && progress > 0) {
                reply(returnDestination, correlationId, true, "processing ...", progress);
            }
            for (Long tId : subTitleIds) {
                runNonCotentProcessingRules(tId, otherRuleSets,
                        previousState.getFailedTitles(), correlationId);
            }
        }

        // All general titles are handled before any content processing, and 91 is reported between
        // the two phases.
        reply(returnDestination, correlationId, true,
                "processing content processing ...", 91);
        for (Map.Entry<Long, List<Integer>> item : cpItems) {
            Long titleId = item.getKey();
            List<Integer> ruleSetIds = item.getValue();
            // The delay throttles content processing, which may create work orders. It sleeps once
            // before each title's CP rules, not once per rule set.
            if (woDelayTime != 0) {
                Thread.sleep(woDelayTime);
            }
            runCotentProcessingRules(titleId, ruleSetIds, previousState.getFailedTitles(),
                    correlationId);
        }
    }

    /**
     * Process the call normally, from the beginning of the process. The matching title IDs are
     * saved in the database and then the rules are run on those IDs. The titles are split and
     * processed in smaller chunks so that progress can be reported
     */
    private void processNormal(EventHandlerCallback returnDestination, String correlationId,
            List<Integer> contentProcessingRuleSets, List<Integer> otherRuleSets,
            List<Long> titleIds, List<Long> failedTitles) throws Exception {

        reply(returnDestination, correlationId, true,
                "Starting to process rules for this request...", 1);
        logger.info("Starting to process rules for this request...");
        int woDelayTime = getWorkOrderDelayTimeInMilliSeconds();
        // With no rule sets, nothing is searched and no state is saved.
        if (otherRuleSets.isEmpty() && contentProcessingRuleSets.isEmpty()) {
            logger.info("No rule sets to run.");
            reply(returnDestination, correlationId, true, "No rule sets to run.", 100);
        } else {
            reply(returnDestination, correlationId, true, "Searching for titles...", 2);
            logger.info("Searching for titles...");
            
            List<Integer> ruleSets = new ArrayList<Integer>(contentProcessingRuleSets.size()
                + otherRuleSets.size());
            ruleSets.addAll(contentProcessingRuleSets);
            ruleSets.addAll(otherRuleSets);
            
            IRuleManager ruleManager = InjectionUtil.injectInstance(
                "cms/RuleManagerImpl/local", IRuleManager.class);
            TreRuleSet ruleSetObj = null;
            List<TreRuleSet> ruleSetObjs = ruleManager.getRuleSets(ruleSets);
            if (!ruleSetObjs.isEmpty()) {
                ruleSetObj = ruleSetObjs.get(0);
            }
           
            // A null list means titles are found through the rule sets' filters; an empty list is
            // processed as given.
            if (titleIds == null) {
                titleIds = new ArrayList<>(getTitlesUsingTitleFilter(ruleSets));
            }
            int totalItems = titleIds.size();
            int jobLimit = 0;
            // The job limit comes only from the first rule set that the manager returns, even when
            // several were requested. For example, 500 titles with a limit of 100 keep the first
            // 100, while 50 titles with a limit of 100 lower the limit to 50.
            if (ruleSetObj != null && totalItems > 0) {
                jobLimit = ruleSetObj.getJobLimit();
                if (jobLimit != 0) {
                    totalItems = totalItems > jobLimit ? jobLimit : totalItems;
                    jobLimit = jobLimit > totalItems ? totalItems : jobLimit;
                    logger.info("RuleSet joblimit is set to " + jobLimit);
                    // Titles found by the filter come from a HashSet, so which titles survive the
                    // limit follows that set's iteration order.
                    titleIds = addLimitedTitleIds(titleIds, jobLimit);
                }
            }
            // State is saved after the job limit is applied, so crash recovery resumes only the
            // trimmed list and not every matched title.
            getStateServer().saveState(correlationId, titleIds, contentProcessingRuleSets,
                    !otherRuleSets.isEmpty());
            List<List<Long>> splitTitles = splitTitleList(titleIds);
            int complete = 0;
            logger.info("Processing " + (titleIds == null ? 0 : titleIds.size()) + " titles...");
            int totalTitles = 0;
            for (List<Long> subTitleIds : splitTitles) {
                // Chunk index times 10 gives 0, 10, ... 90. The first chunk reports nothing
                // because 0 is filtered out, and 100 is left for the final reply.
                int progress = (int) ((complete++) * STATUS_GRANULARITY * 100);
                if (progress < 100 && progress > 0) {
                    reply(returnDestination, correlationId, true, "processing...", progress);
                }
                for (Long tId : subTitleIds) {
                    // This second guard stops at the limit even though the list was already
                    // trimmed. It returns without a 100% reply; the caller sends the final reply.
                    if (jobLimit != 0 && totalTitles >= jobLimit) {
                        return;
                    }
                    logger.info("Processing titleId: " + tId);
                    if (!otherRuleSets.isEmpty()) {
                        runNonCotentProcessingRules(tId, otherRuleSets, failedTitles, correlationId);
                    }
                    if (!contentProcessingRuleSets.isEmpty()) {
                        if (woDelayTime != 0) {
                            Thread.sleep(woDelayTime);
                        }
                        runCotentProcessingRules(tId, contentProcessingRuleSets, failedTitles,
                            correlationId);
                    }
                    totalTitles++;
                }
            }
        }
    }

    private List<Long> addLimitedTitleIds(List<Long> titleIds, int jobLimit) {
        List<Long> limitedTitleIds = new ArrayList<Long>();
        for (int i = 0; i < titleIds.size(); i++) {
            limitedTitleIds.add(titleIds.get(i));
            // Stops after copying jobLimit items; for example, a limit of 3 copies indexes 0, 1
            // and 2.
            if (i >= jobLimit - 1) {
                break;
            }
        }
        return limitedTitleIds;
    }

    /**
     * Run non content processing rules against the specified titleId. The title is loaded for
     * update and saved if a rule has modified it. After a metadata update, the CP rule sets
     * triggered by the NORMALIZED event will be run for the given titleId.
     * 
     * @param titleId
     * @param ruleSetIds non CP RuleSets to run
     * @param correlationId
     * @throws Exception
     */
    void runNonCotentProcessingRules(Long titleId, List<Integer> ruleSetIds,
            List<Long> failedTitles, String correlationId)
            throws Exception {
        TransactionManager tm = getCurrentTransaction();
        try {
            List<Integer> cprsIds = new ArrayList<>();
            tm.begin();
            Title title = getTitleManager().getForUpdate(titleId);

            RuleResults result = getRuleExecutionHandler().runRuler(title,
                    ruleSetIds);

            if (result.isModified()) {
                ITitleActionSource source = new TitleActionSource("Rules", null, "sys");
                getTitleManager().save(title, source);

                // The NORMALIZED status is sent only when a normalization rule ran and the title
                // changed.
                if(result.ranRuleType("NORMALIZATION")) {
                    NormalizedItem normalizedItem = RuleResultsBuilder.composeNormalizedItem(result);
                    statusService.sendStatus(title, "NORMALIZED",normalizedItem.getNormalizationChangeInfo(), true, source.getComponentName(),source.getEntityName(),source.getID());
                }

                // filter in memory for CP rule sets using the specific trigger
                List<TreRuleSetCachable> cprs = getRuleManagerCache()
                        .getRuleSetsByPackage("PROCESSING");
                for (TreRuleSetCachable rs : cprs) {
                    if (rs.getEvents().contains(TreEvent.NORMALIZED)) {
                        cprsIds.add(rs.getRuleSetId());
                    }
                }
                // The NORMALIZED-triggered CP rule sets are stored against this title before
                // commit, so recovery can still run them if the process dies before
                // runCotentProcessingRules.
                getStateServer().saveState(correlationId, titleId, cprsIds);
            }
            // Clearing the general-processing entry in the same transaction as the title save
            // means a rollback leaves the title pending for crash recovery.
            getStateServer().deleteSavedStateGeneral(correlationId, titleId);
            // The commit must come first because runCotentProcessingRules begins its own
            // transaction on the same transaction manager. When the title was not modified,
            // cprsIds is empty and that call only opens and commits an empty transaction.
            tm.commit();
            runCotentProcessingRules(titleId, cprsIds, failedTitles, correlationId);
        } catch (InactiveTitleException e) {
            tryRollback(tm);
            logger.warn(ERROR_MSG_INACTIVE_TITLE, e);
        } catch (TitlePersistenceException e){
            tryRollback(tm);
            // A persistence error caused by a search failure is treated like an inactive title: it
            // is logged and not counted as a failure.
            if (e.getCause() instanceof SearchException){
                logger.warn(ERROR_MSG_INACTIVE_TITLE, e);
            } else {
                handleRunRulesException(titleId, correlationId, e, failedTitles);
            }
        } catch (Exception ex) {
            if (ex instanceof RuleAsyncExecutionException) {
                throw ex;
            }
            tryRollback(tm);
            handleRunRulesException(titleId, correlationId, ex, failedTitles);
        }
    }

    /**
     * Run content processing rule sets against the specified title. If any failures are caught for
     * the specific titleId, save state will be updated and the list of failed titles will be
     * updated
     * 
     * @param titleId
     * @param ruleSetIds CP RuleSets to run
     * @param failedTitles List of onging titles that have failed so far
     * @param correlationId Unique ID
     * @throws Exception
     */
    private void runCotentProcessingRules(Long titleId, List<Integer> ruleSetIds,
            List<Long> failedTitles, String correlationId) throws Exception {
        TransactionManager tm = getCurrentTransaction();
        try {
            tm.begin();
            Title title = getTitleManager().get(titleId);
            for (Integer ruleSetId : ruleSetIds) {
                getRuleExecutionHandler().runScheduledRuler(title,
                        Arrays.asList(ruleSetId));
                // Each rule set's saved entry is deleted inside the shared transaction. A failure
                // on a later rule set rolls back every deletion for this title, so recovery reruns
                // all of its CP rule sets.
                getStateServer().deleteSavedStateContentProcessing(correlationId, titleId,
                        ruleSetId);
            }
            tm.commit();
        } catch (InactiveTitleException e) {
            tryRollback(tm);
            logger.warn(ERROR_MSG_INACTIVE_TITLE, e);
        } catch(TitlePersistenceException e){
            tryRollback(tm);
            if (e.getCause() instanceof SearchException){
                logger.warn(ERROR_MSG_INACTIVE_TITLE, e);
            } else {
                handleRunRulesException(titleId, correlationId, e, failedTitles);
            }
        } catch (Exception ex) {
            tryRollback(tm);
            handleRunRulesException(titleId, correlationId, ex, failedTitles);
        }
    }

    /**
     * Tracks the relevant information dealing with an exception during the execution of a request.
     * If the number of failures reaches the max specified allowed then an error will be thrown
     * resulting in the entire request failing and becoming unrecoverable
     * 
     * @param titleId
     * @param correlationId Unique ID
     * @param e
     * @param failedTitles List of onging titles that have failed so far
     * @throws RuleAsyncExecutionException
     */
    private void handleRunRulesException(Long titleId, String correlationId, Exception e,
            List<Long> failedTitles) throws RuleAsyncExecutionException {
        String msg;
        getStateServer().setTitleFailed(correlationId, titleId);
        failedTitles.add(titleId);
        // The failure that reaches the limit is recorded in saved state and in the list before the
        // throw, so the final message names all 25 titles. The exception escapes the per-title
        // loops and ends the whole request.
        if (failedTitles.size() >= MAX_FAILURES_TOLERATED) {
            msg = "FAIL: "
                    + "Max failures tolerated reached. Failed titles: "
                    + getFailedTitlesString(failedTitles);
            throw new RuleAsyncExecutionException(msg, e);
        } else {
            msg = "Error while running rules. See stack trace for more info.";
            logger.error(msg, e);
        }
    }

    /**
     * Converts a list of ID's to a String format for output
     * 
     * @param failures
     * @return
     */
    private String getFailedTitlesString(List<Long> failures) {
        StringBuilder result = new StringBuilder();
        for (Long id : failures) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(id);
        }
        return result.toString();
    }

    /**
     * Reply back with current status of the request
     * 
     * @param correlationId
     * @param success
     * @param message
     * @param percent
     * @throws JMSException
     */
    private void reply(EventHandlerCallback callback, String correlationId, boolean success,
            String message, int percent) throws JMSException {
        // The synchronous path passes a null callback, so every status update is dropped there.
        if (callback != null) {
            callback.onMessage(correlationId, success, message, percent);
        }
    }

    private Set<Long> getTitlesUsingTitleFilter(Collection<Integer> ruleSetIds)
            throws Exception {
        logger.info("loading titles from elasticsearch.");

        // A set, so a title matched by several rule sets is processed once.
        Set<Long> resultTitleIds = new HashSet<>();

        TransactionManager tm = getCurrentTransaction();
        IRuleManager ruleManager = InjectionUtil.injectInstance(
                "cms/RuleManagerImpl/local", IRuleManager.class);

        ITitleSearchService titleSearchService = InjectionUtil
                .injectInstance("cms/TitleSearchServiceProxy/local",
                        ITitleSearchService.class);
        try {
            tm.begin();

            List<TreRuleSet> ruleSets = ruleManager.getRuleSets(ruleSetIds);
            for (TreRuleSet rs : ruleSets) {
                // Disabled rule sets add no titles, but they are still counted when choosing the
                // job limit and when running rules.
                if (!rs.getEnabled()) {
                    continue;
                }
                boolean runOnGlobal = rs.isRunOnGlobal();
                Set<Integer> sites = getSiteIds(rs.getSites());
                // A global rule set that also has sites collects both master titles and
                // distribution-site titles. A non-global rule set with no sites passes an empty
                // site set to the search.
                if (runOnGlobal && !sites.isEmpty()) {
                    resultTitleIds.addAll(titleSearchService.getMasterTitleIdsFromES((rs
                            .getFilter().getRootNode())));
                    resultTitleIds.addAll(titleSearchService.getSiteTitleIdsfromES(
                            (rs.getFilter().getRootNode()), sites, SiteType.DISTRIBUTION_SITE));
                } else if (runOnGlobal) {
                    resultTitleIds.addAll(titleSearchService.getMasterTitleIdsFromES((rs
                            .getFilter().getRootNode())));
                } else {
                    resultTitleIds
                            .addAll(titleSearchService.getSiteTitleIdsfromES(
                                    (rs.getFilter().getRootNode()), sites,
                                    SiteType.DISTRIBUTION_SITE));
                }
            }
            logger.info("finished loading " + resultTitleIds.size() + " titles.");
            tm.commit();
            return resultTitleIds;
        } catch (Exception e) {
            tryRollback(tm);
            throw e;
        }
    }

    private Set<Integer> getSiteIds(Set<Site> sites) {
        Set<Integer> results = new HashSet<>();
        if (sites == null) {
            return results;
        }
        addAllDistSiteIds(sites, results);
        return results;
    }

    private void addAllDistSiteIds(Collection<Site> sites, Set<Integer> siteIds) {
        for (Site site : sites) {
            if (site instanceof DistributionSite) {
                siteIds.add(site.getId());
            } else if (site instanceof LogicalSite) {
                // Logical sites are flattened recursively to their distribution-site descendants.
                // Other site types are ignored.
                addAllDistSiteIds(((LogicalSite) site).getSiteChildren(), siteIds);
            }
        }
    }

    /**
     * Rollback errors are only logged, so the caller's own exception handling continues.
     */
    private void tryRollback(TransactionManager tm) {
        try {
            tm.rollback();
        } catch (Exception ex) {
            logger.warn("Tried to rollback but was unable to do so. ", ex);
        }
    }

    /**
     * Split titles into strips (or chunks) of roughly a tenth of the list each, used for
     * progress reporting
     * 
     * @param titles
     * @return
     */
    private List<List<Long>> splitTitleList(List<Long> titles) {
        List<List<Long>> result = new ArrayList<List<Long>>();
        int total = titles.size();
        int m = 1;
        int end = 0;
        while (true) {
            int start = end;
            // Chunk boundaries are floor(total * 0.1 * m), so 25 titles give chunks ending at 2,
            // 5, 7, 10, 12, 15, 17, 20, 22 and 25. With fewer than ten titles some chunks are
            // empty: 5 titles start with an empty chunk ending at 0. An empty list still yields
            // one empty chunk.
            end = (int) Math.floor(total * STATUS_GRANULARITY * m);
            result.add(titles.subList(start, Math.min(end, total)));
            if (end >= total) {
                break;
            }
            m++;
        }
        return result;
    }

    /**
     * Splits the RuleSets up into 2 categories. CP and non CP RuleSets
     * 
     * @param ruleSetIds
     * @param contentProcessingRuleSets
     * @param otherRuleSets
     * @throws Exception
     */
    private void getRuleSets(List<Integer> ruleSetIds, List<Integer> contentProcessingRuleSets,
            List<Integer> otherRuleSets) throws Exception {
        // load cache and split the rule sets
        Collection<TreRuleSetCachable> ruleSets = getRuleManagerCache().getRuleSets(ruleSetIds);
        for (TreRuleSetCachable rs : ruleSets) {
            // Split by package name: only the "PROCESSING" package counts as content processing.
            if (rs.getTpackage().getName().equals("PROCESSING")) {
                contentProcessingRuleSets.add(rs.getRuleSetId());
            } else {
                otherRuleSets.add(rs.getRuleSetId());
            }
        }
    }

    /**
     * Get services needed to handle the execution
     */
    private void initServiceInstance() {
        if (statusService == null) {
            statusService = new TitleStatusService();
        }
        if (stateSaver == null) {
            stateSaver = InjectionUtil.injectInstance(
                    "cms/BulkExecutionDao/local", IBulkActionInfoDao.class);
        }
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance(
                    "cms/TitleManagerProxy/local", ITitleManager.class);
        }
        if (ruleCache == null) {
            ruleCache = InjectionUtil.injectInstance(
                    "cms/RuleManagerCache/local", IRuleManagerCache.class);
        }
        if (ruleExecutionHandler == null) {
            ruleExecutionHandler = InjectionUtil
                    .injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
        }
        if (transactionManager == null) {
            try {
                transactionManager = (TransactionManager) new InitialContext()
                        .lookup("java:/TransactionManager");
            } catch (Exception e) {
                logger.error("Failed to get current transaction manager:", e);
            }
        }
    }

    private IBulkActionInfoDao getStateServer() {
        return stateSaver;
    }

    private ITitleManager getTitleManager() {
        return titleManager;
    }

    private IRuleManagerCache getRuleManagerCache() {
        return ruleCache;
    }

    private IRuleExecutionHandler getRuleExecutionHandler() {
        return ruleExecutionHandler;
    }

    private TransactionManager getCurrentTransaction() {
        return transactionManager;
    }

    public static int getWorkOrderDelayTimeInMilliSeconds() {

        IConfigurationService configService = InjectionUtil.injectInstance(
                "cms/ConfigurationService/local", IConfigurationService.class);
        int delayTimeInSeconds = DEFAULT_DELAY_SENDING_REQUEST;

        try {
            String throttling = configService.getProperties(SCHEDULER_PROPERTIES_GROUP_NAME).get(
                    PROPERTY_NAME_DELAY_SENDING_REQUEST);

            // The property is read in seconds and multiplied by 1000, so "3" gives 3000 ms. A
            // missing, blank or non-numeric value falls back to 1 second, and 0 turns the sleep
            // off.
            delayTimeInSeconds = Integer.parseInt(throttling.trim());
        } catch (Exception e) {
            logger.error("Failed to get workOrders Per Minute property. Using default value ", e);
        }
        return delayTimeInSeconds * 1000;
    }
}
