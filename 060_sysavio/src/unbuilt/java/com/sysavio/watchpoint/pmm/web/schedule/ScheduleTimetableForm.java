/*
 * Holds one month of schedules for a timetable page. setCurrent moves a date to midnight on the
 * first of its month and derives the first of the previous and next months. addSchedule groups
 * schedules into one timeline per site or partner name, and getDays and getDaysOfWeek give one
 * label per day of that month for the column headers. The URL getters append a formatted start
 * date to the inherited query. current must be set before schedules are added, because each new
 * timeline receives it, and before the day or URL getters run.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.web.title.PagingForm;
import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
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
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ScheduleTimetableForm extends PagingForm {
    /**
     * Keyed by site or partner name, so getTimelines returns the timelines in ascending name order
     * and each distinct name has exactly one timeline.
     */
    private Map<String, ScheduleTimeline> timelines = new TreeMap<String, ScheduleTimeline>();
    private Date next;
    private Date previous;
    private Date current;
    /**
     * Two-digit day of month, used for the day-number header row; for example the fifth gives
     * "05".
     */
    private DateFormat monthDateFormatter = new SimpleDateFormat("dd");
    /**
     * Built in the constructor from the "dateFormat" pattern in the application UI resource
     * bundle, and used only to write dates into the navigation URLs.
     */
    private DateFormat formatter;

    private String startDate;
    private String month;
    private String year;
    private static final String SEARCH_PAGE = "schedulesearch";
    private static final Logger logger = Logger.getLogger(ScheduleTimetableForm.class);
    private String spec;

    public ScheduleTimetableForm(){
        String format  = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
        formatter = new SimpleDateFormat(format);
    }
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String start) {
        this.startDate = start;
    }

    public Collection<ScheduleTimeline> getTimelines() {
        return timelines.values();
    }

    public boolean getHasSchedules() {
        return timelines.size() > 0;
    }

    public Date getNext() {
        return next;
    }

    public Date getPrevious() {
        return previous;
    }

    public Date getCurrent() {
        return current;
    }

    public void setCurrent(Date current) {
        java.util.Calendar c = new GregorianCalendar();
        c.setTime(current);
        //Roll the date to beginning of month
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.HOUR is the 12-hour field, so midnight also needs AM_PM set to AM below; for
        // example 14 March 15:30 becomes 1 March 00:00:00.000, with previous 1 February and next 1
        // April.
        c.set(Calendar.HOUR,0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.AM_PM, 0);
        this.current = c.getTime();

        //Set next and previous month
        previous = getMonth(this.current, -1);
        // Because current is already the first of its month, adding or subtracting one month
        // always lands on the first of that month, with no end-of-month day clipping.
        next = getMonth(this.current, 1);
    }

    public void addSchedule(Schedule s, EntityBean siteOrPartner) {
        String name = siteOrPartner.getName();
        // Schedules are matched by name only, so a later entity with the same name but a different
        // id or type joins the existing timeline, which keeps the id and type it was created with.
        ScheduleTimeline timeline = timelines.get(name);
        if (timeline == null) {
            //Sort alphabetically.
            timeline = new ScheduleTimeline(siteOrPartner.getId(), name, current, siteOrPartner.getType());
            timelines.put(name, timeline);
        }
        timeline.addSchedule(s);
        logger.debug("Added timeline " + timeline + ", total " + timelines.size());
    }

    public Collection<String> getDaysOfWeek() {
        Collection<String> days = new ArrayList<String>();
        java.util.Calendar c = new GregorianCalendar();
        c.setTime(current);
        int min = c.getActualMinimum(Calendar.DAY_OF_MONTH);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Runs once per day of the current month, 28 to 31 times; rolling DAY_OF_MONTH wraps
        // within the month and never changes the month or year.
        for (int i = min; i <= max; i++) {
            // Calendar numbers weekdays 1 for Sunday to 7 for Saturday, which is the range
            // formatDayOfWeek maps.
            days.add(formatDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
            c.roll(Calendar.DAY_OF_MONTH, true);
        }
        return days;
    }

    private String formatDayOfWeek(int day) {
        // Saturday gives "S" and Tuesday gives "T", so the labels are short and not all unique;
        // any value outside 1 to 7 gives an empty string.
        switch (day) {
            case 1 : return "Su";
            case 2 : return "M";
            case 3 : return "T";
            case 4 : return "W";
            case 5 : return "Th";
            case 6 : return "F";
            case 7 : return "S";
            default : return "";
        }

    }

    public Collection<String> getDays() {
        Collection<String> days = new ArrayList<String>();
        java.util.Calendar c = new GregorianCalendar();
        c.setTime(current);
        int min = c.getActualMinimum(Calendar.DAY_OF_MONTH);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = min; i <= max; i++) {
            // Uses the same day loop as getDaysOfWeek, so the two lists have equal length and line
            // up index by index.
            days.add(monthDateFormatter.format(c.getTime()));
            c.roll(Calendar.DAY_OF_MONTH, true);
        }
        return days;

    }

    public Page getSearchPage() {
        String id = SEARCH_PAGE;
        Page page = null;
        try {
            // Any failure to load the page config becomes a RuntimeException that names the page
            // id.
            page = PMMPageConfig.getInstance().getPage(id, PMMPageconfigHelper.getPageConfigFile());
        } catch (Exception e) {
            throw new RuntimeException("Search page not found: " + id);
        }
        return page;
    }

    public String getCurrentUrl() {
        // The start date is current formatted with the bundle pattern, so the link reloads the
        // month being shown; the next and previous links differ only in the date they format.
        return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getCurrent());
    }

    public String getNextUrl() {
        return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getNext());
    }

    public String getPreviousUrl() {
        return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getPrevious());
    }

    /**
     * Implementation not required
     */
     @Override
    public Table getTable() {
        // PagingForm.getColumnUrl calls getTable, so column sort links cannot be built from this
        // form.
        throw new UnsupportedOperationException();
    }

    /**
     * Implementation not required
     */
    protected void setTable(String tableConfigId, File customTableConfigFile) {
        throw new UnsupportedOperationException();
    }

    private Date getMonth(Date anyDayOfMonth, int inc) {
       Calendar c = new GregorianCalendar();
       c.setTime(anyDayOfMonth);
       // Calendar.add changes the month and carries into the year when needed; for example
       // December plus one gives January of the following year.
       c.add(Calendar.MONTH, inc);
       return c.getTime();
    }

    /**
     * @return the month
     */
    public String getMonth() {
        return month;
    }

    /**
     * @param month the month to set
     */
    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return year;
    }

    /**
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

    private static final long serialVersionUID = 7492230738451570978L;
}
