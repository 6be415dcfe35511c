package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.HorizontalPanel;

/**
 * Lays its widgets out side by side.
 */
public class HorizontalContainer extends HorizontalPanel {

    public HorizontalContainer() {
        super();
    }
}
