/*
 * Callback for MSOSelectedEvent; read the chosen MSO through getUiMSO.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

public interface MSOSelectedEventHandler extends EventHandler {
    void msoSelected(final MSOSelectedEvent e);
}
