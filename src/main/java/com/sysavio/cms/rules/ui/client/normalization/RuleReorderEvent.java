/*
 * Carries a normalization rule form and the index it should move to, and hands itself to a
 * handler's reorder method when fired under the shared TYPE key.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.shared.GwtEvent;

public class RuleReorderEvent extends GwtEvent<RuleReorderHandler> {
    
    /**
     * One static key shared by every instance, so handlers registered for it receive all reorder
     * events.
     */
    public static final GwtEvent.Type<RuleReorderHandler> TYPE = new GwtEvent.Type<RuleReorderHandler>();
    private INormalizationRuleForm rule;
    /**
     * Target position for the rule; no range is checked here.
     */
    private int newIndex;

    public RuleReorderEvent(INormalizationRuleForm rule, int newIndex) {
        setRule(rule);
        setNewIndex(newIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatch(RuleReorderHandler handler) {
        handler.reorder(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public GwtEvent.Type<RuleReorderHandler> getAssociatedType() {
        return TYPE;
    }

    public void setRule(INormalizationRuleForm rule) {
        this.rule = rule;
    }

    public INormalizationRuleForm getRule() {
        return rule;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }
}
