package com.sysavio.watchpoint.pmm.title.search;

/**
 * The kind of value a search field carries.
 */
public enum ParamType {
    VALUE,
    LIST,
    RANGE,
    COMPLEX,
    NONE
}
