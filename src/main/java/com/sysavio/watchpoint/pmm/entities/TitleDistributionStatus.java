/*
 * Distribution states of a title; Title reports NONE in place of null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

public enum TitleDistributionStatus implements Serializable {    
    NONE,
    WAITING,
    IN_PROGRESS,
    DISTRIBUTED,
    FAILED
}
