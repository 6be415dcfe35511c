/*
 * A GWT event carrying a single yes-or-no flag. Dispatch calls the handler's confirm method, and
 * isConfirm returns the flag given at construction.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;

public class ConfirmationEvent extends GwtEvent<ConfirmationHandler> {

    private boolean confirm;

    public ConfirmationEvent(boolean confirmed) {
        confirm = confirmed;
    }

    /**
     * Shared type key used to register and fire handlers for this event.
     */
    public static final Type<ConfirmationHandler> TYPE = new Type<ConfirmationHandler>();

    @Override
    protected void dispatch(ConfirmationHandler handler) {
        handler.confirm(this);
    }

    @Override
    public Type<ConfirmationHandler> getAssociatedType() {
        return TYPE;
    }

    public boolean isConfirm() {
        return confirm;
    }

}
