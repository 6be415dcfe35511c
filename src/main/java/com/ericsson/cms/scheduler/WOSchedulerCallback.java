/*
 * Turns a fired scheduler job into workflow "create" work-order messages, one per associated
 * entity when no filter name is given, or one per action context (title) of each entity when it
 * is. The job's mapping parameters become message variables: a plain value is copied, while a
 * "$"-prefixed value is a reference resolved from the execution date, title metadata, context or
 * common parameters, or client-supplied values. Progress is saved through the recovery service
 * under two keys: the set of processed entity ids and a map from entity id to processed title ids.
 * Each save runs in its own JTA transaction, so a recovering run skips what was already submitted.
 * When a processing path returns normally, the recovery state is deleted and marked done.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.conf.SchedulerPropertiesReader;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Holds no instance state; collaborators are fetched through InjectionUtil and the transaction
 * manager through JNDI on every use.
 */
public class WOSchedulerCallback implements ISchedulerCallback {

    private static final Logger logger = Logger.getLogger(WOSchedulerCallback.class);
    /**
     * Mapping values starting with this prefix are references resolved at run time; any other
     * non-null value is passed through literally.
     */
    private static final String REFERENCE_PREFIX = "$";
    /**
     * Reference name, after the prefix, that resolves to the execution date formatted as
     * yyyy-MM-dd.
     */
    private static final String EXEC_DATE = "General.Job Execution Date";
    /**
     * The rest of such a reference is an asset path plus a trailing xpath, handed to evaluate.
     */
    private static final String TITLE_METADATA_PREFIX = "Title Metadata.";
    /**
     * Mapping key, not value, whose value is always replaced by the context's title id on the
     * title-dependent path.
     */
    private static final String TITLE_ID = "titleId";
    /**
     * SimpleDateFormat is not thread-safe, so every use formats through a clone rather than this
     * shared instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Recovery key for the HashSet of entity ids whose work is finished.
     */
    private static final String PROCESSED_ENTITY_IDS = "ProcessedEntityIds";
    /**
     * Recovery key for the map from entity id to the set of title ids already submitted.
     */
    private static final String PROCESSED_ENTITY_TITLE_IDS = "ProcessedEntityTitleIdMap";
    /**
     * Recorded in place of a null entity id, so the run with no associated entity still has a
     * concrete key in both recovery structures.
     */
    private static final Long NO_ENTITY_ID = -1L;

