/*
 * Writes audit rows stamped with the caller's name and the current time, and reads them back
 * either as a filtered, sorted page or as a count. findAudits and countAudits build their JPQL
 * through the same filter method, so a count matches the rows that a search with the same filters
 * pages through.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Audit;
import com.ericsson.service.IAuditManager;

import java.security.Principal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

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
        // With no session context or no authenticated principal, the user name is null and the row
        // is still stored.
        Principal principal = sessionContext == null ? null : sessionContext.getCallerPrincipal();
        String userName = principal == null ? null : principal.getName();
        log.debug("audit " + auditType + "/" + auditAction + " by " + userName);
        // The timestamp is the server clock at the moment of the call.
        entityManager.persist(new Audit(auditMessage, userName, auditAction, auditType, new Date()));
    }

    /** Properties an audit search may sort by. */
    private static final List<String> SORT_PROPERTIES = Arrays.asList("createDate", "userName", "auditType",
            "auditAction", "auditMessage");

    @SuppressWarnings("unchecked")
    @Override
    public List<Audit> findAudits(int start, int count, String sortProperty, boolean isAscending, Long auditType,
            Long auditAction, String userName, Date from, Date to) {
        // The sort name is concatenated into the JPQL, so only listed properties get through;
        // anything else, null included, falls back to createDate, so "price" gives ORDER BY
        // a.createDate.
        String sort = SORT_PROPERTIES.contains(sortProperty) ? sortProperty : "createDate";
        Query query = filter("SELECT a FROM Audit a", " ORDER BY a." + sort + (isAscending ? " ASC" : " DESC"),
                auditType, auditAction, userName, from, to);
        // start is a zero-based offset; a count of zero or less sets no limit, so (20, 0) returns
        // every matching row from the 21st on.
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
        }
        return query.getResultList();
    }

    @Override
    public int countAudits(Long auditType, Long auditAction, String userName, Date from, Date to) {
        Query query = filter("SELECT COUNT(a) FROM Audit a", "", auditType, auditAction, userName, from, to);
        // JPQL COUNT yields a Long, which is read through Number and narrowed to int.
        return ((Number) query.getSingleResult()).intValue();
    }

    private Query filter(String select, String order, Long auditType, Long auditAction, String userName, Date from,
            Date to) {
        // The always-true condition lets each filter below begin with AND without tracking whether
        // it comes first.
        StringBuilder jpql = new StringBuilder(select).append(" WHERE 1 = 1");
        if (auditType != null) {
            jpql.append(" AND a.auditType = :auditType");
        }
        if (auditAction != null) {
            jpql.append(" AND a.auditAction = :auditAction");
        }
        // An empty user name counts as no filter, just like null.
        if (userName != null && userName.length() > 0) {
            jpql.append(" AND a.userName = :userName");
        }
        if (from != null) {
            // Both date bounds are inclusive.
            jpql.append(" AND a.createDate >= :fromDate");
        }
        if (to != null) {
            jpql.append(" AND a.createDate <= :toDate");
        }
        Query query = entityManager.createQuery(jpql.append(order).toString());
        // Each parameter is bound under exactly the condition that appended it, because JPA
        // rejects binding a name that the query text does not contain.
        if (auditType != null) {
            query.setParameter("auditType", auditType);
        }
        if (auditAction != null) {
            query.setParameter("auditAction", auditAction);
        }
        if (userName != null && userName.length() > 0) {
            query.setParameter("userName", userName);
        }
        if (from != null) {
            // TIMESTAMP compares the time of day too, so a to date set at midnight leaves out rows
            // created later that day.
            query.setParameter("fromDate", from, TemporalType.TIMESTAMP);
        }
        if (to != null) {
            query.setParameter("toDate", to, TemporalType.TIMESTAMP);
        }
        return query;
    }
}
