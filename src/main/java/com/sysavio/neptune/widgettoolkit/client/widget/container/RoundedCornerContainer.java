package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Holds one widget in a box with rounded corners.
 */
public class RoundedCornerContainer extends SimplePanel {

    private static final String STYLE = "nwt-RoundedCornerContainer";

    /**
     * @param cornerWidth the horizontal radius of the corners, in pixels
     * @param cornerHeight the vertical radius of the corners, in pixels
     */
    public RoundedCornerContainer(int cornerWidth, int cornerHeight) {
        super();
        setStylePrimaryName(STYLE);
        getElement().getStyle().setProperty("borderRadius", cornerWidth + "px / " + cornerHeight + "px");
    }

    /**
     * Adds a style that colours the corners and the border.
     */
    public void setCornerStyleName(String styleName) {
        addStyleName(styleName);
    }
}
