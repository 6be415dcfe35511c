package com.sysavio.neptune.widgettoolkit.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Where a component fires the application events that other components listen to.
 */
public interface EventSink {

    void fireEvent(GwtEvent<?> event);
}
