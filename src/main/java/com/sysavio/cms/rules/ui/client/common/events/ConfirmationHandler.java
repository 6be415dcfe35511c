/*
 * Receives a ConfirmationEvent, whose isConfirm gives the flag it carries.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.EventHandler;

public interface ConfirmationHandler extends EventHandler {
    void confirm(ConfirmationEvent event);
}
