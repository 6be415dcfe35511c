/*
 * GWT event carrying the selected UIMSO to each handler registered under TYPE. The event bus calls
 * dispatch, which passes this event to msoSelected.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;

public class MSOSelectedEvent extends GwtEvent<MSOSelectedEventHandler> {

    /**
     * A single shared Type instance; handlers must be registered with this same object to receive
     * the event.
     */
    public static final Type<MSOSelectedEventHandler> TYPE = new Type<MSOSelectedEventHandler>();
    private final UIMSO uiMSO;

    public MSOSelectedEvent(final UIMSO uiMSO) {
        this.uiMSO = uiMSO;
    }

    @Override
    public Type<MSOSelectedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MSOSelectedEventHandler handler) {
        handler.msoSelected(this);
    }

    public UIMSO getUiMSO() {
        return uiMSO;
    }
}
