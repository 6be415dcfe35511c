package com.ericsson.audit;

import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class for Audit messages.
 */
public class AuditMessages {

    private static final Logger LOGGER = Logger.getLogger(AuditMessages.class);

    private static final String DEFAULT_BUNDLE_NAME = "com.ericsson.audit.auditMessages";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("contract", DEFAULT_BUNDLE_NAME, 
            AuditMessages.class.getClassLoader());

    private AuditMessages() {
        // Has to be private
    }

    /**
     * Helper method to generate patterns that are stored as audit messages and resolved to their string
     * representation when viewed.
     * 
     * @param messageKey
     *            the message's key
     * @param args
     *            extra parameters for building messages
     * @return the JSON string holding the message key and its arguments
     */
    private static String getMessagePattern(String messageKey, Object[] args) {
        // The JSON field names "key" and "args" are the stored format. getMessageValueByPattern
        // reads the same two names, so renaming either here stops saved audits from resolving.
        Map<String, Object> map = Maps.newHashMap();
        map.put("key", messageKey);
        map.put("args", args);
        try {
            return MAPPER.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            // A serialization failure becomes unchecked, so logAudit throws and the audit is never
            // passed to the manager.
            throw new IllegalArgumentException("Illegal arguments " + map, e);
        }
    }

    /**
     * Retrieves message by pattern for viewing.
     * 
     * @param pattern
     *            a message that contains all parameters used to re-build a message
     * @return the localized message, or the default audit message if the pattern cannot be resolved
     */
    public static String getMessageValueByPattern(String pattern) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = MAPPER.readValue(pattern, Map.class);
            String messageKey = (String) map.get("key");
            @SuppressWarnings("unchecked")
            List<Object> args = (List<Object>) map.get("args");
            // args is null when the pattern was built with null args or has no "args" field.
            if (args == null) {
                return MESSAGE_UTIL.getMessageValue(messageKey);
            } else {
                return MESSAGE_UTIL.getMessageValue(messageKey, args.toArray(new Object[args.size()]));
            }
        } catch (Exception e) {
            LOGGER.error("Get message by pattern failed.", e);
            return MESSAGE_UTIL.getMessageValue("audit.default.message");
        }
    }

    /**
     * Builds a message pattern from the key and arguments and passes it to AuditManager.logAudit(). The pattern
     * is resolved to a localized message only when it is viewed.
     * 
     * @param auditManager
     *            the audit manager that stores the audit.
     * @param auditType
     *            corresponding audit type.
     * @param auditAction
     *            corresponding audit action.
     * @param messageKey
     *            the message's key
     * @param args
     *            extra parameters for building messages
     */
    public static void logAudit(IAuditManager auditManager, AuditType auditType, AuditAction auditAction,
            String messageKey, Object[] args) {
        // The pattern is built before anything is stored, so every argument must be serializable
        // by Jackson.
        String messagePattern = getMessagePattern(messageKey, args);
        auditManager.logAudit(auditType.getValue(), auditAction.getValue(), messagePattern);
    }
}
