package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * The schedule as the schedule search names it. A query on this name reaches every mapped class
 * that implements it (Hibernate's implicit polymorphism), that is every Schedule, and filters on
 * these properties.
 */
public interface ScheduleProxy {

    Boolean getIsActive();

    TitleListType getType();

    Long getSourcePartnerID();

    Date getDate();
}
