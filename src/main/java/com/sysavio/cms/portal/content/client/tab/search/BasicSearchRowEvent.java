/*
 * Carries the row asking to be removed to its BasicSearchRowHandler; in BasicSearchPanel that
 * handler drops the row and adds a fresh default row when none remain.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a basic search row when the user asks to remove it.
 */
public class BasicSearchRowEvent extends GwtEvent<BasicSearchRowHandler> {

    public static final Type<BasicSearchRowHandler> TYPE = new Type<BasicSearchRowHandler>();

    private final BasicSearchRow row;

    public BasicSearchRowEvent(BasicSearchRow row) {
        this.row = row;
    }

    public BasicSearchRow getRow() {
        return row;
    }

    @Override
    public Type<BasicSearchRowHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BasicSearchRowHandler handler) {
        // Removal is the only action this event dispatches.
        handler.handleRowRemove(row);
    }
}
