package com.sysavio.watchpoint.pmm.web.schedule;

import java.io.Serializable;

/**
 * A partner or site that schedules belong to, as shown on the schedule pages.
 */
public class EntityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private EntityType type;

    public EntityBean(Long id, String name, EntityType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }
}
