package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a view that the user has left without saving.
 */
public class ViewCancelEvent extends GwtEvent<ViewCancelHandler> {

    private static final Type<ViewCancelHandler> TYPE = new Type<ViewCancelHandler>();

    private final String anchor;

    public ViewCancelEvent() {
        this(null);
    }

    /**
     * @param anchor the anchor to go back to, or null
     */
    public ViewCancelEvent(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchor() {
        return anchor;
    }

    public static Type<ViewCancelHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<ViewCancelHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(ViewCancelHandler handler) {
        handler.onCancel(this);
    }
}
