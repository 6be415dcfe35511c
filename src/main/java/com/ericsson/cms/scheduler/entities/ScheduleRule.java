package com.ericsson.cms.scheduler.entities;

import com.ericsson.cms.criteria.ChangesBuilder;
import com.ericsson.cms.criteria.EntityChangeRecord;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A scheduler rule consists of a type, a period and a set of parameters
 * to satisfy that type. Parameters are looked up by their order in the rule.
 */
public class ScheduleRule implements Serializable, EntityChangeRecord<ScheduleRule> {

    private static final long serialVersionUID = 1L;

    /**
     * This value can be used to compare to this object's ID to determine
     * state only.
     */
    public static final int DEFAULT_ID = 0;
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 7;
    private static final int HASHCODE_ADDITION_FACTOR = 103;

    private Long id;
    private Date startDate;
    private Date endDate;
    private ScheduleRuleType type;
    private List<ScheduleRuleParameter> params;

    /**
     * Returns the unique ID for this object.
     * @return The ID of the current Schedule Rule.
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the unique ID for this object.
     * @param id The ID to be set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return The starting date and time point on the schedule.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Set the start date and time for this schedule.
     * @param startDate The new date and time for the start.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @return The ending date and time of the schedule.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Set the new end date and time for the schedule.
     * @param endDate The new date and time.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @return The schedule's type.
     */
    public ScheduleRuleType getType() {
        return type;
    }

    /**
     * Set the schedule's type.
     * @param type The type of the schedule.
     */
    public void setType(ScheduleRuleType type) {
        this.type = type;
    }

    /**
     * @return The list of parameters for the rule type.
     */
    public List<ScheduleRuleParameter> getParams() {
        return params;
    }

    /**
     * Set the list of parameters for the rule type.
     * @param params The value list to set for the parameters.
     */
    public void setParams(List<ScheduleRuleParameter> params) {
        this.params = params;
        if (params != null) {
            for (ScheduleRuleParameter param : params) {
                param.setRule(this);
            }
        }
    }

    /**
     * Get a parameter based on its order in the rule.
     * @param order The order of the parameter to satisfy.
     * @return The parameter, if found.
     */
    public ScheduleRuleParameter getParam(int order) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getOrder() == order) {
                return params.get(i);
            }
        }
        return null;
    }


    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof ScheduleRule) {
    		ScheduleRule ruleObj = (ScheduleRule) obj;
            if (ruleObj.getId() != null && getId() != null
                    && ruleObj.getId() != DEFAULT_ID && getId() != DEFAULT_ID) {
            	return ruleObj.getId().equals(getId());
            } else {
            	return super.equals(obj);
            }
        } else {
        	return false;
        }
    }

    @Override
    public int hashCode() {
    	if (id == null || id == DEFAULT_ID) {
           return super.hashCode();
        }
    	Long hash = id * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
        return hash.hashCode();
    }

    @Override
    public boolean hasChanges(ScheduleRule scheduleRule) {
    	if (scheduleRule == null) {
    		return true;
    	}
        return new ChangesBuilder()
                .appendFields(getStartDate(), scheduleRule.getStartDate())
                .appendFields(getEndDate(), scheduleRule.getEndDate())
                .appendFields(getType(), scheduleRule.getType())
                .appendFields(getParams(), scheduleRule.getParams())
                .build();
    }
}
