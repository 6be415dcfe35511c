package com.sysavio.workflow.driver.search;

/**
 * Type of the field a search parameter tests.
 */
public enum SearchType {
    STRING, NUMERIC, DATE, PROCESSSTATUS
}
