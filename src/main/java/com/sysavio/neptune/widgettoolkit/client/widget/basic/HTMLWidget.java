/*
 * Subclasses GWT HTML; both constructors only forward to the matching HTML constructor.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.HTML;

/**
 * A widget that shows HTML.
 */
public class HTMLWidget extends HTML {

    public HTMLWidget() {
        super();
    }

    public HTMLWidget(String html) {
        super(html);
    }
}