    /**
     * Dispatches to one of the two processing paths and then clears the recovery state. If a path
     * throws, the clearing block is never reached, so the saved progress survives for a recovering
     * run.
     */
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName, Date filterValue,
            Date execDate, IRecoveryService rs) {

        logger.debug(MessageFormat.format("WOSchedulerCallback: {0} | {1} | {2} | {3} | {4}", associatedEntityType, associatedEntityIds,
                filterName, filterValue, execDate));

        // Replacing an empty or null set with {null} makes each loop below run exactly once,
        // passing null to the client as the entity id.
        if (associatedEntityIds == null || associatedEntityIds.isEmpty()) {
            // a single null entry stands for "no associated entity"
            associatedEntityIds = new HashSet<Long>();
            associatedEntityIds.add(null);
        }

        // A null filter name selects the path that needs no titles; any filter name selects the
        // per-title path.
        if (filterName == null) {
            processTitleIndependentJob(jobId, associatedEntityType, associatedEntityIds, execDate, rs);
        } else {
            processTitleDependentJob(jobId, associatedEntityType, associatedEntityIds, filterName, filterValue, execDate, rs);
        }

        // Deleting and marking done share one transaction, so either both take effect or neither
        // does.
        TransactionManager transactionManager = null;
        try {

            transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
            transactionManager.begin();

            rs.deleteAll();
            rs.markDone();

            transactionManager.commit();

        } catch (Throwable t) {
            // A failure here is logged, not rethrown, so the job still ends normally.
            logger.error("Error while clearing recovery state: ", t);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                logger.error("Could not rollback transaction: ", e1);
            }
        }
    }

    /**
     * For each pending entity, asks the client for an execution context and submits one work order
     * per pending action context. It then marks the entity processed. Any failure during
     * submission or saving is rethrown, stopping the job with its recovery state intact.
     */
    private void processTitleDependentJob(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs) {
        IWOSchedulerClient client = getWOScheduler().getClientByName(associatedEntityType);
        WOJob woJob = getWOScheduler().getScheduleByJobIdInternal(jobId);
        int woDelayTime = SchedulerPropertiesReader.getWorkOrderDelayTimeInMilliSeconds();

        // On recovery, entities already recorded as fully processed are removed before any work
        // starts.
        if (rs.isRecovering()) {
            try {
                associatedEntityIds = getPendingAssociationIds(associatedEntityIds, rs);

            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Error while reading processedIds: ", e);
            }
        }
        for (Long associatedEntityId : associatedEntityIds) {
            // The filter name and value are passed through, and the client decides which action
            // contexts apply to this entity.
            ExecutionContext ec = client.getExecutionContext(associatedEntityId, filterName, filterValue);
            if (ec.getActionContexts() != null) {
                List<ActionContext> acs = ec.getActionContexts();
                // Within a partly processed entity, contexts whose title ids were already saved
                // are dropped to avoid duplicate work orders.
                if (rs.isRecovering()) {
                    // Null is mapped to -1 here because that is the key under which titles for a
                    // null entity are saved.
                    if (associatedEntityId == null) {
                        acs = getPendingContexts(NO_ENTITY_ID, acs, rs);
                    } else {
                        acs = getPendingContexts(associatedEntityId, acs, rs);
                    }
                }
                for (ActionContext ac : acs) {

                    // Variables are rebuilt for every context because references such as title
                    // metadata differ per title.
                    Map<String, String> variables = new HashMap<>();
                    if (woJob.getWoMappingParams() != null) {
                        for (Map.Entry<String, String> entry : woJob.getWoMappingParams().entrySet()) {
                            String paramValue = null;
                            if (entry.getKey().equals(TITLE_ID)) {
                                paramValue = Long.toString(ac.getTitleId());
                            } else {
                                // A null mapping value leaves a null variable in the map rather
                                // than skipping the key.
                                if (entry.getValue() != null) {

                                    // References are tried in this order: execution date, title
                                    // metadata, the context's own parameters, then the execution
                                    // context's common parameters. For example "$Title
                                    // Metadata.A.B.x" gives the title reference "A.B.x".
                                    if (entry.getValue().startsWith(REFERENCE_PREFIX)) {
                                        String reference = entry.getValue().substring(REFERENCE_PREFIX.length());
                                        if (reference.equals(EXEC_DATE)) {
                                            paramValue = ((DateFormat) DATE_FORMAT.clone()).format(execDate);
                                        } else if (reference.startsWith(TITLE_METADATA_PREFIX)) {
                                            String titleReference = reference.substring(TITLE_METADATA_PREFIX.length());
                                            // The title is loaded again for every metadata
                                            // parameter of every context.
                                            Title title = getTitleManager().get(ac.getTitleId());
                                            paramValue = evaluate(title, titleReference);
                                        } else if (ac.getWorkOrderMappingParams() != null
                                                && ac.getWorkOrderMappingParams().containsKey(reference)) {
                                            paramValue = (String) ac.getWorkOrderMappingParams().get(reference);
                                        } else if (ec.getCommonWOParams() != null && ec.getCommonWOParams().containsKey(reference)) {
                                            paramValue = (String) ec.getCommonWOParams().get(reference);
                                        } else {
                                            // This throw is outside the transaction below, so it
                                            // propagates out of performAction and leaves recovery
                                            // state uncleared.
                                            throw new RuntimeException(MessageFormat.format(
                                                    "Invalid workorder mapping reference parameter. WOJobId: {0} | Param Value: {1}",
                                                    woJob.getId(), entry.getValue()));
                                        }

                                    } else {
                                        paramValue = entry.getValue();
                                    }
                                }
                            }
                            variables.put(entry.getKey(), paramValue);
                        }
                    }
                    // Each work order gets its own transaction, so a title is saved only together
                    // with its own successful submission.
                    TransactionManager transactionManager = null;
                    try {

                        transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
                        transactionManager.begin();
                        // The configured delay throttles submissions, is applied once per work
                        // order inside the open transaction, and a value of 0 disables it.
                        if (woDelayTime != 0) {
                            Thread.sleep(woDelayTime);
                        }
                        boolean woRequestSubmitted = createWorkOrder(woJob.getTemplateName(), woJob.getPriority(), variables);
                        // createWorkOrder reports failure by returning false rather than throwing.
                        // A failed submission rolls back and saves nothing, so the title stays
                        // pending on recovery.
                        if (woRequestSubmitted) {
                            if (associatedEntityId == null) {
                                saveProcessedTitleId(NO_ENTITY_ID, ac.getTitleId(), rs);
                            } else {
                                saveProcessedTitleId(associatedEntityId, ac.getTitleId(), rs);
                            }
                            transactionManager.commit();
                        } else {
                            transactionManager.rollback();
                        }
                    } catch (Throwable t) {
                        logger.error("Error while saving processed titleId: ", t);

                            try {
                                transactionManager.rollback();
                            } catch (Exception e1) {
                                logger.error("Could not rollback transaction: ", e1);
                            }

                        // Rethrowing stops the whole job, including remaining contexts and
                        // entities.
                        throw new RuntimeException(MessageFormat.format("Error while saving processed titleId: {0}", t.getMessage()));
                    }
                }

            }
            // Reached after all contexts of the entity, and also when the context has no action
            // contexts, marking the entity as fully done for later recovery.
            TransactionManager transactionManager = null;
            try {

                transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
                transactionManager.begin();
                if (associatedEntityId == null) {
                    saveEntityId(NO_ENTITY_ID, rs);
                } else {
                    saveEntityId(associatedEntityId, rs);
                }
                transactionManager.commit();
            } catch (Throwable t) {
                logger.error("Error while saving associatedEntityId: ", t);

                    try {
                        transactionManager.rollback();
                    } catch (Exception e1) {
                        logger.error("Could not rollback transaction: ", e1);
                    }

                throw new RuntimeException(MessageFormat.format("Error while saving associatedEntityId: {0}", t.getMessage()));
            }
        }
    }

    // get the contexts oh which work orders have NOT already been created to avoid duplicates
    private List<ActionContext> getPendingContexts(Long associatedEntityId, List<ActionContext> acs, IRecoveryService rs) {
        // Reads the processed-title map in its own transaction. With no stored map, or no entry
        // for this entity, the given list itself is returned. Otherwise contexts are filtered by
        // title id: titles 5, 6, 7 with {6} processed give 5 and 7.
        TransactionManager transactionManager = null;
        List<ActionContext> pendingAcs = new ArrayList<>();
        try {
            transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
            transactionManager.begin();
            @SuppressWarnings("unchecked")
            Map<Long, Set<Long>> processedEntityTitleIds = (Map<Long, Set<Long>>) rs.get(PROCESSED_ENTITY_TITLE_IDS);

            if (processedEntityTitleIds == null) {
                pendingAcs = acs;
            } else {
                Set<Long> processedTitles = processedEntityTitleIds.get(associatedEntityId);
                if (processedTitles == null) {
                    pendingAcs = acs;
                } else {
                    for (ActionContext ac : acs) {
                        if (!processedTitles.contains(ac.getTitleId())) {
                            pendingAcs.add(ac);
                        }
                    }
                }
            }
            transactionManager.commit();
            return pendingAcs;
        } catch (Throwable t) {
            try {
                // Rollback goes through the current transaction object, and only when a manager
                // and a transaction exist.
                if (transactionManager != null && transactionManager.getTransaction() != null) {
                    transactionManager.getTransaction().rollback();
                }
            } catch (Exception e) {
                logger.error("Error while rolling back tx: ", t);
            }
            throw new RuntimeException(MessageFormat.format("Error while reading persisted state: {0}", t.getMessage()));
        }

    }

    // save the entityId and titleId used for work order request
    private void saveProcessedTitleId(long entityId, long titleId, IRecoveryService rs) throws InvalidClassException, NotSerializableException,
    ClassNotFoundException {

        // A read-modify-write of the whole map; it relies on the caller's open transaction to
        // commit together with the work-order submission.
        @SuppressWarnings("unchecked")
        Map<Long, Set<Long>> processedEntityTitleIds = (Map<Long, Set<Long>>) rs.get(PROCESSED_ENTITY_TITLE_IDS);
        Set<Long> processedTitleIds;
        // The first save ever creates the map holding a single set containing this title id.
        if (processedEntityTitleIds == null) {
            processedEntityTitleIds = new HashMap<Long, Set<Long>>();
            processedTitleIds = new HashSet<>();
            processedTitleIds.add(titleId);
        } else {
            processedTitleIds = processedEntityTitleIds.get(entityId);
            if (processedTitleIds == null) {
                processedTitleIds = new HashSet<Long>();
            }
            processedTitleIds.add(titleId);
        }
        // The put is needed because the set may have just been created and not yet be in the map.
        processedEntityTitleIds.put(entityId, processedTitleIds);

        // The whole map is written back under the same key, replacing the previous value.
        rs.save(PROCESSED_ENTITY_TITLE_IDS, (Serializable) processedEntityTitleIds);
    }

    /**
     * Submits one work order per pending entity, resolving references from the execution date or
     * values the client supplies for that entity. An entity id is saved only after its submission
     * succeeds.
     */
    private void processTitleIndependentJob(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, Date execDate,
            IRecoveryService rs) {
        IWOSchedulerClient client = getWOScheduler().getClientByName(associatedEntityType);

        WOJob woJob = getWOScheduler().getScheduleByJobIdInternal(jobId);
        int woDelayTime = SchedulerPropertiesReader.getWorkOrderDelayTimeInMilliSeconds();
        Set<Long> pendingAssociatedEntityIds = associatedEntityIds;
        if (rs.isRecovering()) {
            logger.debug(MessageFormat.format("Recovering WO job: {0}", jobId));
            try {
                // On recovery, entities already saved as processed are skipped.
                pendingAssociatedEntityIds = getPendingAssociationIds(associatedEntityIds, rs);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Error while reading processedIds: ", e);
            }
        }
        // Unlike the title-dependent path, a failure here is logged and rolled back and the loop
        // goes on to the next entity.
        for (Long associatedEntityId : pendingAssociatedEntityIds) {
            Map<String, String> variables = new HashMap<>();
            if (woJob.getWoMappingParams() != null) {
                Map<String, String> clientParamValues = null;
                // The client is queried once per entity, and only when the job has mapping
                // parameters.
                clientParamValues = client.getParameterValuesForWorkOrderMapping(associatedEntityId);

                for (Map.Entry<String, String> entry : woJob.getWoMappingParams().entrySet()) {
                    String paramValue = null;
                    if (entry.getValue() != null) {

                        if (entry.getValue().startsWith(REFERENCE_PREFIX)) {
                            String reference = entry.getValue().substring(REFERENCE_PREFIX.length());
                            // Only two reference sources exist on this path: the execution date,
                            // then the client's values for this entity.
                            if (reference.equals(EXEC_DATE)) {
                                paramValue = ((DateFormat) DATE_FORMAT.clone()).format(execDate);
                            } else if (clientParamValues != null && clientParamValues.containsKey(reference)) {
                                paramValue = clientParamValues.get(reference);
                            } else {
                                // Thrown outside the transaction and not caught here, so this
                                // error, unlike submission failures, ends the job before recovery
                                // state is cleared.
                                throw new RuntimeException(MessageFormat.format(
                                        "Invalid workorder mapping reference parameter. WOJobId: {0} | Param Value: {1}", woJob.getId(),
                                        entry.getValue()));
                            }

                        } else {
                            paramValue = entry.getValue();
                        }
                    }
                    variables.put(entry.getKey(), paramValue);
                }
            }

            TransactionManager transactionManager = null;
            try {

                transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
                transactionManager.begin();
                if (woDelayTime != 0) {
                    Thread.sleep(woDelayTime);
                }

                boolean woRequestSubmitted = createWorkOrder(woJob.getTemplateName(), woJob.getPriority(), variables);
                // When submission fails, the transaction still commits but nothing was saved, so
                // the entity remains pending for a recovering run.
                if (woRequestSubmitted) {
                    saveEntityId(associatedEntityId, rs);
                }
                transactionManager.commit();
            } catch (Throwable t) {
                logger.error("Error while saving processed associatedEntityId: ", t);
                try {
                    transactionManager.rollback();
                } catch (Exception e1) {
                    logger.error("Could not rollback transaction: ", e1);
                }

            }
        }

    }

    /**
     * Adds one entity id to the stored HashSet, creating it on first use. A null id is stored as
     * -1, since the title-independent caller passes ids unmapped. It runs inside the caller's
     * transaction.
     */
    private void saveEntityId(Long associatedEntityId, IRecoveryService rs) throws ClassNotFoundException, InvalidClassException,
    NotSerializableException {

        @SuppressWarnings("unchecked")
        HashSet<Long> peIds = (HashSet<Long>) rs.get(PROCESSED_ENTITY_IDS);
        if (peIds == null) {
            peIds = new HashSet<Long>();
        }
        if (associatedEntityId == null) {
            peIds.add(NO_ENTITY_ID);
        } else {
            peIds.add(associatedEntityId);
        }

        rs.save(PROCESSED_ENTITY_IDS, peIds);
    }

    /**
     * Returns the subset of the given ids not yet saved as processed, reading the stored set in
     * its own transaction. With nothing stored, the given set itself is returned.
     */
    private Set<Long> getPendingAssociationIds(Set<Long> associatedEntityIds, IRecoveryService rs) throws ClassNotFoundException {
        TransactionManager transactionManager = null;
        try {

            transactionManager = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
            transactionManager.begin();
            @SuppressWarnings("unchecked")
            Set<Long> processedEntityIds = (HashSet<Long>) rs.get(PROCESSED_ENTITY_IDS);

            Set<Long> pendingIds;
            if (processedEntityIds == null) {
                pendingIds = associatedEntityIds;
            } else {
                // The no-entity run is {null}, but it is saved as -1, so the loop below would
                // never match it. This case returns an empty set when -1 is recorded.
                if (associatedEntityIds.size() == 1 && associatedEntityIds.contains(null) && processedEntityIds.contains(NO_ENTITY_ID)) {
                    pendingIds = new HashSet<Long>();
                } else {
                    pendingIds = new HashSet<Long>();
                    for (Long id : associatedEntityIds) {
                        // For example, ids {1, 2, 3} with {2} stored give {1, 3}.
                        if (!processedEntityIds.contains(id)) {
                            pendingIds.add(id);
                        }
                    }
                }
            }
            transactionManager.commit();
            if (pendingIds != null) {
                logger.debug(MessageFormat.format("Pending association ids: {0}", pendingIds));
            }

            return pendingIds;
        } catch (Throwable t) {
            try {
                if (transactionManager != null && transactionManager.getTransaction() != null) {
                    transactionManager.getTransaction().rollback();
                }
            } catch (Exception e) {
                logger.error("Error while rolling back tx: ", t);
            }
            // Any read failure becomes an unchecked exception, so the declared
            // ClassNotFoundException is never thrown out of this method.
            throw new RuntimeException(MessageFormat.format("Error while reading persisted state: {0}", t.getMessage()));
        }

    }

    /**
     * Splits the reference at its last '.': the part before is split on '.' into asset types, the
     * part after is the xpath. "A.B.x" gives assets [A, B] and xpath "x". The reference must
     * contain at least one '.', otherwise the substring call throws.
     */
    private String evaluate(Title title, String titleReference) {
        int xpathDelimIndex = titleReference.lastIndexOf('.');

        // Extract out the assets.
        String assetReference = titleReference.substring(0, xpathDelimIndex);
        String[] assetTypes = assetReference.split("\\.");

        // Extract out the xpath.
        List<String> assetTypesList = Arrays.asList(assetTypes);
        String xpath = titleReference.substring(xpathDelimIndex + 1);

        // Read the field.
        List<Field> fields = title.getAsset().getAllFieldsForXpath(assetTypesList, xpath);
        // Only the first matching field's value is used; no match yields null.
        if (fields != null && !fields.isEmpty()) {
            return fields.get(0).getValue();
        }

        return null;
    }

    /**
     * Builds a control message carrying a WPCL "create" command for the template, copies the
     * variables into its payload, marshals it to an XML string and sends it. Preparation and
     * sending are caught separately so the log tells them apart. Either failure returns false
     * instead of throwing.
     */
    private boolean createWorkOrder(String templateName, String priority, Map<String, String> variables) {
        IMessage message = null;
        try {
            WorkflowMessage workflowMessage = WorkflowMessageFactory.createControlMessage("PM0111");
            WPCLCommand command = new WPCLCommand("create");
            command.addParameter("_template", templateName);
            // The priority value "_rules" means no priority parameter is added to the command.
            if (!priority.equals("_rules")) {
                command.addParameter("priority", priority);
            }
            workflowMessage.setCommand(command);

            WorkflowPayload workflowPayload = workflowMessage.getPayload();
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                workflowPayload.putValue(variable.getKey(), variable.getValue());
            }

            Document document = Marshaller.newMarshaller().marshal(workflowMessage);

            // The marshalled document is sent as a string payload together with the workflow
            // message's attachment.
            StringPayload strPayload = new StringPayload(XMLDocumentUtility.convertToString(document));
            message = new MessageImpl(strPayload, workflowMessage.getAttachment());
        } catch (Exception e) {
            logger.error("Exception when preparing create workorder message to workflow.", e);
            return false;
        }

        try {
            WorkflowCreationSender.send(message);
            logger.debug("Dropped WPCL: " + message.toString());
            return true;
        } catch (Exception e) {
            logger.error("Exception when sending create workorder message to workflow.", e);
        }
        return false;
    }

    /**
     * Looked up on each call rather than cached, so each processing path fetches it twice.
     */
    private IWOScheduler getWOScheduler() {
        return InjectionUtil.injectInstance("/cms/WOScheduler/local", IWOScheduler.class);
    }

    /**
     * Looked up again for every title-metadata reference resolved.
     */
    private ITitleManager getTitleManager() {
        return InjectionUtil.injectInstance("/cms/TitleManagerProxy/local", ITitleManager.class);
    }
}
