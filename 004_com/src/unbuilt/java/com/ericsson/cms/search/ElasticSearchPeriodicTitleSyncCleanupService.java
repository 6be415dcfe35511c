/*
 * Runs a recurring search-index title sync on whichever cluster node is master. start() looks up
 * the Hazelcast-backed cluster service, registers a membership listener, and schedules polling at
 * once if this node is already master; otherwise the listener schedules it when a member leaves
 * and mastership has passed here. Each run of the timer task wraps one syncTitles call in a JTA
 * transaction, committing on success and rolling back on any exception. stop() detaches the
 * listener before cancelling the task, and destroy() also ends the timer thread.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * While this node is the cluster master, periodically polls the database for titles that still need to be
 * synced to ElasticSearch and syncs them.
 */
@Singleton(name = IElasticSearchPeriodicTitleSyncCleanupService.OBJECT_NAME)
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Startup
public class ElasticSearchPeriodicTitleSyncCleanupService implements IElasticSearchPeriodicTitleSyncCleanupService
{
   private static final Logger logger = Logger.getLogger(ElasticSearchPeriodicTitleSyncCleanupService.class);
   
   private Timer timer = new Timer();
   /**
    * Non-null exactly while a polling task is scheduled; it is written only inside the
    * synchronized start and stop methods, and that is what prevents two tasks being scheduled.
    */
   private TimerTask periodicPollingTask;
   
   /**
    * Set by start(); stays null if the cluster lookup throws, which stop() checks before touching
    * the cluster.
    */
   private IClusterService hzcs;
   private String listenerRegistrationId;
   /**
    * Reacts only to removals: once a member has left, mastership may have moved to this node, so
    * the handler re-checks isMaster().
    */
   private MembershipListener hazelcastListener = new MembershipListener()
   {
      @Override
      public void memberAdded(MembershipEvent ignore){}
      @Override
      public void memberRemoved(MembershipEvent evt)
      {
         logger.info("member removed: " + evt.getMember().getSocketAddress());
         // This null check is unlocked and only saves a call; startPeriodicPolling re-checks under
         // its lock, so a race with start() still yields one task.
         if (hzcs.isMaster() && periodicPollingTask == null)
         {
            // this node is now the master node
            logger.info("This node is now the Cluster master node. Starting periodic task to poll database for titles that need to be synced to ES...");
            startPeriodicPolling();
         }
      }
      @Override
      public void memberAttributeChanged(MemberAttributeEvent event){}
   };
   
   
   @Override
   @PostConstruct
   public void start()
   {
      try
      {
         hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
         // The listener is registered before the master check so a mastership change just after
         // startup is not missed; if both paths fire, the guard in startPeriodicPolling keeps a
         // single task.
         listenerRegistrationId = hzcs.getInstance().getCluster().addMembershipListener(hazelcastListener);

         if (hzcs.isMaster())
         {
            logger.info("This node is immediately the Cluster master node. Starting periodic task to poll database for titles that need to be synced to ES...");
            startPeriodicPolling();
         }
      }
      catch (Exception ex)
      {
         // Failures are only logged, not rethrown, so deployment continues even when polling could
         // not be set up.
         logger.error("Failed to crash recover the ElasticSearch Periodic Title Sync Cleanup Service", ex);
      }
   }

   @Override
   public void stop()
   {
      // The listener is removed first so that a member removal cannot schedule a new task after
      // stopPeriodicPolling below has cancelled the old one.
      if (hzcs != null && listenerRegistrationId != null)
      {
         try
         {
            hzcs.getInstance().getCluster().removeMembershipListener(listenerRegistrationId);
         }
         catch (RuntimeException e)
         {
            // The cluster may already be shut down on undeploy; its listeners are gone with it.
            logger.debug("Membership listener not removed", e);
         }
         // Clearing the id makes a repeated stop() skip this block.
         listenerRegistrationId = null;
      }
      stopPeriodicPolling();
   }

   // The timer is released only here, so a stop() followed by start() can still schedule on it.
   @PreDestroy
   public void destroy()
   {
      stop();
      timer.cancel();
   }
   
   private synchronized void startPeriodicPolling()
   {
      // Polling is already running on this node
      if (periodicPollingTask != null)
      {
         // Reached when start() and the listener both find this node is master.
         return;
      }
      periodicPollingTask = new TimerTask()
      {
         @Override
         public void run()
         {
            // If the lookup yields null, the syncTitles call below throws inside the try, so the
            // error is logged and the begun transaction is rolled back.
            IElasticSearchTitleSyncCleanupService service = ServiceRegistry.getDefault().lookup(IElasticSearchTitleSyncCleanupService.class);
            
            TransactionManager transactionManager = null;
            // Cleared only after commit returns, so an exception from begin, syncTitles or commit
            // all lead to a rollback attempt in finally.
            boolean rollback = true;
            try
            {
               // If this lookup fails, transactionManager stays null and finally skips the
               // rollback, since no transaction was begun.
               transactionManager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
               transactionManager.begin();
               service.syncTitles(100);
               
               transactionManager.commit();
               rollback = false;
            }
            catch (NamingException ne)
            {
               logger.error("Problem starting a JTA transaction", ne);
            }
            catch (SystemException se)
            {
               logger.error("Problem beginning a new JTA transaction", se);
            }
            catch(NotSupportedException nse)
            {
               logger.error("Problem beginning a new JTA transaction", nse);
            }
            catch (Exception ex)
            {
               logger.error("Unexpected error synching titles", ex);
            }
            finally
            {
             // if we errored then roll back
               if (rollback && transactionManager != null)
               {
                  // TRANS: Rolling back JTA transaction because of unexpected error
                  try {
                     logger.warn("Rolling back JTA transaction because of unexpected error");
                     transactionManager.rollback();
                  } catch (SystemException se) {
                     // TRANS: Unexpected problem trying to rollback exception
                     logger.error("Unexpected problem trying to rollback exception", se);
                  } catch (IllegalStateException ise) {
                     // JTA rollback throws IllegalStateException when no transaction is bound to
                     // the thread, for example when begin itself failed.
                     logger.error("Unexpected problem trying to rollback exception", ise);
                  }
               } 
            }
         }
      };
      
      // The first run comes 60000 ms (one minute) after scheduling; Timer.schedule is fixed-delay,
      // so a slow sync pushes later runs back instead of causing catch-up runs.
      timer.schedule(periodicPollingTask, 60000, 60000);
   }
   private synchronized void stopPeriodicPolling()
   {
      if(periodicPollingTask != null)
      {
         // Cancelling stops future runs but does not interrupt one in progress; nulling the field
         // lets a later start schedule a fresh task, because a cancelled TimerTask cannot be
         // scheduled again.
         periodicPollingTask.cancel();
         periodicPollingTask = null;
      }
   }
}
