package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A container that builds its widget only when it is first shown or first needs it.
 */
public abstract class LazyContainer extends Composite {

    private final SimplePanel panel = new SimplePanel();

    private Widget widget;

    protected LazyContainer() {
        initWidget(panel);
    }

    /**
     * @return the widget that the container holds, built on the first call
     */
    protected abstract Widget createWidget();

    /**
     * Builds the widget if it has not been built yet.
     */
    public void ensureWidget() {
        if (widget == null) {
            widget = createWidget();
            panel.setWidget(widget);
        }
    }

    @Override
    protected void onLoad() {
        ensureWidget();
        super.onLoad();
    }
}
