/*
 * A GWT event that carries a view's new anchor string to handlers registered under getType(),
 * calling onAnchorChange on each.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a view whose history anchor has changed.
 */
public class ViewAnchorChangeEvent extends GwtEvent<ViewAnchorChangeHandler> {

    /**
     * A single static Type shared by every instance.
     */
    private static final Type<ViewAnchorChangeHandler> TYPE = new Type<ViewAnchorChangeHandler>();

    /**
     * Stored as given, without checks, so it may be null or empty.
     */
    private final String anchor;

    public ViewAnchorChangeEvent(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchor() {
        return anchor;
    }

    public static Type<ViewAnchorChangeHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<ViewAnchorChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(ViewAnchorChangeHandler handler) {
        handler.onAnchorChange(this);
    }
}
