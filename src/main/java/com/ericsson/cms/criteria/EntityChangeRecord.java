package com.ericsson.cms.criteria;

/**
 * An entity that can tell whether another version of it differs in its recorded fields.
 */
public interface EntityChangeRecord<T> {

    /** True when the other version differs (a null version always does). */
    boolean hasChanges(T other);
}
