/*
 * Calls the title sync-cleanup service on a fixed schedule, but only while the cluster service
 * reports this node as master. start() registers a Hazelcast membership listener and a post-start
 * callback. Both lead into startPeriodicPolling and stopPeriodicPolling, which share the timer and
 * the periodicPollingTask field under the bean's lock. Each join or leave re-checks mastership, so
 * polling follows whichever node is master. stop() removes the listener and cancels polling, and
 * destroy() also ends the timer thread.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

import org.apache.log4j.Logger;

@Singleton(name = "Sites:service=com.ericsson.cms.search.IElasticSearchPeriodicTitleSyncCleanupService")
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Startup
public class ElasticSearchPeriodicTitleSyncCleanupService implements IElasticSearchPeriodicTitleSyncCleanupService {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ElasticSearchPeriodicTitleSyncCleanupService.class));

	/**
	 * One timer thread serves every polling task this bean ever schedules. Stopping polling only
	 * cancels the task; the timer itself is cancelled when the bean is destroyed.
	 */
	private final Timer timer = new Timer();
	private TimerTask periodicPollingTask;
	private String membershipListenerId;

	private IClusterService hzcs;

	@PostConstruct
	@Override
	public void start() {
		// hzcs must be set before the listener is added, because the listener's callbacks read it.
		hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

		// The returned id is kept so stop() can remove this exact listener. hazelcastListener is
		// already non-null here because field initializers run before @PostConstruct.
		membershipListenerId = hzcs.getInstance().getCluster().addMembershipListener(hazelcastListener);

		// Any exception from starting polling is logged inside the callback and not rethrown.
		PostStart.getInstance().register(() -> {
			try {
				logger.info("This node is immediately the Cluster master node. " +
						"Starting periodic task to poll database for titles that need to be synced to ES...");
				startPeriodicPolling();
			} catch (Exception ex) {
				logger.error("Failed to crash recover the ElasticSearch Periodic Title Sync Cleanup Service", ex);
			}
		}, true);
	}

	@Override
	public void stop() {
		// Clearing the id after removal lets a second stop(), such as the one from destroy(), skip
		// the removal.
		if (membershipListenerId != null) {
			try {
				hzcs.getInstance().getCluster().removeMembershipListener(membershipListenerId);
			} catch (RuntimeException e) {
				// The cluster may already be shut down on undeploy; its listeners are gone with it.
				logger.debug("Membership listener not removed", e);
			}
			membershipListenerId = null;
		}
		stopPeriodicPolling();
	}

	// The timer is released only here, so a stop() followed by start() can still schedule on it.
	@PreDestroy
	public void destroy() {
		stop();
		timer.cancel();
	}

	private final MembershipListener hazelcastListener = new MembershipListener() {

		// Mastership can change on any join or leave, so both callbacks re-check it. Starting does
		// nothing when a task already exists, and stopping does nothing when none does.
		@Override
		public void memberAdded(MembershipEvent evt) {
			logger.info("member added: " + evt.getMember().getSocketAddress());
			if (hzcs.isMaster()) {
				logger.info("This node is now the Cluster master node. " +
						"starting periodic task to sync titles to ES");
				startPeriodicPolling();
			} else {
				logger.info("This node is not the Cluster master node now. " +
						"stopping periodic task to sync titles to ES");
				stopPeriodicPolling();
			}
		}

		@Override
		public void memberRemoved(MembershipEvent evt) {
			logger.info("member removed: " + evt.getMember().getSocketAddress());
			if (hzcs.isMaster()) {
				logger.info("This node is now the Cluster master node. " +
						"starting periodic task to sync titles to ES");
				startPeriodicPolling();
			} else {
				logger.info("This node is not the Cluster master node now. " +
						"stopping periodic task to sync titles to ES");
				stopPeriodicPolling();
			}
		}

		// Attribute changes are ignored; only joins and leaves re-evaluate mastership.
		@Override
		public void memberAttributeChanged(MemberAttributeEvent evt) {
		}
	};

	/**
	 * The lock is needed because this is reached from Hazelcast event threads and from the
	 * post-start callback. It keeps the null check and the assignment of periodicPollingTask
	 * atomic.
	 */
	private synchronized void startPeriodicPolling() {
		// keep a single polling task when this node is already polling
		if (periodicPollingTask != null) {
			return;
		}
		// A new TimerTask is built each time because a cancelled TimerTask cannot be scheduled
		// again.
		periodicPollingTask = new TimerTask() {
			@Override
			public void run() {
				// The service is looked up on every run, so each tick uses the registry's current
				// binding.
				IElasticSearchTitleSyncCleanupService service = ServiceRegistry.getDefault().lookup(IElasticSearchTitleSyncCleanupService.class);

				// Every exception is caught because one escaping run() would end the timer thread
				// and cancel all its tasks.
				try {
					service.syncTitles(100);
				} catch (NamingException ne) {
					logger.error("Problem starting a JTA transaction", ne);
				} catch (SystemException | NotSupportedException se) {
					logger.error("Problem beginning a new JTA transaction", se);
				} catch (Exception ex) {
					logger.error("Unexpected error while syncing titles", ex);
				}
			}
		};

		// Fixed-delay schedule: the first run comes 60,000 ms after scheduling, then each later
		// run 30,000 ms after the previous one ends. A slow sync therefore pushes back the next
		// one instead of overlapping it.
		timer.schedule(periodicPollingTask, TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(30));
	}

	private synchronized void stopPeriodicPolling() {
		if (periodicPollingTask != null) {
			// cancel() stops future runs but does not interrupt a run already under way. Nulling
			// the field lets the next start schedule a fresh task.
			periodicPollingTask.cancel();
			periodicPollingTask = null;
		}
	}
}
