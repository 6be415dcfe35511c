/*
 * GWT handler interface whose loadedSites method receives a SitesLoadedEvent.
 */
package com.sysavio.cms.rules.ui.client.common.site;

import com.google.gwt.event.shared.EventHandler;

public interface SitesLoadedHandler extends EventHandler {
    void loadedSites(SitesLoadedEvent event);
}
