package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Lays its widgets out one below the other.
 */
public class VerticalContainer extends VerticalPanel {

    public VerticalContainer() {
        super();
    }
}
