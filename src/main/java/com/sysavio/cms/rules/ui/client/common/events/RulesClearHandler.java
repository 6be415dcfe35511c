/*
 * Callback interface that receives RulesClearEvent during dispatch.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.EventHandler;

public interface RulesClearHandler extends EventHandler {
    public void onRulesClear( RulesClearEvent event );
}
