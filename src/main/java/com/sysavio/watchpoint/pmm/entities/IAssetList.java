package com.sysavio.watchpoint.pmm.entities;

/**
 * A list of titles, such as a planner or a pitch schedule.
 */
public interface IAssetList {
    Long getId();

    TitleListType getType();
}
