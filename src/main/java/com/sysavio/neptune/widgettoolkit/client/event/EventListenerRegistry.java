package com.sysavio.neptune.widgettoolkit.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;

/**
 * Where a component registers for the application events that other components fire.
 */
public interface EventListenerRegistry {

    <H extends EventHandler> HandlerRegistration addHandler(GwtEvent.Type<H> type, H handler);
}
