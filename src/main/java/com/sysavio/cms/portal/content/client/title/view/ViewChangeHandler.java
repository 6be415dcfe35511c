/*
 * Listener contract for ViewChangeEvent.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler of {@link ViewChangeEvent}.
 */
public interface ViewChangeHandler extends EventHandler {

	/**
	 * Called from ViewChangeEvent.dispatch with that same event.
	 */
	void onViewChange(ViewChangeEvent event);
}
