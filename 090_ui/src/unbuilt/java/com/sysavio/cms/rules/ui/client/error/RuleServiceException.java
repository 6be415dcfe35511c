/*
 * Exception carrying the rule service's list of UI error messages as its reason, set through the
 * constructor or the setter.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

public class RuleServiceException extends NeptuneException {
    private static final long serialVersionUID = 6257157398784268157L;
    /**
     * Null when the no-arg constructor is used and setReason is never called.
     */
    private List<UIRuleServiceErrorMessage> reason;

    public RuleServiceException() {
    }

    public RuleServiceException(List<UIRuleServiceErrorMessage> reason) {
        this.setReason(reason);
    }
    
    public void setReason(List<UIRuleServiceErrorMessage> reason) {
        this.reason = reason;
    }
    
    public List<UIRuleServiceErrorMessage> getReason() {
        return reason;
    }
}
