package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DialogBox;

/**
 * A pop-up with a caption that the user can drag.
 */
public class DialogBoxContainer extends DialogBox {

    public DialogBoxContainer() {
        super();
    }

    public DialogBoxContainer(boolean autoHide) {
        super(autoHide);
    }

    public DialogBoxContainer(boolean autoHide, boolean modal) {
        super(autoHide, modal);
    }
}
