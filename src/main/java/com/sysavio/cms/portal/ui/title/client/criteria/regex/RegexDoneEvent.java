package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.google.gwt.event.shared.GwtEvent;

/**
 * <code>RegexDoneEvent</code> indicates that the user is done editing the existing regex
 *
 */
public class RegexDoneEvent extends GwtEvent<RegexDoneHandler> {
    
    /**
     * The event type 
     */
    public static final Type<RegexDoneHandler> TYPE = new Type<RegexDoneHandler>();
    /**
     * May be null. Handlers read it through getValue.
     */
    private String value = null;
    
    public RegexDoneEvent(String value) {
        this.setValue(value);
    }
    
    /**
     * @see com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared.EventHandler)
     */
    @Override
    protected void dispatch(RegexDoneHandler handler) {
        // Every handler receives this same instance, so a handler that calls setValue changes what
        // later handlers see.
        handler.doneEditing(this);
    }

    /**
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public Type<RegexDoneHandler> getAssociatedType() {
        return TYPE;
    }
    

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

}
