/*
 * A source of ViewAnchorChangeEvent; each added handler comes back as a registration that removes
 * it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasViewAnchorChangeHandlers extends HasHandlers {

    HandlerRegistration addViewAnchorChangeHandler(ViewAnchorChangeHandler handler);
}
