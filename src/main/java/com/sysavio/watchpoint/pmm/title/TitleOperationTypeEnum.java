package com.sysavio.watchpoint.pmm.title;

/**
 * The operations on titles that the title metrics log records.
 */
public enum TitleOperationTypeEnum {
    Ingested
}
