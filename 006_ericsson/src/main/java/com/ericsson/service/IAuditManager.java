package com.ericsson.service;

import javax.ejb.Local;

/**
 * Local view of AuditManager: stores the audit trail of the contract manager.
 */
@Local
public interface IAuditManager {

    /**
     * Stores one audit row for the calling user.
     *
     * @param auditType code of the audited entity kind (AuditType)
     * @param auditAction code of the action (AuditAction)
     * @param auditMessage message pattern, rendered when it is viewed
     */
    public void logAudit(Long auditType, Long auditAction, String auditMessage);
}
