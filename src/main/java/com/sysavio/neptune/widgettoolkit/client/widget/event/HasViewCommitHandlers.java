/*
 * A source of ViewCommitEvent carrying data of type T; each added handler comes back as a
 * removable registration.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasViewCommitHandlers<T> extends HasHandlers {

    HandlerRegistration addViewCommitHandler(ViewCommitHandler<T> handler);
}
