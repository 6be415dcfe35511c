/*
 * Collects delay notifications for active schedules. The active schedules come from one HQL query
 * ordered by date and may be narrowed to the current user's partners. Each schedule then goes to a
 * generator that the factory picks for it. Schedules that yield null are dropped, so the result
 * holds only schedules with delays. The query relies on a current Hibernate session being
 * available to these methods.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

/**
 * Finds the delays of the active schedules (planners and pitch schedules).
 */
public class ScheduleNotifierService implements IScheduleNotifier
{
    @Override
    public String getServiceName()
    {
        return "Schedule Notifier Service";
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    @Transactional
    public Notification getNotification(Schedule schedule)
    {
        // A new factory and generator are made on each call, and the factory chooses the generator
        // from the schedule itself; null comes back when the generator finds no delay.
        return NotificationGeneratorFactory.newInstance().newGenerator(schedule).getNotification(schedule);
    }

    /**
     * The delays of every active schedule.
     */
    @Override
    @Transactional
    public Collection<Notification> getCurrentNotifications()
    {
        return notificationsOf(getCurrentSchedules());
    }

    /**
     * As getCurrentNotifications, for the schedules of the current user's partners only (all
     * schedules for users of the self partner).
     */
    @Override
    @Transactional
    public Collection<Notification> getCurrentNotificationsForCurrentUser()
    {
        IPartnerUserManager userManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
        List<Schedule> schedules = getCurrentSchedules();
        // Self-partner users keep the full list, while other users are filtered by source partner
        // id. The partner ids go into a set first, so each schedule check is a hash lookup instead
        // of a scan of the partner list.
        if (!userManager.isSelfPartnerUser())
        {
            Set<Long> partnerIds = new HashSet<Long>();
            for (Partner partner : userManager.getPartnersByCurrentUser())
            {
                partnerIds.add(partner.getId());
            }
            List<Schedule> own = new ArrayList<Schedule>();
            for (Schedule schedule : schedules)
            {
                // Schedules whose source partner id is not among the user's partner ids are
                // dropped, and the query's date order is kept.
                if (partnerIds.contains(schedule.getSourcePartnerID()))
                {
                    own.add(schedule);
                }
            }
            schedules = own;
        }
        return notificationsOf(schedules);
    }

    private Collection<Notification> notificationsOf(List<Schedule> schedules)
    {
        Collection<Notification> notifications = new ArrayList<Notification>();
        for (Schedule schedule : schedules)
        {
            // Each schedule goes through the public getNotification, so each one gets its own
            // generator.
            Notification notification = getNotification(schedule);
            if (notification != null)
            {
                notifications.add(notification);
            }
        }
        return notifications;
    }

    @SuppressWarnings("unchecked")
    private List<Schedule> getCurrentSchedules()
    {
        Query query = HibernateContext.getContext().getCurrentSession()
                .createQuery("from Schedule s where s.isActive = true order by s.date");
        // The HQL list is raw, so the cast is unchecked; the rows are Schedule entities because of
        // the query's from clause.
        return query.list();
    }
}
