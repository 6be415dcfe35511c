package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

/**
 * Delays of planners: a title is late for a status (set in progress.xml, schedule type "planner")
 * while it has no successful progress item of that name.
 */
public class PlannerNotificationGenerator extends AbstractNotificationGenerator
{
    private static final String TYPE = "planner";

    @Override
    protected String getType()
    {
        return TYPE;
    }

    @Override
    protected boolean isTitleDelayed(Title title, Schedule schedule, String status)
    {
        for (ProgressItem item : title.getProgressItems())
        {
            if (status.equals(item.getName()) && Boolean.TRUE.equals(item.getIsSuccess()))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void addMessage(Notification notification, String status, Collection<Title> titles)
    {
        notification.addMessage("Planner titles [" + constructMessage(status, titles) + "] have not reached status " + status);
    }
}
