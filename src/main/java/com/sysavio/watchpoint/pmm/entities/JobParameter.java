package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A named value that a job passes to the work order it creates (e.g. "ruleset"); the value may be
 * a parameter reference that is resolved when the job runs.
 */
public class JobParameter implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String value;

    public JobParameter() {
    }

    public JobParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public JobParameter clone() {
        return new JobParameter(name, value);
    }
}
