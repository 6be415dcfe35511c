package com.sysavio.watchpoint.pmm.web.schedule;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Form bean for a schedule.
 *
 */
public class ScheduleForm extends PaginationAndSortingForm {
	private Schedule schedule;
	private String scheduleId;
	private ScheduleStatistics statistics;

	/** The <code>ContextID</code>. */
	private String contextId;
	/** The pitch date. */
	private String date;
	/** The pitch time. */
	private String time = "12:00";
	/** Am/pm field. */ 
	private String ampm = "am";
	/** The source partner id. */
	private String sourcePartnerId;
	/** The source partners in the system. */
	private Collection<PartnerBean> sources;
	/** The destinations in the system. */
	private Collection<PartnerBean> destinations;
	/** The source to assign titles to. */
	private PartnerBean source;
	/** The destination to assign titles to. */
	private PartnerBean destination;
	
	private Table table;
	private String[] selectedTitles;
	private String status;
	private String spec;
	private int scheduleTitleCount;
    private Collection<TitleProgressBean> titleProgressBeans;

	/**
	 * This is a 12-hour clock; the half of the day comes from AMPM_FORMAT. For 14:05 the two give
	 * "02:05" and "PM".
	 */
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm");
	private static final DateFormat AMPM_FORMAT = new SimpleDateFormat("a");
	private static final long serialVersionUID = -8393735592997672089L;

	/**
	 * Constructor.
	 */
	public ScheduleForm(){
		// These formatters are static and shared by every instance, so each construction sets the
		// same two objects. In this class they only format and never parse.
		TIME_FORMAT.setLenient(false);
		AMPM_FORMAT.setLenient(false);
	}
	
	/**
	 * Get the schedule.
	 * @return the schedule
	 */
	public Schedule getSchedule() {
		return schedule;
	}

	/**
	 * Set the schedule.
	 * @param schedule the schedule to set
	 */
	public void setSchedule(Schedule schedule) {
		// This needs a non-null schedule. Call setSources first, because source is resolved only
		// from the sources already set. If several partners match, the last one wins.
		this.schedule = schedule;
		//Set Source To Select
		Long id = schedule.getSourcePartnerID();
		// This is a snapshot taken now; getNumberOfTitles reads the live collection instead.
		scheduleTitleCount = schedule.getTitles().size();
		if (id != null) {
			setSourcePartnerId(id.toString());
			if (sources != null) {
				for (PartnerBean partner : sources) {
					if (id.equals(partner.getId())) {
						source = partner;
					}
				}
			}
		}
		//Set Context To Select
		if (schedule instanceof DistributionSchedule) {
		    // The context id must be non-null. Without a pitch date, date, time and ampm keep
		    // their earlier values.
		    DistributionSchedule d = DistributionSchedule.class.cast(schedule);
		    setContextId(d.getContextID().toString());
		    if (d.getPitchDate() != null) {
		        // This goes to the Date overload, which fills date, time and ampm together.
		        setDate(d.getPitchDate());
		    }
			// The lookup runs on every call, and the destination is rebuilt from the site that
			// owns the schedule's context.
			ISitePartnerManager sitePartnerManager = 
					InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
			Site site = sitePartnerManager.getSiteByContextId(schedule.getContextID());
			PartnerBean destPartner = new PartnerBean(
					Long.valueOf(site.getId().intValue()), 
					site.getName(),
					d.getContextID());
			this.destination = destPartner;
		}
		else if (schedule instanceof Planner)
		{
		    Planner planner = Planner.class.cast(schedule);
		    // Only the date is set here. Time and ampm keep their current values, which default to
		    // 12:00 am.
		    setDate(GlobalDateFormatUtil.formatDate(planner.getArrivalDate()));
		}
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String id) {
		this.scheduleId = id;
	}
	
	public ScheduleStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(ScheduleStatistics statistics) {
		this.statistics = statistics;
	}

	/**
	 * Get the <code>ContextID</code>.
	 * @return the <code>ContextID</code>
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * Set the <code>ContextID</code>.
	 * @param contextId the <code>ContextID</code> to set
	 */
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	/**
	 * Get the pitchDate.
	 * 
	 * @return the pitchDate
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Set the pitchDate.
	 * 
	 * @param pitchDate
	 *            the pitchDate to set
	 */
	public void setDate(String pitchDate) {
		this.date = pitchDate;
	}

	/**
	 * Get the time.
	 * 
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Set the time.
	 * 
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the ampm
	 */
	public String getAmpm() {
		return ampm;
	}

