/*
 * Callback that receives each BeforeContentChangeEvent and may cancel the content change.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.EventHandler;

public interface BeforeContentChangeHandler extends EventHandler {

    void onBeforeContentChange(BeforeContentChangeEvent event);
}
