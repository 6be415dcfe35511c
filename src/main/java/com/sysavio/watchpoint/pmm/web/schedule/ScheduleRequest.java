package com.sysavio.watchpoint.pmm.web.schedule;

/**
 * Request parameters of the schedule timetable: a bare name for reading requests and an
 * "&name=" form for appending to URLs. toString returns that key, so constants append directly.
 */
public enum ScheduleRequest {
    STARTDATE_PARAMETER("startDate"),
    STARTDATE("&startDate="),
    MONTH_PARAMETER("month"),
    YEAR_PARAMETER("year");

    private String key;

    private ScheduleRequest(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
