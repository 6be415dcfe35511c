package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled job of a container (partner): the work-order template it starts, with its priority
 * and parameters, and the rule (type and parameter values) that selects its titles.
 */
public class Job implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private long ownerId;
    private String templateName;
    private String priority;
    private RuleType ruleType;
    private List<RuleParameter> ruleParameters = new ArrayList<RuleParameter>();
    private List<JobParameter> parameters = new ArrayList<JobParameter>();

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

    /**
     * @return the context id of the container that owns the job.
     */
    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public void setRuleType(RuleType ruleType) {
        this.ruleType = ruleType;
    }

    public List<RuleParameter> getRuleParameters() {
        return ruleParameters;
    }

    public void setRuleParameters(List<RuleParameter> ruleParameters) {
        this.ruleParameters = ruleParameters;
    }

    public List<JobParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<JobParameter> parameters) {
        this.parameters = parameters;
    }
}
