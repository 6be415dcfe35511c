package com.ericsson.cms.scheduler.entities;

/**
 * The different rules that the scheduler applies.
 */
public enum ScheduleRuleType {

    /**
     * The constants carry no data; each rule's parameters live in its params list.
     */
    ON_DATE,
    EVERY_N_DAYS,
    ON_DAY_EVERY_N_WEEKS,
    N_DAYS_FROM_METADATA,
    EVERY_N_HOURMINS

}
