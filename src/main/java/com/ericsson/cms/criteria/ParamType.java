package com.ericsson.cms.criteria;

/**
 * What an operator takes on its right side.
 */
public enum ParamType {
    /** One value. */
    VALUE,
    /** Several values. */
    LIST,
    /** A lower and an upper value. */
    RANGE,
    /** Child predicates. */
    COMPLEX,
    /** Nothing. */
    NONE
}
