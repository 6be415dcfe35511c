/*
 * Receives each ViewCancelEvent through onCancel.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface ViewCancelHandler extends EventHandler {

    void onCancel(ViewCancelEvent event);
}
