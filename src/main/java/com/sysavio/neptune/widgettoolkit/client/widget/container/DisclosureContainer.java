/*
 * Wraps a GWT DisclosurePanel in a Composite so that only chosen panel operations are exposed.
 * Every public method forwards to the one panel held in a final field. The private constructor
 * stores that panel and installs it as the composite's widget before any other constructor step
 * runs.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Shows or hides its content when the user clicks its header.
 */
public class DisclosureContainer extends Composite {

    private final DisclosurePanel panel;

    public DisclosureContainer() {
        this(new DisclosurePanel());
    }

    public DisclosureContainer(String headerText) {
        this(new DisclosurePanel(headerText));
    }

    /**
     * The header text goes to the panel's constructor, and the open state is applied only after
     * the delegating constructor has stored the panel.
     */
    public DisclosureContainer(String headerText, boolean isOpen) {
        this(new DisclosurePanel(headerText));
        panel.setOpen(isOpen);
    }

    /**
     * The panel is built without a header, so the widget header is set on it afterwards, followed
     * by the open state.
     */
    public DisclosureContainer(Widget header, boolean isOpen) {
        this(new DisclosurePanel());
        panel.setHeader(header);
        panel.setOpen(isOpen);
    }

    /**
     * Each public constructor funnels through here, so panel is assigned and initWidget is called
     * once per instance.
     */
    private DisclosureContainer(DisclosurePanel panel) {
        this.panel = panel;
        initWidget(panel);
    }

    public Widget getHeader() {
        return panel.getHeader();
    }

    public void setHeader(Widget header) {
        panel.setHeader(header);
    }

    public Widget getContent() {
        return panel.getContent();
    }

    public void setContent(Widget content) {
        panel.setContent(content);
    }

    /**
     * Sets the content, as setContent does.
     */
    public void add(Widget content) {
        panel.setContent(content);
    }

    public boolean isOpen() {
        return panel.isOpen();
    }

    public void setOpen(boolean isOpen) {
        panel.setOpen(isOpen);
    }

    public void setAnimationEnabled(boolean enable) {
        panel.setAnimationEnabled(enable);
    }

    public HandlerRegistration addCloseHandler(CloseHandler<DisclosurePanel> handler) {
        return panel.addCloseHandler(handler);
    }
}
