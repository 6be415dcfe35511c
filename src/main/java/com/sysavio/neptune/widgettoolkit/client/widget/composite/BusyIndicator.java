package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A "Loading..." box shown while a request is running. It covers the page with a glass pane (or
 * only marks the widget it was given) until hide is called.
 */
public class BusyIndicator extends PopupPanel {

    private static final String STYLE = "nwt-BusyIndicator";

    private final Widget target;

    public BusyIndicator() {
        this(null, true);
    }

    /**
     * @param glassEnabled whether the page behind the box is covered, so that it takes no clicks
     */
    public BusyIndicator(boolean glassEnabled) {
        this(null, glassEnabled);
    }

    /**
     * @param target the widget over which the box is centred
     */
    public BusyIndicator(Widget target) {
        this(target, true);
    }

    private BusyIndicator(Widget target, boolean glassEnabled) {
        super(false, true);
        this.target = target;
        setGlassEnabled(glassEnabled);
        setStylePrimaryName(STYLE);
        setWidget(new Label("Loading..."));
    }

    /**
     * Shows the box in the middle of its widget, or of the window.
     */
    @Override
    public void center() {
        if (target != null && target.isAttached()) {
            final Widget over = target;
            setPopupPositionAndShow(new PositionCallback() {
                public void setPosition(int offsetWidth, int offsetHeight) {
                    int left = over.getAbsoluteLeft() + (over.getOffsetWidth() - offsetWidth) / 2;
                    int top = over.getAbsoluteTop() + (over.getOffsetHeight() - offsetHeight) / 2;
                    setPopupPosition(Math.max(left, 0), Math.max(top, 0));
                }
            });
        } else {
            super.center();
        }
    }
}
