/*
 * Serves the current user's schedule notifications to an alerts portlet as a list of alerts.
 * getAlerts checks the Schedules_View permission and reads an optional upper limit from the UI
 * settings that UIPropertyProvider supplies. It turns each notification message into an Alert
 * carrying the schedule id, date and an entity name, then passes the list to sortAndLimit.
 * sortAndLimit groups alerts by whole days from today's midnight, keeps groups working outward
 * from today, future before past, until the limit is reached, and returns the kept alerts newest
 * first. The reported total counts every message, including those the limit drops.
 */
package com.sysavio.cms.pmm.server;

import com.sysavio.cms.pmm.client.Alert;
import com.sysavio.cms.pmm.client.AlertList;
import com.sysavio.cms.pmm.client.IListAlerts;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.Notification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ListAlertsImpl
implements IListAlerts, NeptuneRemoteService
{

   private final static Logger logger = Logger.getLogger(ListAlertsImpl.class);

   /**
    * Settings key for the maximum number of alerts returned; a missing or blank value means no
    * limit.
    */
   private static final String PROP_UPPER_LIMIT = "pmm.portlets.alerts.upperLimit";
   /**
    * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic before widening to long.
    */
   private static final long MILLSECS_PER_DAY = 1000 * 60 * 60 * 24;

   @Override
   public String getRelativePath()
   {
      return "service/watchpoint/IListAlerts";
   }

   @Override
   public Class<?> getServiceImplementation()
   {
      return this.getClass();
   }

   @Override
   public AlertList getAlerts()
         throws InsufficientRolesException
   {
      // Throws InsufficientRolesException before any notification is read if the user lacks the
      // permission.
      AuthorizationManager.isAuthorized("Schedules_View");

      // Stays null, meaning unlimited, when the setting is absent or blank, or when reading or
      // parsing it throws; a non-numeric value is logged and ignored.
      Integer upperLimitOnNumAlerts = null;
      try {
         UIPropertyProvider propProvider = new UIPropertyProvider();
         String numAlertsStr = propProvider.getInfo().get(PROP_UPPER_LIMIT);
         if (numAlertsStr == null || numAlertsStr.trim().length() == 0) {
            upperLimitOnNumAlerts = null;
         } else {
            upperLimitOnNumAlerts = Integer.parseInt(numAlertsStr);
         }
      } catch (Exception e) {
         logger.error("Unable to get upper limit for number of alerts [" + PROP_UPPER_LIMIT + "] for Alerts List Portlet. Ignoring limit.", e);
      }

      AlertList alertList = new AlertList();
      int totalAlerts = 0;

      IScheduleNotifier notifier =
            ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
      // The result may be null, which yields an empty list with a total of zero.
      Collection<Notification> notifications = notifier.getCurrentNotificationsForCurrentUser();
      if (notifications != null) {
         for (Notification n: notifications) {
            Collection<String> messages = n.getMessages();
            if (messages != null) {
               totalAlerts  = totalAlerts + messages.size();

               //Build alerts based on schedule type and context id.
               for (String message : messages) {
                  // Each message becomes its own Alert, so a notification with three messages
                  // yields three alerts that share one schedule id and date.
                  Alert alert = new Alert();
                  alert.setText(message);
                  alert.setScheduleId(n.getSchedule().getId());
                  alert.setDate(n.getSchedule().getDate());

                  // Distribution schedules are named by their destination container and planners
                  // by their source partner; other schedule types get neither field set here.
                  if (n.getSchedule() instanceof DistributionSchedule) {
                     alert.setPitchSchedule(true);
                     alert.setEntityName(getDestination(n.getSchedule()));
                  } else if (n.getSchedule() instanceof Planner) {
                     alert.setPitchSchedule(false);
                     alert.setEntityName(getSource(n.getSchedule()));
                  }
                  alertList.addAlert(alert);
               }
            }
         }
      }

      // now we have total number of alerts, now limit it based on schedule date
      alertList = sortAndLimit(alertList, upperLimitOnNumAlerts);
      // Set after limiting, so the total can exceed the number of alerts actually returned.
      alertList.setTotalAlerts(totalAlerts);
      return alertList;
   }

   /**
    * Pick the first upperLimitOnNumAlerts alerts with
    * FIRST: most today's schedules
    * SECOND: future schedules with schedule dates in near future
    * THIRD: past schedules with schedule dates in near past
    * @param alertList all alerts
    * @param upperLimitOnNumAlerts maximum number of alerts to keep, or null for no limit
    * @return the picked alerts, sorted by date in descending order
    */
   private AlertList sortAndLimit(AlertList  alertList, Integer upperLimitOnNumAlerts) {
      if (alertList.getAlerts().size() == 0) {
         return alertList;
      }
      // A null limit becomes Integer.MAX_VALUE, so every alert is kept; a limit of zero or below
      // keeps none.
      int limit = upperLimitOnNumAlerts != null ? upperLimitOnNumAlerts : Integer.MAX_VALUE;
      AlertList aList = new AlertList();

      Map<Integer , List<Alert>> sortedAlerts = new HashMap<Integer, List<Alert>>();
      // Midnight at the start of today in the default time zone is the reference point for day
      // offsets.
      Calendar c = new GregorianCalendar();
      c.setTime(new Date());
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);


      for (Alert a: alertList.getAlerts()) {
         // Integer division truncates toward zero, so offsets strictly between minus and plus one
         // day all land in bucket 0. For example, tomorrow 06:00 is 30 hours ahead, giving
         // 108,000,000 / 86,400,000 = 1, while yesterday 14:00 is 10 hours back and gives 0, the
         // same bucket as today.
         long deltaDays = (a.getDate().getTime() - c.getTime().getTime())/(MILLSECS_PER_DAY);
         Integer diff = new Integer(String.valueOf(deltaDays));
         // Alerts with the same day offset share a bucket in their input order.
         if (sortedAlerts.get(diff) != null) {
            sortedAlerts.get(diff).add(a);
         } else {
            List<Alert> alerts = new ArrayList<Alert>();
            alerts.add(a);
            sortedAlerts.put(diff, alerts);
         }
      }

      int alertsPicked = 0;
      int i = 0;
      // Stops once the limit is reached or every alert is picked. Without a limit it iterates as
      // many times as the largest absolute day offset.
      while (alertsPicked < limit && alertsPicked != alertList.getAlerts().size()) {

         //Pick from the future
         alertsPicked = addAlertsForDelta(i, sortedAlerts, limit,
                  alertsPicked, aList);
         // The i > 0 test keeps bucket 0 from being added twice, and future bucket i is taken
         // before past bucket -i. For example, with a limit of 3 and buckets 0, +1, -1 and +2
         // holding one alert each, i=0 picks 0, i=1 picks +1 then -1, and the alert in +2 is
         // dropped.
         if (alertsPicked < limit && i > 0) {
            //Pick from the past
            alertsPicked = addAlertsForDelta(-i, sortedAlerts,
                     limit, alertsPicked, aList);
         }
         i++;
      }

      //sort the list based on Date descending order
      Collections.sort(aList.getAlerts(), new Comparator<Alert>() {
         @Override
         public int compare(Alert o1, Alert o2) {
            Date date1 = o1.getDate();
            Date date2 = o2.getDate();
            return date2.compareTo(date1);
         }
      });

      return aList;
   }

   /**
    * Appends alerts from the bucket for delta, in order, until the limit is hit, so a bucket may
    * be only partly taken. Returns the updated picked count, or the count unchanged when no bucket
    * exists for that delta.
    */
   private int addAlertsForDelta(int delta, Map<Integer, List<Alert>> sortedAlerts, int upperLimitOnNumAlerts,
            int alertsPicked, AlertList aList)
   {
      if (sortedAlerts.get(delta) != null) {
         List<Alert> alerts = sortedAlerts.get(delta);
         for (Alert a: alerts) {
            if (alertsPicked < upperLimitOnNumAlerts) {
               aList.addAlert(a);
               alertsPicked++;
            } else {
               return alertsPicked;
            }
         }
      }
      return alertsPicked;
   }

   /**
    * Resolves the schedule's context id directly as a key in the shared container cache and
    * returns that container's name.
    */
   private String getDestination(Schedule schedule) {
      long contextId = schedule.getContextID();
      ICacheService<IContainer> cache =
            (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup("Container Cache");

      return cache.get(contextId).getContainerName();
   }

   /**
    * Scans every cached container for a partner whose id matches the schedule's source partner,
    * which costs one pass over the cache per planner alert, then falls back to partner management.
    */
   private String getSource(Schedule schedule) {
      long partnerId = schedule.getSourcePartnerID();
      ICacheService<IContainer> cache =
            (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup("Container Cache");
      if (cache != null) {
         for (Serializable key : cache.getKeys()) {
            IContainer container = cache.get(key);
            long id = container.getContainerId();
            
            // The type check keeps a non-partner container that happens to share the numeric id
            // from matching.
            if (container.getContainerType() == ContainerType.PARTNER) {
               if (id == partnerId) {
                  return container.getContainerName();
               }
            }
         }         
      }
      
      //handle case where partner isn't in the Container Cache
      IPartnerManagement pm = ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);
      Partner partner = pm.getPartner(partnerId);
      if (partner != null) {
         return partner.getName();
      } else {
         // The exception is not caught in getAlerts, so one unknown partner fails the whole alert
         // list.
         throw new ScheduleRuntimeException("Cannot find partner " + partnerId);         
      }
   }


}
