package com.ericsson.neptune.security.audit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes a change of an entity as an audit record: the entity type and name, the action
 * (Create, Update, Delete) and, for a create or an update, the changed fields as JSON.
 *
 * @param <T> the type of the audited entities
 */
public abstract class AbstractAuditor<T> {

    public static final String ENTITY_TYPE = "entityType";
    public static final String ENTITY_NAME = "entityName";
    public static final String ACTION = "action";
    public static final String CHANGES = "changes";

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_UPDATE = "Update";
    public static final String ACTION_DELETE = "Delete";

    /**
     * @param oldEntity the entity before the change, null for a creation
     * @param newEntity the entity after the change, null for a deletion
     * @return the audit record, or null when an update changed nothing
     */
    public Map<String, String> audit(T oldEntity, T newEntity) {
        if (oldEntity == null && newEntity == null) {
            return null;
        }
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put(ENTITY_TYPE, getEntityType());
        if (newEntity == null) {
            record.put(ENTITY_NAME, getEntityName(oldEntity));
            record.put(ACTION, ACTION_DELETE);
            return record;
        }
        String changes = auditEntity(oldEntity, newEntity);
        if (oldEntity != null && changes == null) {
            return null;
        }
        record.put(ENTITY_NAME, getEntityName(newEntity));
        record.put(ACTION, oldEntity == null ? ACTION_CREATE : ACTION_UPDATE);
        if (changes != null) {
            record.put(CHANGES, changes);
        }
        return record;
    }

    /**
     * @return true if the two values differ, a null and an empty value being equal
     */
    protected boolean hasStringValueChanged(String oldValue, String newValue) {
        String o = oldValue == null ? "" : oldValue;
        String n = newValue == null ? "" : newValue;
        return !o.equals(n);
    }

    /**
     * @return the changed fields as JSON, or null if none changed; oldEntity is null for a
     *         creation
     */
    protected abstract String auditEntity(T oldEntity, T newEntity);

    protected abstract String getEntityType();

    protected abstract String getEntityName(T entity);
}
