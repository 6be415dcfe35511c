package com.ericsson.cms.scheduler.entities;

import com.ericsson.cms.criteria.ChangesBuilder;
import com.ericsson.cms.criteria.EntityChangeRecord;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A schedule rule parameter is defined by its parent rule and its order
 * within that rule's parameter list.
 */
public class ScheduleRuleParameter implements Serializable, EntityChangeRecord<ScheduleRuleParameter> {

    private static final long serialVersionUID = 1L;

    /**
     * This value can be used to compare to this object's ID to determine
     * state only.
     */
    public static final int DEFAULT_ID = 0;
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
    private static final int HASHCODE_ADDITION_FACTOR = 104;

    private Long id;
    private String value;
    private int order;
    private ScheduleRule rule;

    /**
     * @return The ID of the Parameter object.
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the ID of the parameter.
     * @param id The new ID to be set for the parameter.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return The value that the parameter will correspond to in the ruleset.
     */
    public String getValue() {
        return value;
    }

    /**
     * Set the value of the parameter.
     * @param value The value to be set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return The order that the parameter will take in the ruleset.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets the order that the parameter will take in regard with other
     * parameters in the ruleset.
     * @param order The new order to set.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return The rule this parameter belongs to.
     */
    @JsonIgnore
    @XmlTransient
    public ScheduleRule getRule() {
        return rule;
    }

    /**
     * Sets the rule this parameter belongs to.
     *
     * @param rule The owning rule.
     */
    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }

    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof ScheduleRuleParameter) {
    		ScheduleRuleParameter ruleParameterObj = (ScheduleRuleParameter) obj;
            if (ruleParameterObj.getId() != null && getId() != null
                    && ruleParameterObj.getId() != DEFAULT_ID && getId() != DEFAULT_ID) {
            	return ruleParameterObj.getId().equals(getId());
            } else {
            	return super.equals(obj);
            }
        } else {
        	return false;
        }
    }

    @Override
    public int hashCode() {
        long hash = (id == null ? DEFAULT_ID : id) * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
        int hashCode = new Long(hash).hashCode();
        if (id == null || id == DEFAULT_ID) {
            hashCode = super.hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean hasChanges(ScheduleRuleParameter parameter) {
        return new ChangesBuilder()
                .appendFields(getValue(), parameter.getValue())
                .build();
    }
}
