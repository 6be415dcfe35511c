/*
 * Two search kinds; forms fall back to INTERNAL when none is given.
 */
package com.sysavio.watchpoint.pmm.web.title;

public enum TitleSearchType {
    INTERNAL,
    EXTERNAL;

}
