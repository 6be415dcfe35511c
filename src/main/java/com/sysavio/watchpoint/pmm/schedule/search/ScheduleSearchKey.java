package com.sysavio.watchpoint.pmm.schedule.search;

/**
 * Schedule properties that search criteria filter and sort on; toString gives the property name.
 */
public enum ScheduleSearchKey
{
    ACTIVE("isActive"),
    PARTNER_ID("sourcePartnerID"),
    CONTEXT("contextID"),
    PITCH_DATE("date"),
    STATUS("status"),
    TITLE_LIST_TYPE("type");

    private final String property;

    private ScheduleSearchKey(String property)
    {
        this.property = property;
    }

    @Override
    public String toString()
    {
        return property;
    }
}
