package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a view when the user has changed the data it shows.
 */
public class ViewChangeEvent extends GwtEvent<ViewChangeHandler> {

	private static final Type<ViewChangeHandler> TYPE = new Type<ViewChangeHandler>();

	public static Type<ViewChangeHandler> getType() {
		return TYPE;
	}

	@Override
	public Type<ViewChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ViewChangeHandler handler) {
		handler.onViewChange(this);
	}
}
