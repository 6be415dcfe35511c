/*
 * Manages the scheduler job that sends e-mail notifications, found by the entity type taken from
 * ScheduleAssociatedEntityType. createUpdateTimer either builds a job from the given rule and
 * hands it to the IScheduler, reusing the id of the first job already found for that type, or
 * deletes that job when the rule is null. getTimerSchedule reads back the rule of the first job
 * found. Both methods rely on the same entity-type lookup to find the job.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.scheduler.CMEmailNotificationSchedulerCallback;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.cms.scheduler.ScheduleMessageBundle;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.service.ContractManagerRuntimeException;
import com.ericsson.service.IContractManagerExpiryTimer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB implementation for Neptune scheduling of the Email notification job for electronic communication from the neptune server.
 * Delegates to Neptune scheduler service.
 *
 *
 */
@Stateless
public class EmailNotificationManager implements IContractManagerExpiryTimer {

	private static final Log log = LogFactory.getLog(EmailNotificationManager.class);

	/**
	 * The same type string is used to look jobs up and to tag the job being scheduled, so a job
	 * created here is found again by later lookups.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = ScheduleAssociatedEntityType.CMS_EMAIL_NOTIFICATION.getEntityType();

	private static final String ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION =
			ScheduleMessageBundle.getString("scheduleDiscriptionPrefix.CMEmailNotification_SCHEDULER");

	private static final String JOB_PREFIX_CMEMAILNOTIFICATION = ScheduleMessageBundle.getString("scheduleNamePrefix.CMEmailNotification_SCHEDULER");

	/**
	 * The only member of the job's associated-entity set.
	 */
	private static final Long SCHEDULER_TAB_INDEX = 8l;

	@EJB
	private IScheduler scheduler;

	@Override
	public void createUpdateTimer(final ScheduleRule scheduleRule) {

		try {
			// Fetched before branching because both the update path and the delete path act on the
			// first job of this type.
			final List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);

			if (scheduleRule != null) {
				final String associatedEntityType = ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION;
				final Set<Long> associatedEntities = new HashSet<Long>();
				associatedEntities.add(SCHEDULER_TAB_INDEX);

				final Job cmEmailNotificationJob = new Job();
				cmEmailNotificationJob.setRule(scheduleRule);
				cmEmailNotificationJob.setAssociatedEntityType(associatedEntityType);
				cmEmailNotificationJob.setAssociatedEntities(associatedEntities);
				cmEmailNotificationJob.setCallbackClass(CMEmailNotificationSchedulerCallback.class);

				// When a job already exists, the new job object takes its id, so the scheduler
				// receives the existing job's identity instead of one with no id. When none is
				// found the id stays unset.
				if (!jobs.isEmpty()) {
					cmEmailNotificationJob.setId(jobs.get(0).getId());
				}

				final String jobName = JOB_PREFIX_CMEMAILNOTIFICATION;
				final String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION;
				cmEmailNotificationJob.setName(jobName);
				cmEmailNotificationJob.setAssociationDescription(associationDescription);

				final Job jb = scheduler.schedule(cmEmailNotificationJob);
				if (jb != null) {
					log.info("CMS-ContractManager==> Email notification job created: id = " + jb.getId());
				}

			} else {
				// A null rule turns the notification off. The first job of this type is deleted,
				// and nothing happens if there is none.
				if (!jobs.isEmpty()) {
					final Job cmEmailNotificationJob = jobs.get(0);
					final Long cmEmailNotificationJobId = cmEmailNotificationJob.getId();
					scheduler.delete(cmEmailNotificationJobId);
				}
			}
		} catch (Exception e) {
			// Every failure, checked or unchecked, leaves as ContractManagerRuntimeException
			// carrying only the original localized message.
			throw new ContractManagerRuntimeException(e.getLocalizedMessage());
		}

	}

	public ScheduleRule getTimerSchedule() {
		ScheduleRule scheduleRule = null;
		// Returns null when no job of this type exists, for example after createUpdateTimer was
		// called with null.
		final List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);

		if (!jobs.isEmpty()) {
			final Job cmEmailNotificationJob = jobs.get(0);
			final ScheduleRule rule = cmEmailNotificationJob.getRule();
			scheduleRule = rule;
		}
		return scheduleRule;
	}

}
