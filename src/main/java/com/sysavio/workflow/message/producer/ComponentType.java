package com.sysavio.workflow.message.producer;

/**
 * The part of the system a work-order request comes from; requests are published per component.
 */
public enum ComponentType {
    CORE_DEFAULT,
    CORE_RULE_NORMALIZED,
    CORE_RULE_TARGETED,
    CORE_RULE_PURGED,
    CORE_RULE_DELETED,
    CORE_RULE_SCHEDULED,
    CORE_RULE_OTHERS
}
