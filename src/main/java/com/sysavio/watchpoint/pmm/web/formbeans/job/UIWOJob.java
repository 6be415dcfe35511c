package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.io.Serializable;

/**
 * One scheduled work-order job as listed on a partner's job page: the job, its rule type with
 * the rule's parameters as shown, and the work-order template it starts.
 */
public class UIWOJob implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long jobId;
    private boolean active;
    private String name;
    private String ruleType;
    private String[] ruleParams;
    private String template;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String[] getRuleParams() {
        return ruleParams;
    }

    public void setRuleParams(String[] ruleParams) {
        this.ruleParams = ruleParams;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
