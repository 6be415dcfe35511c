package com.sysavio.watchpoint.pmm.entities;

/**
 * Life cycle of a pitch schedule; stored by ordinal.
 */
public enum ScheduleStatus {
    NEW,
    READY,
    APPROVED
}
