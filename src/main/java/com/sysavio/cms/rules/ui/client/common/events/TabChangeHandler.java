/*
 * Receives a TabChangeEvent with its package, source panel and target panel.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.EventHandler;

public interface TabChangeHandler extends EventHandler {
    void tabChange(TabChangeEvent event);
}
