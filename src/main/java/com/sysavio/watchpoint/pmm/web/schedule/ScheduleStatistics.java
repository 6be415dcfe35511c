package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.schedule.IScheduleValidator;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Schedule Statistics class to store the bean for showing information on schedule.
 *
 */
public class ScheduleStatistics {
	/** the target schedule. */
	private Schedule schedule;
	/** the previous schedules. */
	private Collection<Schedule> previous;
	/** the draft title count. */
	private int draftTitleCount = 0;
	/** the committed title count. */
	private int committedTitleCount = 0;
	/** planned titles. */
	private int plannedTitleCount = 0;
	/** the ready title count. */
	private int readyTitleCount = 0;
	/** the approved title count. */
	private int approvedTitleCount = 0;
	/** the total run time. */
	private String totalRuntime;
	/** the total new hours. */
	private String totalNewHours;
	/** the refresh rate. */
	private int refreshRate;
	/** the title service. */
	private ITitleService titleService;

	/**
	 * Constructor.
	 * 
	 * @param schedule the schedule being examined
	 * @param previous the previous schedules, if any
	 */
	public ScheduleStatistics(Schedule schedule, Collection<Schedule> previous) {
		this.schedule = schedule;
		this.previous = previous;
		// The service must be set before setRefreshRate, which loads earlier titles through it.
		titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);

