package com.sysavio.watchpoint.pmm.entities.titlefilter;

/**
 * Field type enumeration used by the Hibernate mapping. Identifies where a
 * predicate field is stored.
 *
 */
public enum FieldType {
    /**
     * Maps to the asset field
     */
    ASSET,
    /**
     * Maps to the pmm title field
     */
    PMM_TITLE
}
