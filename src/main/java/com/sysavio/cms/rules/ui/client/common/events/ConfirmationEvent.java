/*
 * GWT event carrying a single yes/no answer; firing it hands the event to a ConfirmationHandler's
 * confirm method, which reads the answer back through isConfirm.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;

public class ConfirmationEvent extends GwtEvent<ConfirmationHandler> {
    private boolean confirm;

    public ConfirmationEvent(boolean confirm) {
        super();
        this.confirm = confirm;
    }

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
