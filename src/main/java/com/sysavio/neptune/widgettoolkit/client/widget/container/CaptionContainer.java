/*
 * Subclasses GWT's CaptionPanel without adding behaviour; each constructor passes straight to the
 * matching panel constructor.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.CaptionPanel;

/**
 * Frames its widget under a caption.
 */
public class CaptionContainer extends CaptionPanel {

    public CaptionContainer() {
        super();
    }

    public CaptionContainer(String caption) {
        super(caption);
    }
}
