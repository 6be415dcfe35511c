package com.sysavio.watchpoint.pmm.schedule.search;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListSearchService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.Date;

/**
 * Search over schedules with title, date and predecessor lookups. The two
 * getPitchSchedulesByPitchDate overloads differ only by the trailing status varargs. Java picks a
 * non-varargs match first, so a call with just a title id and date binds to the two-argument form,
 * not the status-filtered one with no statuses. getPreviousSchedule and getPreviousSchedules
 * return the same Schedule subtype as their input. Both single-date lookups document themselves as
 * the range form with equal start and end.
 */
public interface IScheduleSearchService extends IAssetListSearchService<Schedule> {

  /**
   * Returns all Planners (in the external, placeholder state) that are active during the given date
   * range (inclusive).
   *
   * @param titleId The titleId (Asset Id) for which planners need to be retrieved.
   * @param startDate The start of the date range.
   * @param endDate The end of the date range.
   * @return A Collection of all Planners active during the date range given. Should always
   *  be non-null, but will be empty if there are no Planners in the date range given.
   */
  public Collection<Planner> getPlannersByDateRange( final Long titleId, final Date startDate, final Date endDate );

  /**
   * Returns all Planners (in the external, placeholder state) that are active on the given date.
   * This is essentially the same as calling getPlannersByDateRange( date, date ).
   *
   * @param titleId The id of the title for which planners need to be retrieved.
   * @param date The date within which to get planners.
   *
   * @return A Collection of all Planners active on the date given. Should always
   *  be non-null, but will be empty if there are no Planners on the date given.
   */
  public Collection<Planner> getPlannersByDate( final Long titleId, final Date date );

  /**
   * Returns all PitchSchedules (in the external, placeholder state) that pitch during the given date
   * range ( inclusive ).
   *
   * @param titleId The id of the title for which the pitch schedules needs to be retrieved.
   * @param startDate The start of the date range.
   * @param endDate The end of the date range.
   * @return A Collection of all PitchSchedules active during the date range given. Should always
   *  be non-null, but will be empty if there are no PitchSchedules in the date range given.
   */
  public Collection<DistributionSchedule> getPitchSchedulesByDateRange( final Long titleId, final Date startDate, final Date endDate );

  /**
   * Returns all pitchable PitchSchedules on the given date. This is essentially the same as calling
   * getPitchSchedulesByDateRange( date, date ).
   *
   * @param date The date to use to retrieve pitchable PitchSchedules.
   *
   * @param titleId The id of the title for which the pitch schedules needs to be retrieved.
   *
   * @return A Collection of all PitchSchedules active on the date given. Should always
   *  be non-null, but will be empty if there are no PitchSchedules on the date given.
   */
  public Collection<DistributionSchedule> getPitchSchedulesByPitchDate( final Long titleId, final Date date );

  /**
   * matches the PrimaryPlatformId field for the specified Schedule and returns the schedule preceeding
   * in time.
   * @param schedule The schedule to evaluate.
   * @return null if there is not match for the specified time (exclusive), otherwise
   * returns the schedule immediately preceeding the input schedule.
   */
  <T extends Schedule> T getPreviousSchedule(T schedule);

  /**
   * matches the PrimaryPlatformId field for the specified Schedule and returns the last 'limit'
   * number of schedules preceeding in time.
   * @param schedule The schedule to evaluate.
   * @return null if there is not match for the specified time (exclusive), otherwise
   * returns a collection schedules immediately preceeding the input schedule.
   */
  <T extends Schedule> Collection<T> getPreviousSchedules(T schedule, int limit);

  /**
   * Returns all pitchable PitchSchedules on the given date. This is essentially the same as calling
   * getPitchSchedulesByDateRange( date, date ).
   *
   * @param date The date to use to retrieve pitchable PitchSchedules.
   *
   * @param titleId The id of the title for which the pitch schedules needs to be retrieved.
   *
   *
   * @param schedulesStatuses The statuses of the pitch schedules to be returned.
   * @return A Collection of all PitchSchedules active on the date given. Should always
   *  be non-null, but will be empty if there are no PitchSchedules on the date given.
   */
  public Collection<DistributionSchedule> getPitchSchedulesByPitchDate( final Long titleId, final Date date, final ScheduleStatus ... schedulesStatuses );
  /**
   * Find the Planner ID of the earliest (in plannedPitchTime) upcoming Planner for the input Title.
   * *Sorted on plannedPitchTime - ascending* (and limited to 1).
   *
   * @param title ; the Title to use as the "on" parameter, "Planner.placeholderTitle"; cannot be <code>null</code>.
   *
   * @return  ; possibly <code>null</code> (if one is not found).
   */
  Long findEarliestUpcomingPlannerId( Title title );

}
