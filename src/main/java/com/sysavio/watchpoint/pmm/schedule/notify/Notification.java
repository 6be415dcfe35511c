package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The delays found on a schedule: the titles that are late and one message per late status.
 */
public class Notification
{
    private final Schedule schedule;
    private final Collection<Title> titles = new LinkedHashSet<Title>();
    private final Collection<String> messages = new ArrayList<String>();

    public Notification(Schedule schedule)
    {
        this.schedule = schedule;
    }

    public Schedule getSchedule()
    {
        return schedule;
    }

    public Collection<Title> getTitles()
    {
        return titles;
    }

    /**
     * @return the ids of the late titles.
     */
    public Collection<Long> getTitleIds()
    {
        Collection<Long> ids = new ArrayList<Long>();
        for (Title title : titles)
        {
            ids.add(title.getId());
        }
        return ids;
    }

    public void addTitle(Title title)
    {
        titles.add(title);
    }

    public Collection<String> getMessages()
    {
        return messages;
    }

    public void addMessage(String message)
    {
        messages.add(message);
    }
}
