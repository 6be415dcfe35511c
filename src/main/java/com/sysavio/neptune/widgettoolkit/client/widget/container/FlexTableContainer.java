package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * A table whose rows may each have their own number of cells.
 */
public class FlexTableContainer extends FlexTable {

    public FlexTableContainer() {
        super();
    }
}
