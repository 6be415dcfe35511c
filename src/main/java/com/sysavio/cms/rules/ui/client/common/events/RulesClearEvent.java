/*
 * GWT event for a rules clear; dispatch calls the handler's onRulesClear with this event.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;

public class RulesClearEvent extends GwtEvent< RulesClearHandler > {

    /**
     * Shared type key that handlers register under and getAssociatedType returns.
     */
    public static final Type< RulesClearHandler > TYPE = new Type< RulesClearHandler >();
	
	@Override
	public void dispatch( RulesClearHandler handler ) { handler.onRulesClear( this ); 
	}

	@Override
	public Type< RulesClearHandler > getAssociatedType() { return TYPE; }	
}
