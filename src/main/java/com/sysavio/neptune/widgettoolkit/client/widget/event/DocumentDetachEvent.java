/*
 * A GWT event with no data, marking detachment from the document. Handlers register under
 * getType(), and dispatch calls onDetach on each.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a widget has been removed from the document.
 */
public class DocumentDetachEvent extends GwtEvent<DocumentDetachHandler> {

    /**
     * A single static Type, so every instance reaches the same registered handlers.
     */
    private static final Type<DocumentDetachHandler> TYPE = new Type<DocumentDetachHandler>();

    public DocumentDetachEvent() {
    }

    public static Type<DocumentDetachHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<DocumentDetachHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(DocumentDetachHandler handler) {
        handler.onDetach(this);
    }
}
