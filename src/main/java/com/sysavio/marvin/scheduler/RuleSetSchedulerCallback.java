package com.sysavio.marvin.scheduler;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.marvin.event.MessageHelper;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * Scheduler callback that runs the rule sets associated with a scheduled job.
 */
public class RuleSetSchedulerCallback implements ISchedulerCallback {

	private static final String EVENT_HANDLER_JOB_LOOKUP_NAME = "cms/EventHandlerJob/local";
	private static final Logger logger = Logger.getLogger(RuleSetSchedulerCallback.class);

	private static final String ASSOCIATED_ENTITY_TYPE_RULESET = ScheduleAssociatedEntityType.RULESET.getEntityType();


	/** {@inheritDoc} */
	@Override
	public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds,
			String filterName, Date filterValue, Date execDate, IRecoveryService rs) {

		logger.info("performAction() called with jobId : " + jobId + ", associatedEntityType : "
					+ associatedEntityType + ", associatedEntityIds : " + associatedEntityIds
					+ ", filterName : " + filterName + ", filterValue : " + filterValue
					+ ", execDate : " + execDate );

		// The rules are run synchronously on the calling thread.
		if (ASSOCIATED_ENTITY_TYPE_RULESET.equals(associatedEntityType) ) {

			//Setup the rule ids to launch
			List<Long> associatedEntityIdsList = new ArrayList<Long>();
			// A null id set throws here, outside both try blocks, so the job is never marked done.
			associatedEntityIdsList.addAll(associatedEntityIds);
			// The Long ids are marshalled to a string and read back as Integers, the element type
			// runRules takes.
			String ruleSetIds = MessageHelper.marshallList(associatedEntityIdsList);
			try {
				List<Integer> rsIds =  MessageHelper.unmarshallListInts(ruleSetIds);
				IEventHandlerJob job = (IEventHandlerJob) InjectionUtil
						.injectInstance(EVENT_HANDLER_JOB_LOOKUP_NAME);
				// With jobId 42 and an execDate of 1000 ms, this gives "jobs42|1000". A null
				// execDate throws here and is caught below.
				String correlationId = "jobs" + jobId + "|" + execDate.getTime();
				job.runRules(rsIds,null,correlationId);
			} catch (Exception e) {
				logger.error("Exception occurred while running rules.", e);
			}
			// once we are done with the execution, update the state of the job to completed

			TransactionManager begunManager = null;
			try {
				// markDone runs in its own JTA transaction, looked up by JNDI name. Any failure in
				// the lookup, begin, markDone or commit is logged, and a begun transaction still
				// bound to this thread is rolled back.
				TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
				transactionManager.begin();
				begunManager = transactionManager;
				rs.markDone();
				transactionManager.commit();
			} catch (Exception e) {
				logger.error(e);
				if (begunManager != null) {
					try {
						if (begunManager.getTransaction() != null) {
							begunManager.rollback();
						}
					} catch (Exception re) {
						logger.error(re);
					}
				}
			}
		} else {
			logger.warn("Associated entityType other than " + ASSOCIATED_ENTITY_TYPE_RULESET + " is not handled by RuleSetSchedulerCallback.");
		}
	}

}
