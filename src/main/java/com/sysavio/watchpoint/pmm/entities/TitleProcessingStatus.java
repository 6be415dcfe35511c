/*
 * Processing states of a title; new titles start at NONE.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

public enum TitleProcessingStatus implements Serializable {    
    NONE,
    PROCESSING,  
    COMPLETED,
    FAILED
}
