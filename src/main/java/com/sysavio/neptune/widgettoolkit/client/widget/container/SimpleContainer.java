/*
 * Subclasses GWT's SimplePanel without adding behaviour; each constructor forwards to the
 * superclass, one of them with the single child.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Holds one widget.
 */
public class SimpleContainer extends SimplePanel {

    public SimpleContainer() {
        super();
    }

    public SimpleContainer(Widget child) {
        super(child);
    }
}
