package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DockPanel;

/**
 * Lays its widgets out along its edges and in its centre.
 */
public class DockContainer extends DockPanel {

    public DockContainer() {
        super();
    }
}
