package com.ericsson.service;

import com.ericsson.ejb.Audit;

import java.util.Date;
import java.util.List;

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

    /**
     * @return one page of the audit rows that match every given filter (a null filter matches all),
     *         sorted by createDate, userName, auditType, auditAction or auditMessage
     */
    public List<Audit> findAudits(int start, int count, String sortProperty, boolean isAscending, Long auditType,
            Long auditAction, String userName, Date from, Date to);

    /**
     * @return the number of audit rows that match every given filter
     */
    public int countAudits(Long auditType, Long auditAction, String userName, Date from, Date to);
}
