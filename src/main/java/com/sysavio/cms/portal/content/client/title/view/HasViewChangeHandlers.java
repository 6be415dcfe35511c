/*
 * Marks a widget as a source of ViewChangeEvent; listeners register through one method.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

/**
 * A widget that fires {@link ViewChangeEvent}s.
 */
public interface HasViewChangeHandlers extends HasHandlers {

	/**
	 * Keep the returned registration to remove the handler later.
	 */
	HandlerRegistration addViewChangeHandler(ViewChangeHandler handler);
}
