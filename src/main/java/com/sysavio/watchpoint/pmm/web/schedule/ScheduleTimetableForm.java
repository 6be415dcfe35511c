package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.title.PagingForm;
import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
import com.sysavio.workflow.message.util.StringUtils;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.util.CommonUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Form bean for the schedule timetable.
 *
 */
public class ScheduleTimetableForm extends PagingForm {
	/** the schedule timelines for all partners and/or destinations. */
	private Map<String, ScheduleTimeline> timelines = new TreeMap<String, ScheduleTimeline>();
	/** the next month. */
	private Date next;
	/** the previous month. */
	private Date previous;
	/** the current month being displayed. */
	private Date current;
	/** the month date formatter. */
	private DateFormat monthDateFormatter = new SimpleDateFormat("dd");
	/** the date formatter. */
	private DateFormat formatter;
	/** the start date of the month being displayed. */
	private String startDate;
	/** the month to filter by. */
	private String month;
	/** the year to filter by. */
	private String year;
	/** the spec name. */
	private String spec;
	
	private static final String SEARCH_PAGE = "schedulesearch"; 
	private static final Logger logger = Logger.getLogger(ScheduleTimetableForm.class);
	/** localized messages. */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");
	private static final long serialVersionUID = 7492230738451570978L;

	/**
	 * Constructor.
	 */
	public ScheduleTimetableForm() {
		String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
		formatter = new SimpleDateFormat(format);
	}

	/**
	 * Get the start date.
	 * 
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Set the start date.
	 * 
	 * @param start the start date to set
	 */
	public void setStartDate(String start) {
		startDate = start;
	}

	/**
	 * Get the list of timelines.
	 * 
	 * @return the timelines
	 */
	public Collection<ScheduleTimeline> getTimelines() {
		return timelines.values();
	}
	
	/**
	 * Determine if there are schedules to display.
	 * @return true if so
	 */
	public boolean getHasSchedules() {
		return timelines.size() > 0;
	}

	/**
	 * Get the next month.</br>
	 * In java script you can convert it into string,
	 * Use code Date.parse(), 
	 * Example : var myDate = new Date(Date.parse("Sep 08, 2010 05:00:00")); 
	 * where myDate will have date object which can be manipulated further as per requirement.
	 * 
	 * @return the next month
	 */
	public Date getNext() {
		return next;
	}

	/**
	 * Get the previous month.</br>
	 * In java script you can convert it into string,
	 * Use code Date.parse(), 
	 * Example : var myDate = new Date(Date.parse("Sep 08, 2010 05:00:00")); 
	 * where myDate will have date object which can be manipulated further as per requirement.
	 * 
	 * @return the previous month
	 */
	public Date getPrevious() {
		return previous;
	}

	/**
	 * Get the current month.</br>
	 * In java script you can convert it into string,
	 * Use code Date.parse(), 
	 * Example : var myDate = new Date(Date.parse("Sep 08, 2010 05:00:00")); 
	 * where myDate will have date object which can be manipulated further as per requirement.
	 * 
	 * @return the current month
	 */
	public Date getCurrent() {
		return current;
	}

	/**
	 * Set the current month.
	 * 
	 * @param current the current month to set
	 */
	public void setCurrent(Date current) {
		// Truncates to the first of the month at midnight, local time. Calendar.HOUR is the
		// 12-hour field, so AM_PM must also be set to AM to reach midnight.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		this.current = calendar.getTime();
		// Both are computed from the truncated date, so previous and next are also first-of-month
		// dates and adding months never clamps the day. Starting from the 31st of January, one
		// month on would clamp to the 28th or 29th.
		previous = getMonth(this.current, -1);
		next = getMonth(this.current, 1);
	}

	/**
	 * Add the schedule to the timeline.
	 * 
	 * @param schedule the schedule
	 * @param entity the partner or destination the schedule belongs to
	 */
	public void addSchedule(Schedule schedule, EntityBean entity) {
		// The key is the localized type plus the name, as in "<type label>: [name]". Entities with
		// the same type and name share one timeline even when their ids differ. The TreeMap keeps
		// timelines sorted by this key.
		String key = messageUtil.getMessageValue("schedule.timeline.type." + entity.getType()) 
				+ ": [" + entity.getName() + "]";
		ScheduleTimeline timeline = timelines.get(key);
		if (timeline == null) {
			// Uses current, so setCurrent must run before any schedule is added.
			timeline = new ScheduleTimeline(entity.getId(), key, current, entity.getType());
			timelines.put(key, timeline);
		}
		timeline.addSchedule(schedule);
		logger.debug("Added timeline " + timeline + ", total " + timelines.size());
	}

