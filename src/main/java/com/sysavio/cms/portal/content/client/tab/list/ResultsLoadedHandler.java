/*
 * Event handler that is told when results have loaded, or when loading failed, in which case it
 * gets the cause.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.event.shared.EventHandler;

public interface ResultsLoadedHandler extends EventHandler {
    void resultsLoaded();
    void resultsFailedToLoad(Throwable throwable);
}
