/*
 * Receives each DocumentAttachEvent through onAttach.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentAttachHandler extends EventHandler {

    void onAttach(DocumentAttachEvent event);
}
