/*
 * Subclasses GWT's ScrollPanel without adding behaviour; the one-argument constructor passes the
 * child on for the panel to hold.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Holds one widget and scrolls it.
 */
public class ScrollContainer extends ScrollPanel {

    public ScrollContainer() {
        super();
    }

    public ScrollContainer(Widget child) {
        super(child);
    }
}
