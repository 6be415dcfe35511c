package com.sysavio.workflow.driver.search;

/**
 * How a search parameter compares its field with its value(s).
 */
public enum SearchOperator {
    EQUAL,
    NOTEQUAL,
    GREATERTHAN,
    LESSTHAN,
    GREATERTHANEQUAL,
    LESSTHANEQUAL,
    GREATERTHANTODAY,
    LESSTHANTODAY,
    LIKE,
    IN,
    NOTIN,
    STARTSWITH,
    ENDSWITH,
    CONTAINS,
    DOESNOTCONTAIN,
    CONTAINSUNPARSABLE,
    ISEMPTY,
    ISNOTEMPTY
}
