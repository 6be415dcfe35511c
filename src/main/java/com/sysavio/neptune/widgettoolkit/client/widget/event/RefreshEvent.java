/*
 * A GWT event with no data, asking for a reload. Handlers register under getType(), and dispatch
 * calls onRefresh on each.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a refreshing widget asks its content to reload.
 */
public class RefreshEvent extends GwtEvent<RefreshHandler> {

    /**
     * A single static Type shared by every RefreshEvent.
     */
    private static final Type<RefreshHandler> TYPE = new Type<RefreshHandler>();

    public RefreshEvent() {
    }

    public static Type<RefreshHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<RefreshHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(RefreshHandler handler) {
        handler.onRefresh(this);
    }
}
