/*
 * A GWT event with no data, marking attachment to the document. Handlers register under getType(),
 * and dispatch calls onAttach on each.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a widget has been attached to the document.
 */
public class DocumentAttachEvent extends GwtEvent<DocumentAttachHandler> {

    /**
     * A single static Type, so every instance reaches the same registered handlers.
     */
    private static final Type<DocumentAttachHandler> TYPE = new Type<DocumentAttachHandler>();

    public DocumentAttachEvent() {
    }

    public static Type<DocumentAttachHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<DocumentAttachHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(DocumentAttachHandler handler) {
        handler.onAttach(this);
    }
}
