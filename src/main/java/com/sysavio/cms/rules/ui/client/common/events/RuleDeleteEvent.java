/*
 * GWT event that carries the rule form affected by a delete and, when fired, passes itself to a
 * RuleDeleteHandler's ruleDeleted method. Handlers read the form through getRule, and setRule can
 * replace it at any time.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;

public class RuleDeleteEvent extends GwtEvent<RuleDeleteHandler> {
    public static final Type<RuleDeleteHandler> TYPE = new Type<RuleDeleteHandler>();
    private IRuleForm rule;

    public RuleDeleteEvent(IRuleForm rule) {
        super();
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

    public void setRule(IRuleForm rule) {
        this.rule = rule;
    }

    public IRuleForm getRule() {
        return rule;
    }

}
