package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.TabPanel;

/**
 * Shows one of its widgets at a time, chosen by a tab.
 */
public class TabContainer extends TabPanel {

    public TabContainer() {
        super();
    }
}
