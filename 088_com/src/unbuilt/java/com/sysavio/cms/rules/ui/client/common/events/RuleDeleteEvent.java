/*
 * A GWT event naming the rule form that was deleted. Dispatch passes the event to the handler's
 * ruleDeleted method, which can then read the form through getRule.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;

/**
 * An event fired for a rule form that has been deleted.
 */
public class RuleDeleteEvent extends GwtEvent<RuleDeleteHandler> {

    public static final Type<RuleDeleteHandler> TYPE = new Type<RuleDeleteHandler>();
    private IRuleForm rule;

    public RuleDeleteEvent(IRuleForm rule) {
        setRule(rule);
    }

    @Override
    protected void dispatch(RuleDeleteHandler handler) {
        handler.ruleDeleted(this);
    }

    @Override
    public Type<RuleDeleteHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * The constructor also uses this setter, and it can replace the form after the event is
     * created.
     */
    public void setRule(IRuleForm rule) {
        this.rule = rule;
    }

    public IRuleForm getRule() {
        return rule;
    }

}
