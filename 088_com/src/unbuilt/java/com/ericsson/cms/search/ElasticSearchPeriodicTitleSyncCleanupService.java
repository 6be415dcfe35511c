/*
 * Runs a background job that, on the node where Cluster.isMaster() reports true, calls the title
 * sync cleanup service's syncTitles(100) once a minute inside a JTA transaction. start registers a
 * Hazelcast membership listener and begins polling at once if this node already reports master.
 * The listener re-checks on each member removal, so a node that becomes master later also starts
 * polling. The timer and task fields are shared between the container's start/stop calls and the
 * listener callback, and are changed only inside the two synchronized polling methods.
 */
package com.ericsson.cms.search;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Timer;
import java.util.TimerTask;

import javax.ejb.EJB;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = "Sites:service=com.ericsson.cms.search.IElasticSearchPeriodicTitleSyncCleanupService")
@Depends(value = "ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class ElasticSearchPeriodicTitleSyncCleanupService implements
		IElasticSearchPeriodicTitleSyncCleanupService {

	private static final Logger logger = Logger
			.getLogger(ElasticSearchPeriodicTitleSyncCleanupService.class);

	@EJB
	private ITitleManager titleManager;

	/**
	 * Created eagerly, set to null by stopPeriodicPolling and recreated by startPeriodicPolling,
	 * because a cancelled Timer rejects new tasks.
	 */
	private Timer timer = new Timer();

	/**
	 * Non-null exactly while a task is scheduled on this node; startPeriodicPolling uses it as the
	 * guard against scheduling a second task.
	 */
	private TimerTask periodicPollingTask = null;

	private MembershipListener hazelcastListener = new MembershipListener() {

		// Joins are ignored; only removals re-check mastership.
		@Override
		public void memberAdded(MembershipEvent ignore) {
		}

		@Override
		public void memberRemoved(MembershipEvent evt) {
			logger.info("member removed: "
					+ evt.getMember().getInetSocketAddress());

			// If polling already runs on this node, startPeriodicPolling returns without
			// scheduling again, so repeated removals are harmless.
			if (Cluster.isMaster()) {
				logger.info("This node is now the Cluster master node. Starting periodic task to poll database for titles that need to be synced to ES...");
				startPeriodicPolling();
			}
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		// Any failure registering the listener or starting polling is logged and swallowed, so the
		// service start itself does not throw.
		try {
			// Register listener for membership changes
			Hazelcast.getCluster().addMembershipListener(hazelcastListener);

			// Check whether this is the master node, if so, begin polling for titles that need sync to ES
			if (Cluster.isMaster()) {
				logger.info("This node is immediately the Cluster master node. Starting periodic task to poll database for titles that need to be synced to ES...");
				startPeriodicPolling();
			}
		} catch (Exception ex) {
			logger.error("Failed to crash recover the ElasticSearch Periodic Title Sync Cleanup Service", ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		// The listener is removed before cancelling, so removal events after stop do not restart
		// polling.
		Hazelcast.getCluster().removeMembershipListener(hazelcastListener);
		stopPeriodicPolling();
	}

	/**
	 * Schedules the first run after 60 * 1000 = 60,000 ms and then repeats with a fixed delay of
	 * 60,000 ms between runs.
	 */
	private synchronized void startPeriodicPolling() {
		// Polling is already running on this node
		if (periodicPollingTask != null) {
			return;
		}
		// The timer is null after stopPeriodicPolling, so polling can be restarted after a stop.
		if (timer == null) {
			timer = new Timer();
		}

		// New timer task
		periodicPollingTask = new TimerTask() {

			@Override
			public void run() {
				IElasticSearchTitleSyncCleanupService service = ServiceRegistry
						.getDefault().lookup(
								IElasticSearchTitleSyncCleanupService.class);

				UserTransaction trans = null;
				boolean transactionStarted = false;
				try {
					// Set up JTA transaction
					trans = (UserTransaction) new InitialContext()
							.lookup("UserTransaction");
					// A transaction is begun only when none is associated with the thread.
					// Otherwise the sync runs in the existing one, and this task neither commits
					// nor rolls it back.
					if (trans.getStatus() == Status.STATUS_NO_TRANSACTION) {
						// The flag is set before begin, so if begin throws, the finally block
						// still attempts a rollback.
						transactionStarted = true;
						trans.begin();
						logger.debug("Beginning JTA transaction");
					} else {
						logger.debug("JTA transaction already running. No need to start one");
					}

					// Sync titles
					service.syncTitles(100);

					// Clearing the flag after a successful commit keeps finally from rolling back;
					// if commit throws, the flag stays true and a rollback is attempted.
					if (transactionStarted) {
						logger.debug("Committed JTA transaction");
						trans.commit();
						transactionStarted = false;
					}
				} catch (NamingException ne) {
					logger.error("Problem starting a JTA transaction", ne);
				} catch (SystemException se) {
					logger.error("Problem beginning a new JTA transaction", se);
				} catch (NotSupportedException nse) {
					logger.error("Problem beginning a new JTA transaction", nse);
				} catch (Exception ex) {
					// Catching every Exception keeps run from throwing, since an uncaught
					// exception would end the Timer's thread and stop all later runs.
					logger.error("Unexpected error synching titles", ex);
				} finally {
					if (transactionStarted) {
						try {
							logger.warn("Rolling back JTA transaction because of unexpected error");
							trans.rollback();
						} catch (SystemException se) {
							logger.error("Unexpected problem trying to rollback exception", se);
						} catch (IllegalStateException ise) {
							logger.error("Unexpected problem trying to rollback exception", ise);
						}
					}
				}
			}
		};

		// Schedule tasks. Do first job after 1 minute, and then every minute after that
		timer.schedule(periodicPollingTask, 60 * 1000, 60 * 1000);
	}

	private synchronized void stopPeriodicPolling() {
		// Cancelling the task alone leaves the Timer thread alive; timer.cancel below ends it too.
		if (periodicPollingTask != null) {
			periodicPollingTask.cancel();
			// The Timer is cancelled below and recreated on demand; clearing the reference lets a
			// later start schedule a fresh task.
			periodicPollingTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
