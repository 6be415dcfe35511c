/*
 * Pairs an event type with an enabled flag as a GWT-serializable value. The no-argument
 * constructor serves serialization and leaves the type null and the flag false.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIEvent implements IsSerializable {
    private UIEventType eventType;
    private boolean enabled = false;
    
    public UIEvent(){
        
    }
    
    public UIEvent(UIEventType eventType, boolean enabled) {
        this.eventType = eventType;
        this.enabled = enabled;
    }

    /**
     * The type is resolved by key through UIEventType.lookUp, which ignores case, so an unknown
     * string leaves the type null.
     */
    public UIEvent(String eventType, boolean enabled) {
        this.eventType = UIEventType.lookUp(eventType);
        this.enabled = enabled;
    }
    
    public void setEventType(UIEventType eventType) {
        this.eventType = eventType;
    }
    public UIEventType getEventType() {
        return eventType;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return enabled;
    }    
}
