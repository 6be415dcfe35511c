package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A kind of rule that selects what a job works on (e.g. NDaysFromMetadata), with its parameters
 * in order; a stage rule runs as a stage of a work order.
 */
public class RuleType implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private boolean stage;
    private List<RuleTypeParameter> params = new ArrayList<RuleTypeParameter>();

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

    public boolean isStage() {
        return stage;
    }

    public void setStage(boolean stage) {
        this.stage = stage;
    }

    public List<RuleTypeParameter> getParams() {
        return params;
    }

    public void setParams(List<RuleTypeParameter> params) {
        this.params = params;
    }
}
