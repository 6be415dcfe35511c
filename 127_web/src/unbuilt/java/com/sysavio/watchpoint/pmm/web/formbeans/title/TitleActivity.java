/*
 * Holds the schedule activity shown for one title: a list of title schedules, one incoming
 * schedule and a list of outgoing schedules. Its presence checks report whether the lists hold
 * entries and whether any of the schedules carries progress history. The constructor starts both
 * lists empty, but the incoming schedule starts null, so every check guards against null.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.title;

import java.util.ArrayList;
import java.util.List;

public class TitleActivity
{
    private List<TitleSchedule> outgoingActivity;
    private TitleSchedule incomingActivity;
    private List<TitleSchedule> titleSchedules;
    
    public TitleActivity()
    {
        outgoingActivity = new ArrayList<TitleSchedule>(); 
        titleSchedules = new ArrayList<TitleSchedule>();
    }
    
    public List<TitleSchedule> getOutgoingActivity()
    {
        return outgoingActivity;
    }
    public void setOutgoingActivity(List<TitleSchedule> activity)
    {
        this.outgoingActivity = activity;
    }
    public TitleSchedule getIncomingActivity()
    {
        return incomingActivity;
    }
    public void setIncomingActivity(TitleSchedule activity)
    {
        this.incomingActivity = activity;
    }
    public List<TitleSchedule> getTitleSchedules()
    {
        return titleSchedules;
    }
    public void setTitleSchedules(List<TitleSchedule> titleSchedules)
    {
        this.titleSchedules = titleSchedules;
    }
    
    public boolean isTitleSchedulesPresent()
    {
        // False for both a null list and an empty one.
        return titleSchedules != null && titleSchedules.size() > 0;
    }
    
    public boolean isActivityPresent()
    {
        return isIncomingActivityPresent() || isOutgoingActivityPresent(); 
    }
    
    public boolean isIncomingActivityPresent()
    {
        return incomingActivity != null && incomingActivity.isProgressHistoryPresent();
    }
    
    public boolean isOutgoingActivityPresent()
    {
        boolean result = false;
        if (outgoingActivity != null)
        {
            for (TitleSchedule titleSchedule : outgoingActivity)
            {
                // Uses |= instead of returning early, so every outgoing schedule is asked; a null
                // or empty list leaves the result false.
                result |= titleSchedule.isProgressHistoryPresent();
            }
        }
        return result;
    }
}
