/*
 * Callback for RHSValueDeleteEvent; onDelete receives the event that holds the row.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

public interface RHSValueDeleteHandler extends EventHandler
{
    void onDelete(RHSValueDeleteEvent event);
}