		setTitleCounts();
		setTotalRuntime();
		setTotalNewHours();
		setRefreshRate();
	}
	
	/**
	 * This is the percentage of this schedule's runtime that is new. With no previous schedules
	 * everything is new, so the rate is 100. With no new runtime it is 0, which also keeps the
	 * divisor below from being zero.
	 */
	private void setRefreshRate() {
		if (previous == null) {
			refreshRate = 100;
			return;
		}
		Collection<Title> titles = getCurrentTitles();
		long tcurrent = getTotalRunTime(titles);
		if (tcurrent == 0) {
			refreshRate = 0;
			return;
		}
		long tprev = 0;
		IRightsManager rm = RightsManagerFactory.getRightsManager();
		Collection<Title> existing = getExistingTitles();
		for (Title title : existing) {
			if (rm != null) {
				// license must still be valid
				try {
					if (rm instanceof IScheduleValidator) {
						((IScheduleValidator) rm).isLicensed(title, schedule);
					} else {
						rm.isLicensed(title, schedule.getDate());
					}
					// Reached only when the license check did not throw, so expired titles add
					// nothing.
					tprev += getRunTime(title);
				} catch (ScheduleRuntimeException e) {
					// ignore exception - license has expired
				}
			}
		}
		// For example, 2 hours new and 6 hours of still-licensed earlier titles give 2*100/(6+2) =
		// 25. Integer division truncates. Without a rights manager tprev stays 0 and the rate is
		// 100.
		refreshRate = (int) ((tcurrent * 100) / (tprev + tcurrent));
	}

	private void setTotalNewHours() {
		long time = getTotalRunTime(getCurrentTitles());
		Date date = new Date(time);
		totalNewHours = getFormattedDate(date);
	}

	private void setTotalRuntime() {
		long time = getTotalRunTime(schedule.getTitles());
		Date date = new Date(time);
		totalRuntime = getFormattedDate(date);
	}

	private void setTitleCounts() {
	    Collection<Title> titles = schedule.getTitles();
	    for (Title t : titles) {
	        // Statuses other than these five are not counted, so the counts can sum to less than
	        // getTotalTitles.
	        if (t.getStatus() == TitleStatus.APPROVED) {
	            approvedTitleCount++;
	        }
     else 	if (t.getStatus() == TitleStatus.DRAFT) {
	            draftTitleCount++;
			}
			else 	if (t.getStatus() == TitleStatus.PLANNED) {
				plannedTitleCount++;
			}
			else 	if (t.getStatus() == TitleStatus.COMMITTED) {
				committedTitleCount++;
			}
			else 	if (t.getStatus() == TitleStatus.READY) {
				readyTitleCount++;
			}
		}
	}

	/**
	 * Get the number of total titles in the schedule.
	 * 
	 * @return the number of total titles
	 */
	public int getTotalTitles() {
		return schedule.getTitles().size();
	}

	/**
	 * Get the number of draft titles in the schedule.
	 * 
	 * @return the number of draft titles
	 */
	public int getDraftTitles() {
		return draftTitleCount;
	}

	/**
	 * Get the number of committed titles in the schedule.
	 * 
	 * @return the number of committed titles
	 */
	public int getCommittedTitles() {
		return committedTitleCount;
	}

	/**
	 * Get planned titles count in the schedule.
	 * 
	 * @return the number of planned titles
	 */
	public int getPlannedTitleCount() {
		return plannedTitleCount;
	}

	/**
	 * Get the number of ready titles in the schedule.
	 * 
	 * @return the number of ready titles
	 */
	public int getReadyTitles() {
		return readyTitleCount;
	}

	/**
	 * Get the number of approved titles in the schedule.
	 * 
	 * @return the number of approved titles
	 */
	public int getApprovedTitles() {
		return approvedTitleCount;
	}

	/**
	 * Get the formatted string of the total run time of the schedule.
	 * 
	 * @return the formatted string of the total run time
	 */
	public String getTotalRunTime() {
		return totalRuntime;
	}

	/**
	 * Get the formatted string of the total new hours in the schedule.
	 * 
	 * @return the formatted string of the total new hours
	 */
	public String getTotalNewHours() {
		return totalNewHours;
	}

	/**
	 * Get the refresh rate.
	 * 
	 * @return the refresh rate
	 */
	public int getRefreshRate() {
		return refreshRate;
	}

	/**
	 * Call only when previous is non-null. A HashSet is used so that a title in several previous
	 * schedules counts once, by Title equality.
	 */
	private Collection<Title> getExistingTitles() {
		Collection<Title> titles = new HashSet<Title>();
		for (Schedule s : previous) {
			if (s.getTitles().size() > 0) {
				List<Long> titleIds = new ArrayList<Long>();
				for (Title t : s.getTitles()) {
					titleIds.add(t.getId());
				}
				Collection<Title> scheduleTitles = titleService.getCompleteTitles(titleIds);
				for (Title title : scheduleTitles) {
					titles.add(title);
				}
			}
		}
		return titles;
	}

	private Collection<Title> getCurrentTitles() {
		// This is a copy, so removing titles never touches the schedule. A title is new when no
		// previous schedule contains it, judged by Title equality.
		Collection<Title> titles = new ArrayList<Title>(schedule.getTitles());
		if (previous == null) {
			return titles;
		}
		for (Schedule s : previous) {
			Iterator<Title> i = titles.iterator();
			while (i.hasNext()) {
				Title title = i.next();
				if (s.getTitles().contains(title)) {
					i.remove();
				}
			}
		}
		return titles;
	}

	private long getTotalRunTime(Collection<Title> titles) {
		long time = 0;
		for (Title title : titles) {
			time += getRunTime(title);
		}
		return time;
	}

	private long getRunTime(Title title) {
		DateFormat formatter = getFormatter();                         
		long time = 0;
		String fieldValue = TitleUtil.getMetadataValue(
				title.getAsset().getAllDescendantAssetFields(), "/Fields/Duration/Duration", "PACKAGE/TITLE");
		if (fieldValue == null || fieldValue.trim().length() <= 0) {
			return time;
		}

		try {
			// The duration is parsed as a GMT time of day on the epoch day, so the result is in
			// milliseconds: "01:30:00" gives 5,400,000. Unparsable values count as 0.
			time = formatter.parse(fieldValue.trim()).getTime();
		} catch (ParseException e) {
			// ignore
		}
		return time;
	}

	private DateFormat getFormatter() {
		String format = "HH:mm:ss";
		DateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter;
	}

	/**
	 * A total under one day prints as HH:mm:ss. Longer totals drop the remainder and show whole
	 * days: 30 hours falls on day of year 2, which shows as "1 day".
	 */
	private String getFormattedDate(Date date) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		Integer day = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		if (day == 0) {
			return getFormatter().format(date);
		}
		if (day == 1) {
			return day.toString() + " day";
		}
		return day.toString() + " days";
	}
}
