/*
 * Changes nothing but styling: after the superclass has built and opened or closed the panel, one
 * extra style name is added.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.Widget;

/**
 * A disclosure container drawn with rounded corners (style nwt-RoundedDisclosureContainer).
 */
public class RoundedDisclosureContainer extends DisclosureContainer {

    private static final String STYLE = "nwt-RoundedDisclosureContainer";

    /**
     * Starts closed by delegating with isOpen set to false, so the style is added by the
     * two-argument constructor.
     */
    public RoundedDisclosureContainer(String headerText) {
        this(headerText, false);
    }

    public RoundedDisclosureContainer(String headerText, boolean isOpen) {
        super(headerText, isOpen);
        addStyleName(STYLE);
    }

    public RoundedDisclosureContainer(Widget header, boolean isOpen) {
        super(header, isOpen);
        addStyleName(STYLE);
    }
}
