/*
 * Receives each ViewCommitEvent, with its data, through onCommit.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface ViewCommitHandler<T> extends EventHandler {

    void onCommit(ViewCommitEvent<T> event);
}
