/*
 * Plain serializable bean for one parameter declaration of a rule type; it holds data only, and
 * RuleType keeps a list of these in its params.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * One declared parameter of a rule type: its name, 1-based order and data type.
 */
public class RuleTypeParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * Stored as a primitive int, so an order never set reads 0, outside the 1-based range.
     */
    private int order;
    /**
     * Null until set; nothing here checks it.
     */
    private RuleParameterDataType type;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public RuleParameterDataType getType() {
        return type;
    }

    public void setType(RuleParameterDataType type) {
        this.type = type;
    }
}
