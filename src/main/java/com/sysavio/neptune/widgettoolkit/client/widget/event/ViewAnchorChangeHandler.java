/*
 * Receives each ViewAnchorChangeEvent and its anchor through onAnchorChange.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface ViewAnchorChangeHandler extends EventHandler {

    void onAnchorChange(ViewAnchorChangeEvent event);
}
