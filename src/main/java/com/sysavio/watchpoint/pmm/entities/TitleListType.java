package com.sysavio.watchpoint.pmm.entities;

/**
 * Kinds of asset list: plain title lists, planners (arrivals from a source partner) and pitch
 * schedules (to a distribution partner). Stored by ordinal.
 */
public enum TitleListType {
    TITLELIST,
    PLANNER,
    PITCH
}