	/**
	 * @param ampm the ampm to set
	 */
	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}

	/**
	 * Get the source partner id.
	 * 
	 * @return the sourcePartnerId
	 */
	public String getSourcePartnerId() {
		return sourcePartnerId;
	}

	/**
	 * Set the source partner id.
	 * 
	 * @param sourcePartnerId
	 *            the sourcePartnerId to set
	 */
	public void setSourcePartnerId(String sourcePartnerId) {
		this.sourcePartnerId = sourcePartnerId;
	}

	/**
	 * Get the source partners.
	 * 
	 * @return the sources
	 */
	public Collection<PartnerBean> getSources() {
		return sources;
	}

	/**
	 * Set the source partners.
	 * 
	 * @param sources
	 *            the sources to set
	 */
	public void setSources(Collection<PartnerBean> sources) {
		this.sources = sources;
	}

	/**
	 * Get the destinations.
	 * 
	 * @return the destinations
	 */
	public Collection<PartnerBean> getDestinations() {
		return destinations;
	}

	/**
	 * Set the destinations.
	 * 
	 * @param destinations
	 *            the destinations to set
	 */
	public void setDestinations(Collection<PartnerBean> destinations) {
		this.destinations = destinations;
	}

	/**
	 * Get the source to assign titles to.
	 * 
	 * @return the source
	 */
	public PartnerBean getSource() {
		return source;
	}

	/**
	 * Set the source to assign titles to.
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource(PartnerBean source) {
		this.source = source;
	}

	/**
	 * Get the destination to assign titles to.
	 * 
	 * @return the destination
	 */
	public PartnerBean getDestination() {
		return destination;
	}

	/**
	 * Set the destination to assign titles to.
	 * 
	 * @param destination
	 *            the destination to set
	 */
	public void setDestination(PartnerBean destination) {
		this.destination = destination;
	}

	/**
	 * @return the isPlanner
	 */
	public boolean getIsPlanner() {
		// Returns false while no schedule is set.
		return schedule instanceof Planner;
	}

	/**
	 * @return the isDistributionSchedule
	 */
	public boolean getIsDistributionSchedule() {
		return schedule instanceof DistributionSchedule;
	}

	/**
	 * Get the titles assigned to the source and destination.
     *
	 * @return the titles
	 */
	public Collection<TitleProgressBean> getTitles() {
		return titleProgressBeans;
	}

	/**
	 * Set the titles assigned to the source and destination.
	 * 
	 * @param titles the titles to set
	 */
	public void setTitles(Collection<TitleProgressBean> titles) {
		 titleProgressBeans = titles;
	}
    
	/**
	 * Get the number of titles.
	 * 
	 * @return the number of titles
	 */
	public int getNumberOfTitles() {
		// This counts the live collection, so it needs a schedule and can differ from
		// scheduleTitleCount.
		return schedule.getTitles().size();
	}

	@Override
	public Table getTable() {
		return table;
	}

	protected void setTable(String tableId, File configFile) {
		Map<String, String> properties = new HashMap<>();
		// Set spec before setTableId, because the table config reads it as specificationName. A
		// null spec is passed on as null.
		properties.put("specificationName", getSpec());
		table = TableConfigExt.getInstance().getTable(tableId, configFile, properties);
	}
	
	public void setTableId(String tableId, File configFile) {
		setTable(tableId, configFile);
	}
	
	/**
	 * @return the selectedTitles
	 */
	public String[] getSelectedTitles() {
		return selectedTitles;
	}

	/**
	 * @param selectedTitles the selectedTitles to set
	 */
	public void setSelectedTitles(String[] selectedTitles) {
		this.selectedTitles = selectedTitles;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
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

	/**
	 * @return the scheduleTitleCount
	 */
	public int getScheduleTitleCount() {
		return scheduleTitleCount;
	}

	/**
	 * @param scheduleTitleCount the scheduleTitleCount to set
	 */
	public void setScheduleTitleCount(int scheduleTitleCount) {
		this.scheduleTitleCount = scheduleTitleCount;
	}
	
	/**
	 * Get datetime formatted according to the correct format
	 * @return	the date time string 
	 */
	public String getDateTime() {
	    // The layout must match the pattern in getDateAsJavaDate: date, space, hh:mm, space, AM or
	    // PM, as in "<date> 02:05 PM". ampm must not be null.
	    return getDate() + " " + getTime() + " " + getAmpm().toUpperCase();
	}

	/**
	 * Get the date and time as a java.util.Date
	 * @return	the date time
	 */
	public Date getDateAsJavaDate() throws DateTimeParseException {
		// Throws DateTimeParseException when date, time or ampm do not fit the global date format
		// followed by " hh:mm a".
		return GlobalDateFormatUtil.fromLocalDateTime(GlobalDateFormatUtil.parseDateTime(getDateTime(), GlobalDateFormatUtil.getDateFormat() + " " + "hh:mm a"));
	}

	public void setDate(Date date) {
		setDate(GlobalDateFormatUtil.formatDate(date));
		synchronized (TIME_FORMAT) {
			setTime(TIME_FORMAT.format(date));
			// Stored in lower case to match the "am" default; getDateTime upper-cases it again.
			setAmpm(AMPM_FORMAT.format(date).toLowerCase());
		}
	}
	
	public String getGlobalDateFormat() {
		return GlobalDateFormatUtil.getDateFormat();
	}
}
