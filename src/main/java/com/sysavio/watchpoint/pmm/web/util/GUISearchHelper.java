package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Schedule searches of the partner pages: the current schedules are those dated today or later.
 */
public final class GUISearchHelper {

    private GUISearchHelper() {
    }

    /**
     * @return the active planners of the source partner from today on
     */
    public static Collection<Schedule> getCurrentPlanners(Long partnerId) {
        return new ArrayList<Schedule>(getSearchService().getPlannersByDateRange(partnerId, getToday(), null));
    }

    /**
     * @return the active pitch schedules of the destination context from today on
     */
    public static Collection<Schedule> getCurrentPitchSchedules(Long contextId) {
        return new ArrayList<Schedule>(getSearchService().getPitchSchedulesByDateRange(contextId, getToday(), null));
    }

    private static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static IScheduleSearchService getSearchService() {
        return ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
    }
}
