/*
 * Handler that receives the TitleSearchEvent the basic search panel fires for a search that passed
 * validation.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.shared.EventHandler;

public interface TitleSearchHandler extends EventHandler {
    void search(TitleSearchEvent event);
}