	/**
	 * Get the days of the week for the month.
	 * @return the week days
	 */
	@SuppressWarnings("static-method")
	public Collection<String> getDaysOfWeek() {
		Collection<String> daysOfWeek = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// roll wraps within the month without changing the month, and the loop runs once per day,
		// for example 30 times for a 30-day month. It assumes current is the first of the month,
		// which setCurrent ensures.
		for (int i = min; i <= max; i++) {
			daysOfWeek.add(messageUtil.getMessageValue("schedule.dayOfWeek." 
					+ formatDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))));
			calendar.roll(Calendar.DAY_OF_MONTH, true);
		}
		return daysOfWeek;
	}

	/**
	 * Maps Calendar.SUNDAY (1) through SATURDAY (7) to the suffix of message keys such as
	 * schedule.dayOfWeek.Th. Any other value gives an empty suffix.
	 */
	private String formatDayOfWeek(int dayOfWeek) {
		switch (dayOfWeek) {
		case 1: return "Su";
		case 2: return "M";
		case 3: return "T";
		case 4: return "W";
		case 5: return "Th";
		case 6: return "F";
		case 7: return "S";
		default: break;
		}
		return "";
	}

	/**
	 * Get the number of day in the month.
	 * @return the days in the month
	 */
	@SuppressWarnings("static-method")
	public Collection<String> getDays() {
		Collection<String> days = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = min; i <= max; i++) {
			// Yields two-digit day numbers, "01" through the month's last day.
			days.add(monthDateFormatter.format(calendar.getTime()));
			calendar.roll(Calendar.DAY_OF_MONTH, true);
		}
		return days;
	}
	
	/**
	 * Get the search page.
	 * 
	 * @return the search page
	 */
	@SuppressWarnings("static-method")
	public Page getSearchPage() {
		Page page = null;
		// Any failure while loading or localizing the page becomes a RuntimeException that names
		// the page.
		try {
			PMMPageConfig config = PMMPageConfig.getInstance();
			page = config.getPage(SEARCH_PAGE, PMMPageconfigHelper.getPageConfigFile());
			localizeSearchPageConfig(page);
		} catch (Exception e) {
			throw new RuntimeException("Search page not found: " + SEARCH_PAGE);
		}
		return page;
	}
	
	/**
	 * Edits the page's fields in place: value maps and the label attribute are replaced by their
	 * localized text.
	 */
	private void localizeSearchPageConfig(final Page page){
		Collection<Field> fields = page.getFields();
		for (Field field: fields) {
			if("config.type".equals(field.getLabel())) {
				localizeTitleTypeDataConfig(field.getValuesMap());
			}
			if("config.month".equals(field.getLabel())) {
				localizeMonthDataConfig(field.getValuesMap());
			}
			field.getAttributesMap().put("label", messageUtil.getMessageValue(field.getAttribute("label")));
		}
	}
	
	private void localizeTitleTypeDataConfig(final Map<String, String> valuesMap){
		Set<Entry<String, String>> entrySet = valuesMap.entrySet();
		for (Entry<String,String> entry: entrySet) {
			entry.setValue(messageUtil.getMessageValue(entry.getValue()));
		}
	}
	
	private void localizeMonthDataConfig(final Map<String, String> valuesMap){
		Set<Entry<String, String>> entrySet = valuesMap.entrySet();
		for (Entry<String,String> entry: entrySet) {
			// Blank values are left as they are. Others use keys such as config.month.3 for the
			// value "3".
			if(StringUtils.isNotBlank(entry.getValue())){
				entry.setValue(messageUtil.getMessageValue("config.month." + entry.getValue()));
			}
		}
	}
	
	@Override
	public String getCurrentUrl() {
		// Needs setCurrent first. The date is written with the application's dateFormat bundle
		// entry.
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getCurrent());
	}

	@Override
	public String getNextUrl() {
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getNext());
	}

	@Override
	public String getPreviousUrl() {
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getPrevious());
	}

	@Override
	public Table getTable() {
		// This form has no table; paging goes through the month links instead.
		throw new UnsupportedOperationException();
	}

	protected void setTable(String tableId, File configFile) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Only ever called with first-of-month dates; see setCurrent.
	 */
	private Date getMonth(Date start, int diff) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(start);
		calendar.add(Calendar.MONTH, diff);
		return calendar.getTime();
	}

	/**
	 * Get the month to filter by.
	 * 
	 * @return the month
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * Set the month to filter by.
	 * 
	 * @param month the month to set
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Get the year to filter by.
	 * 
	 * @return the year
	 */
	public String getYear() {
		return year;
	}

	/**
	 * Set the year to filter by.
	 * 
	 * @param year the year to set
	 */
	public void setYear(String year) {
		this.year = year;
	}
	
	/**
	 * @return the spec
	 */
	public String getSpec() {
	    return spec;
	}

	/**
	 * @param spec the spec to set
	 */
	public void setSpec(String spec) {
	    this.spec = spec;
	}
}
