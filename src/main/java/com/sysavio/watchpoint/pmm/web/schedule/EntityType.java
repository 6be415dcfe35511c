/*
 * Names the two kinds of entity a schedule timeline belongs to: partner or site.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

public enum EntityType {
    PARTNER,
    SITE
}
