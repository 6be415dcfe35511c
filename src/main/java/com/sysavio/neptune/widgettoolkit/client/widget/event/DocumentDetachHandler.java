/*
 * Receives each DocumentDetachEvent through onDetach.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentDetachHandler extends EventHandler {

    void onDetach(DocumentDetachEvent event);
}
