/*
 * Receives a RuleDeleteEvent, whose getRule gives the deleted form.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.EventHandler;

public interface RuleDeleteHandler extends EventHandler {
    void ruleDeleted(RuleDeleteEvent event);
}
