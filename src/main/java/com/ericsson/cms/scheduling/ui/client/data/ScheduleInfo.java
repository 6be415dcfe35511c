/*
 * Plain mutable bean that holds the settings of one schedule and travels between the GWT client
 * and the server through RPC. It has no logic: each field is stored and returned exactly as set.
 * Nothing checks that the filled fields fit the chosen ScheduleType, so callers decide which
 * fields matter. Dates and times stay as strings and are never parsed here. The int and boolean
 * fields read 0 and false until set, so an unset count cannot be told apart from a real zero.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ScheduleInfo implements IsSerializable {

    /**
     * Start and end dates are kept as raw text in whatever format the caller supplies, and are
     * null until set.
     */
    private String strStartDate;

    private String strEndDate;

    /**
     * Selects the kind of schedule and is null until set; changing it does not clear any other
     * field.
     */
    private ScheduleType scheduleType;

    private String specificDate;

    private String specificTime;

    private int nDays;

    private DayOfWeek dayOfWeek;

    private int nWeeks;

    private BeforeAfter beforeAfter;

    private String metadataField;
    
    private int batches;
    
    private int jobLimit; 
    
    private boolean batchEnabled;
    
    private int nHourMins;
    
    /**
     * Unit for nHourMins, held as free text rather than an enum, so any string is accepted.
     */
    private String timeUnit;

    public boolean isBatchEnabled() {
		return batchEnabled;
	}

	public void setBatchEnabled(boolean batchEnabled) {
		this.batchEnabled = batchEnabled;
	}

	public int getJobLimit() {
		return jobLimit;
	}

	public void setJobLimit(int jobLimit) {
		this.jobLimit = jobLimit;
	}

	public int getBatches() {
		return batches;
	}

	public void setBatches(int batches) {
		this.batches = batches;
	}

	public String getStrStartDate() {
        return strStartDate;
    }

    public void setStrStartDate( String startDate ) {
        this.strStartDate = startDate;
    }

    public String getStrEndDate() {
        return strEndDate;
    }

    public void setStrEndDate( String endDate ) {
        this.strEndDate = endDate;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType( ScheduleType scheduleType ) {
        this.scheduleType = scheduleType;
    }

    public String getSpecificDate() {
        return specificDate;
    }

    public void setSpecificDate( String specificDate ) {
        this.specificDate = specificDate;
    }

    public String getSpecificTime() {
        return specificTime;
    }

    public void setSpecificTime( String specificTime ) {
        this.specificTime = specificTime;
    }

    public int getnDays() {
        return nDays;
    }

    public void setnDays( int nDays ) {
        this.nDays = nDays;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek( DayOfWeek weekDay ) {
        this.dayOfWeek = weekDay;
    }

    public int getnWeeks() {
        return nWeeks;
    }

    public void setnWeeks( int nWeeks ) {
        this.nWeeks = nWeeks;
    }

    public BeforeAfter getBeforeAfter() {
        return beforeAfter;
    }

    public void setBeforeAfter( BeforeAfter beforeAfter ) {
        this.beforeAfter = beforeAfter;
    }

    public String getMetadataField() {
        return metadataField;
    }

    public void setMetadataField( String metadataField ) {
        this.metadataField = metadataField;
    }

	public int getnHourMins() {
		return nHourMins;
	}

	public void setnHourMins(int nHourMins) {
		this.nHourMins = nHourMins;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}
}
