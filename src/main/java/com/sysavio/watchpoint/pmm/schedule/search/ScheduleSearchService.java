/*
 * Builds search criteria for planner and pitch (DistributionSchedule) schedules and runs them
 * through the inherited asset-list search. Each query method creates a fresh SearchCriteria
 * holding one Entity. It adds an ACTIVE = 1 filter, a partner or context filter and a PITCH_DATE
 * condition formatted as yyyy-MM-dd, then hands the criteria to searchSchedules, which only
 * recasts the result. addDateCriterion and decrementDay move upper bounds back one day.
 * findEarliestUpcomingPlannerId runs no search and reads a title's already loaded lists instead.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

import com.sysavio.watchpoint.pmm.assetlist.AssetListSearchService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleSearchService extends AssetListSearchService<Schedule> implements IScheduleSearchService {

    public ScheduleSearchService() {
        super("Schedule Search");
    }

    private <T extends Schedule> Collection<T> searchSchedules(SearchCriteria criteria)
    {
        // Casting through the raw Collection lets one helper return any Schedule subtype T. The
        // cast is unchecked, so the entity class placed in the criteria must match what the caller
        // expects, or a ClassCastException appears later when the caller reads the elements.
        Collection<T> schedules = (Collection<T>) (Collection) super.search(criteria);
        return schedules;
    }

    // Planners
    public Collection<Planner> getPlannersByDateRange(final Long partnerId, final Date start, final Date end) {

        // Either bound may be null on its own; only both missing is rejected.
        if(start == null && end == null)
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");

        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("planner", Planner.class, "p");
        // Numeric 1 on ACTIVE limits every query in this class to active records.
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));

        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
        // state. Only the day survives formatting in the default time zone; the time of day is
        // dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The start date is the lower bound of the range
        RangeParameter range = (start != null)
                ? new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start))
                : new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        // Unlike addDateCriterion, the end date is used as given here and is not moved back a day.
        if(end != null)
            range.setTo(formatter.format(end));
        e.addParameter(range);

        criteria.addParameter(e);

        return searchSchedules(criteria);
    }

    @Override
    public Collection<Planner> getPlannersByDate(final Long partnerId, final Date date) {

        if(date == null)
            throw new ScheduleRuntimeException("Planner arrival date must be specified");

        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("planner", Planner.class, "p");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // A single value gives an exact match on the formatted day, not a range.
        e.addParameter(new ValueParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(date)));

        criteria.addParameter(e);

        return searchSchedules(criteria);
    }

    // Pitches
    @Override
    public Collection<DistributionSchedule> getPitchSchedulesByDateRange(final Long contextId, final Date start, final Date end) {

        // With an end date, addDateCriterion builds the range and copes with a null start. Without
        // one, start must be set, which this check guarantees.
        if(start == null && end == null)
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");

        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        // With no end the range is open: the start day and every later day.
        if(end != null)
            addDateCriterion(e, start, end);
        else
            e.addParameter(new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, new SimpleDateFormat("yyyy-MM-dd").format(start)));

        criteria.addParameter(e);

        return searchSchedules(criteria);
    }

    @Override
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(final Long contextId, final Date date) {

        if(date == null)
            throw new ScheduleRuntimeException("Pitch date must be specified");

        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        // A null end makes addDateCriterion add an exact-day match on date.
        addDateCriterion(e, date, null);

        criteria.addParameter(e);

        return searchSchedules(criteria);
    }

    @Override
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(final Long contextId, final Date date, ScheduleStatus... status) {

        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        addDateCriterion(e, date, null);

        // Statuses are matched by enum ordinal, so reordering the ScheduleStatus constants changes
        // which stored values match. For example, passing the first and third constants sends the
        // values 0 and 2.
        ListParameter scheduleList = new ListParameter(ScheduleSearchKey.STATUS.toString(), SearchType.NUMERIC);
        Object[] statusOrdinals = new Object[status.length];
        for(int i = 0; i < status.length; i++)
            statusOrdinals[i] = status[i].ordinal();
        scheduleList.addValues(statusOrdinals);
        e.addParameter(scheduleList);

        criteria.addParameter(e);

        return searchSchedules(criteria);
    }

    // Previous
    public <T extends Schedule> T getPreviousSchedule(final T schedule) {
        // A count of 1 combined with the descending sort returns the latest schedule dated before
        // this one, or null when none exists.
        Collection<T> schedules = this.getPreviousSchedules(schedule, 1);
        if(schedules != null && !schedules.isEmpty())
            return schedules.iterator().next();
        return null;
    }

    public <T extends Schedule> Collection<T> getPreviousSchedules(final T schedule, int count) {

        SearchCriteria criteria = new SearchCriteria();
        // The runtime class of the argument sets the searched entity, so a Planner searches
        // planners and a DistributionSchedule searches pitches.
        Entity e = new Entity("schedule", schedule.getClass(), "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));

        // Schedule types other than these two get no partner or context filter, only the active
        // and date conditions.
        if(schedule instanceof Planner)
        {
            Planner planner = Planner.class.cast(schedule);
            e.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, planner.getSourcePartnerID()));
        }
        else if(schedule instanceof DistributionSchedule)
        {
            DistributionSchedule pitch = DistributionSchedule.class.cast(schedule);
            e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, pitch.getContextID()));
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        // The upper bound is the day before the schedule's own date, so the schedule and others on
        // its day are left out. A schedule on the 10th gives an upper bound of the 9th.
        Date to = this.decrementDay(schedule.getDate());
        range.setTo(formatter.format(to));
        e.addParameter(range);

        // Sorting newest first and then capping records at count yields the count nearest earlier
        // schedules.
        e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));

        criteria.addParameter(e);
        criteria.setRecordsCount(count);

        Collection<T> schedules = searchSchedules(criteria);
        return schedules;
    }

    // Utilities

    private void addDateCriterion(Entity e, Date start, Date end) {
        // With an end date, the range runs from start (or unbounded if start is null) up to the
        // day before end; end on the 10th gives the 9th. Without one, it adds an exact match on
        // start, which must then be non-null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if(end != null) {
            RangeParameter range = (start != null)
                    ? new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start))
                    : new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(end);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            range.setTo(formatter.format(calendar.getTime()));
            e.addParameter(range);
        }
        else {
            ValueParameter parameter = new ValueParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, new SimpleDateFormat("yyyy-MM-dd").format(start));
            e.addParameter(parameter);
        }
    }

    /**
     * Calendar.add rolls across month and year boundaries, so the 1st of a month becomes the last
     * day of the month before.
     */
    private Date decrementDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    @Override
    public Long findEarliestUpcomingPlannerId(Title title) {
        List<Schedule> upcomingPlanners = new ArrayList<>();
        // The reference point is midnight at the start of today, so anything dated today still
        // counts.
        Date now = getToday();
        Collection<IAssetList> associatedAssetLists = title.getTitlelists();
        if (associatedAssetLists != null) {
            for (IAssetList associatedAssetList : associatedAssetLists) {
                // Only lists typed PLANNER are cast to Schedule; the type check is what keeps the
                // cast valid.
                if (associatedAssetList.getType() == TitleListType.PLANNER) {
                    Schedule associatedPlanner = (Schedule) associatedAssetList;
                    if (associatedPlanner.getDate().compareTo(now) >= 0) {  // planners dated today count as upcoming
                        upcomingPlanners.add(associatedPlanner);
                    }
                }
            }
        }

        // Returns null when the title has no lists or no planner dated today or later.
        if (upcomingPlanners.isEmpty()) {
            return null;
        }

        // Sorting by date ascending puts the earliest upcoming planner first. Collections.sort is
        // stable, so planners with equal dates keep the order in which the title returned them.
        Collections.sort(upcomingPlanners, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule o1, Schedule o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });

        return upcomingPlanners.get(0).getId();
    }

    /**
     * Clearing the hour, minute, second and millisecond fields of the current time gives today's
     * midnight in the default time zone.
     */
    private Date getToday () {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
