package com.sysavio.watchpoint.pmm.title.ingest;

/**
 * How an arrived file maps to title assets: to none, to exactly one, or to several.
 */
public enum IngestMappingType {
    NO_MATCH,
    UNIQUE_MATCH,
    DUPLICATE_MATCHES
}
