package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;

/**
 * The content of a menu entry, built when it is first needed. The application hands it the part
 * of the history anchor that belongs to it (setWidgetAnchor); the view reports changes of its own
 * anchor through fireViewAnchorChange.
 */
public abstract class LazyView extends Composite {

    private final SimplePanel panel = new SimplePanel();

    private Widget widget;

    private boolean anchorApplied = false;

    private WidgetMenuItem.AnchorChangeListener viewAnchorNotifier;

    protected LazyView() {
        initWidget(panel);
    }

    /**
     * @return the widget of the view, built on first need
     */
    protected abstract Widget createWidget();

    /**
     * @return the anchor that stands for the view's current state
     */
    public abstract String getAnchor();

    /**
     * Puts the view in the state that the anchor stands for.
     */
    protected abstract void setWidgetAnchor(String anchor);

    /**
     * @return the listener through which the application hands the view its anchor
     */
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return new WidgetMenuItem.AnchorChangeListener() {
            public void anchorChanged(String anchor) {
                applyAnchor(anchor);
            }
        };
    }

    /**
     * Builds the widget if it has not been built yet.
     */
    protected void ensureWidget() {
        if (widget == null) {
            widget = createWidget();
            panel.setWidget(widget);
            anchorApplied = false;
        }
    }

    private void applyAnchor(String anchor) {
        ensureWidget();
        anchorApplied = true;
        setWidgetAnchor(anchor);
    }

    /**
     * Tells the application that the view's anchor has changed.
     */
    protected void fireViewAnchorChange() {
        if (viewAnchorNotifier != null) {
            viewAnchorNotifier.anchorChanged(getAnchor());
        }
    }

    /**
     * Passes an anchor change of a widget inside the view on to the application, as the view's own.
     */
    protected void delegateViewAnchorChangeEvent(ViewAnchorChangeEvent event) {
        if (viewAnchorNotifier != null) {
            viewAnchorNotifier.anchorChanged(event.getAnchor());
        }
    }

    void setViewAnchorNotifier(WidgetMenuItem.AnchorChangeListener notifier) {
        this.viewAnchorNotifier = notifier;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        ensureWidget();
        if (!anchorApplied) {
            applyAnchor("");
        }
    }
}
