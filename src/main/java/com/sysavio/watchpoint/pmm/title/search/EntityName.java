package com.sysavio.watchpoint.pmm.title.search;

/**
 * Names of the entities of a title search criteria.
 */
public enum EntityName {
    TITLE("title");

    private final String name;

    private EntityName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
