package com.ericsson.enumeration;

/**
 * Kind of entity recorded in an audit row (CM_AUDIT.AUDIT_TYPE); the codes are those the
 * console's AuditTypeEnum reads back.
 */
public enum AuditType {
    CONTRACT(10L),
    COPYRIGHT(20L),
    DEAL(30L),
    LICENSE(40L);

    private final Long value;

    private AuditType(final Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}
