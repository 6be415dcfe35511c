package com.sysavio.watchpoint.pmm.entities;

/**
 * Data types of the parameters of a job rule; PARAMETERREF is a reference to a title property or
 * metadata field (e.g. "${Title.Id}").
 */
public enum RuleParameterDataType {
    STRING,
    INTEGER,
    DATE,
    PARAMETERREF
}
