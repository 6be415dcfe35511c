/*
 * Subclasses GWT's PopupPanel without adding behaviour; each constructor hands its auto-hide and
 * modal flags straight to the superclass.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.PopupPanel;

/**
 * A panel that pops up over the page.
 */
public class PopupContainer extends PopupPanel {

    public PopupContainer() {
        super();
    }

    public PopupContainer(boolean autoHide) {
        super(autoHide);
    }

    public PopupContainer(boolean autoHide, boolean modal) {
        super(autoHide, modal);
    }
}
