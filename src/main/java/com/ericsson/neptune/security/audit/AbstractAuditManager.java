package com.ericsson.neptune.security.audit;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.security.Principal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Writes the audit records made by the auditors, with who made the change, from where and when.
 * The default manager writes them to the log category "NeptuneAudit".
 */
public abstract class AbstractAuditManager {

    public static final String USER = "user";
    public static final String ADDRESS = "address";
    public static final String TIME = "time";

    private static AbstractAuditManager instance = new LogAuditManager();

    public static AbstractAuditManager getInstance() {
        return instance;
    }

    /**
     * Writes the record. A null record (nothing changed) is not written.
     *
     * @param record the record made by an auditor
     * @param request the request that made the change, or null
     */
    public void logAudit(Map<String, String> record, HttpServletRequest request) {
        if (record == null || record.isEmpty()) {
            return;
        }
        Map<String, String> full = new LinkedHashMap<String, String>();
        full.put(TIME, String.valueOf(new Date().getTime()));
        full.put(USER, getUserName(request));
        full.put(ADDRESS, request == null ? null : request.getRemoteAddr());
        full.putAll(record);
        writeAudit(full);
    }

    protected abstract void writeAudit(Map<String, String> record);

    private static String getUserName(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object principal = request.getAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
        if (principal == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                principal = session.getAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
            }
        }
        if (principal instanceof Principal) {
            return ((Principal) principal).getName();
        }
        return request.getRemoteUser();
    }

    private static class LogAuditManager extends AbstractAuditManager {

        private static final Logger auditLog = Logger.getLogger("NeptuneAudit");

        @Override
        protected void writeAudit(Map<String, String> record) {
            auditLog.info(record);
        }
    }
}
