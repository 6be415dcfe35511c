/*
 * A GWT event that carries a view's saved data of type T, and an optional anchor, to handlers
 * registered under getType().
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a view whose data the user has saved, with that data.
 */
public class ViewCommitEvent<T> extends GwtEvent<ViewCommitHandler<T>> {

    /**
     * One Type serves every T, so handlers are matched by this Type alone and not by their data
     * type.
     */
    private static Type<ViewCommitHandler<?>> TYPE = new Type<ViewCommitHandler<?>>();

    private final T data;

    private final String anchor;

    public ViewCommitEvent(T data) {
        // Without an anchor, getAnchor returns null.
        this(data, null);
    }

    public ViewCommitEvent(T data, String anchor) {
        this.data = data;
        this.anchor = anchor;
    }

    public static Type<ViewCommitHandler<?>> getType() {
        return TYPE;
    }

    public T getData() {
        return data;
    }

    public String getAnchor() {
        return anchor;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Type<ViewCommitHandler<T>> getAssociatedType() {
        // The raw cast fits the shared wildcard Type to this event's own T.
        return (Type) TYPE;
    }

    @Override
    protected void dispatch(ViewCommitHandler<T> handler) {
        handler.onCommit(this);
    }
}
