/*
 * Value object whose identity is its id alone. An instance built with the id-only constructor
 * therefore matches a fully filled one in list lookups.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import java.io.Serializable;

/**
 * A content class as listed on a partner's content class pages. Two are equal when their ids are.
 */
public class UIContentClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;
    private String specialUsage;

    public UIContentClass(long id) {
        this.id = id;
    }

    public UIContentClass(long id, String name, String description, String specialUsage) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.specialUsage = specialUsage;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecialUsage() {
        return specialUsage;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id is compared; name, description and specialUsage are ignored. The instanceof test
        // also accepts subclasses and rejects null.
        return obj instanceof UIContentClass && ((UIContentClass) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id the same way Long does, so equal ids give equal hash codes, as equals
        // requires.
        return Long.valueOf(id).hashCode();
    }
}
