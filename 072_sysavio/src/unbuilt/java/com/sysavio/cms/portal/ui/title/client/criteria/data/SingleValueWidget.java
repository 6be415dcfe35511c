/*
 * A base for container widgets that hold one right-hand value as text. Subclasses check the value,
 * set it and read it back.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public abstract class SingleValueWidget extends SimpleContainer {
    
    public abstract boolean validate();
    
    public abstract void setValue(String value);
    
    public abstract String getValue();
    
    public HandlerRegistration addChangeHandler(RHSValueChangeHandler handler) {
        // Handlers receive the RHSValueChangeEvent fired on this container, as ValueDateBox does
        // after each date change.
        return addHandler(handler, RHSValueChangeEvent.TYPE);
    }
}
