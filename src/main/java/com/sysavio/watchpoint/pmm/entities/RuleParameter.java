package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The value a job gives to one parameter of its rule.
 */
public class RuleParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
