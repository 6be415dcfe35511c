package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One row of the month's schedule grid: the schedules of one partner or site, by day of the
 * month shown. Schedules dated in another month are left out.
 */
public class ScheduleTimeline {

    private final Long id;
    private final String name;
    private final EntityType type;
    private final int year;
    private final int month;
    private final List<Collection<Schedule>> days = new ArrayList<Collection<Schedule>>();

    /**
     * @param month any date of the month shown
     */
    public ScheduleTimeline(Long id, String name, Date month, EntityType type) {
        this.id = id;
        this.name = name;
        this.type = type;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(month);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            days.add(new ArrayList<Schedule>());
        }
    }

    public void addSchedule(Schedule schedule) {
        if (schedule.getDate() == null) {
            return;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(schedule.getDate());
        if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month) {
            days.get(calendar.get(Calendar.DAY_OF_MONTH) - 1).add(schedule);
        }
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }

    /**
     * @return the schedules of each day of the month, first day first
     */
    public List<Collection<Schedule>> getDays() {
        return days;
    }

    @Override
    public String toString() {
        return name;
    }
}
