/*
 * Callback a search row uses to ask its owner to remove it.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.shared.EventHandler;

public interface BasicSearchRowHandler extends EventHandler {

    void handleRowRemove(BasicSearchRow rowToRemove);

}
