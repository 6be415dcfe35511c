package com.sysavio.workflow.core;

/**
 * Type of the value of a process variable.
 */
public enum Datatype {
    STRING, NUMERIC, DATE, BOOLEAN
}
