package com.sysavio.watchpoint.pmm.entities;

/**
 * The kinds of container that own a context: partners and (old era) services.
 */
public enum ContainerType {
    PARTNER,
    SERVICE
}
