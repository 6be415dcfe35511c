/*
 * Passes a new TitleCreateView to LazyViewWidgetFactory, so each factory instance wraps its own
 * lazily built title create view.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

/**
 * LazyView factory class
 */
public class TitleCreateWidgetFactory extends LazyViewWidgetFactory {

    /**
     * Constructor
     */
    public TitleCreateWidgetFactory() {
        super(new TitleCreateView());
    }
}
