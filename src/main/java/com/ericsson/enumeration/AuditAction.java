package com.ericsson.enumeration;

/**
 * Action recorded in an audit row (CM_AUDIT.AUDIT_ACTION); the codes are those the console's
 * AuditActionEnum reads back.
 */
public enum AuditAction {
    CREATE(10L),
    DELETE(20L),
    DELETE_CASCADE(30L),
    UPDATE(40L);

    private final Long value;

    private AuditAction(final Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}
