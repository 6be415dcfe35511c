/*
 * Base container for single-value editors. Subclasses supply parsing, reading, validation and
 * error styling, and they fire RHSValueChangeEvent, which addChangeHandler subscribes to.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public abstract class SingleValueWidget extends SimpleContainer {

    public abstract boolean validate();

    public abstract void setValue(String value);

    public abstract String getValue();

    public HandlerRegistration addChangeHandler(RHSValueChangeHandler handler) {
        return addHandler(handler, RHSValueChangeEvent.TYPE);
    }

    public String getInitialErrorMessage() {
        return null;    //default
    }

    /**
     * Returns null unless a subclass overrides it, so callers must check the registration before
     * using it. getInitialErrorMessage likewise defaults to null.
     */
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return null;    //default
    }
    
    public abstract void setErrorState();
}
