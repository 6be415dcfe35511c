package com.ericsson.entitymanager;

import com.ericsson.ejb.Audit;
import com.ericsson.service.IAuditManager;

import java.security.Principal;
import java.util.Date;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stores the audit trail (CM_AUDIT) of the contract manager, with the calling user's name.
 */
@Stateless
@Local(IAuditManager.class)
public class AuditManager implements IAuditManager {

    private static final Log log = LogFactory.getLog(AuditManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Resource
    private SessionContext sessionContext;

    @Override
    public void logAudit(Long auditType, Long auditAction, String auditMessage) {
        Principal principal = sessionContext == null ? null : sessionContext.getCallerPrincipal();
        String userName = principal == null ? null : principal.getName();
        log.debug("audit " + auditType + "/" + auditAction + " by " + userName);
        entityManager.persist(new Audit(auditMessage, userName, auditAction, auditType, new Date()));
    }
}
