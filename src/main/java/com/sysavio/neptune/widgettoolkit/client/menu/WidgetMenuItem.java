package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.SingletonWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

/**
 * A menu entry that shows a widget. The application passes the rest of the history anchor after
 * the entry's own name (e.g. "?id=5" or ".Status=...") to the entry's anchor change listener; the
 * widget reports its own anchor changes through the reverse listener, which updates the browser
 * history.
 */
public class WidgetMenuItem extends MenuItemBase {

    /**
     * Told of the part of the history anchor that belongs to a menu entry.
     */
    public interface AnchorChangeListener {
        void anchorChanged(String anchor);
    }

    private final WidgetFactory widgetFactory;

    private final AnchorChangeListener anchorChangeListener;

    private final List<AnchorChangeListener> reverseListeners = new ArrayList<AnchorChangeListener>();

    private final AnchorChangeListener reverseAnchorChangeListener = new AnchorChangeListener() {
        public void anchorChanged(String anchor) {
            for (AnchorChangeListener listener : new ArrayList<AnchorChangeListener>(reverseListeners)) {
                listener.anchorChanged(anchor);
            }
        }
    };

    public WidgetMenuItem(String name, WidgetFactory widgetFactory) {
        this(name, name, widgetFactory, null);
    }

    public WidgetMenuItem(String name, String label, WidgetFactory widgetFactory) {
        this(name, label, widgetFactory, null);
    }

    public WidgetMenuItem(String name, WidgetFactory widgetFactory, AnchorChangeListener anchorChangeListener) {
        this(name, name, widgetFactory, anchorChangeListener);
    }

    public WidgetMenuItem(String name, String label, WidgetFactory widgetFactory,
            AnchorChangeListener anchorChangeListener) {
        super(name, label);
        this.widgetFactory = widgetFactory;
        this.anchorChangeListener = anchorChangeListener;
    }

    /**
     * An entry that always shows the same widget.
     */
    public WidgetMenuItem(String name, Widget widget) {
        this(name, name, new SingletonWidgetFactory(widget), null);
    }

    public WidgetMenuItem(String name, String label, Widget widget) {
        this(name, label, new SingletonWidgetFactory(widget), null);
    }

    public WidgetMenuItem(String name, Widget widget, AnchorChangeListener anchorChangeListener) {
        this(name, name, new SingletonWidgetFactory(widget), anchorChangeListener);
    }

    public WidgetMenuItem(String name, String label, Widget widget, AnchorChangeListener anchorChangeListener) {
        this(name, label, new SingletonWidgetFactory(widget), anchorChangeListener);
    }

    public WidgetFactory getWidgetFactory() {
        return widgetFactory;
    }

    /**
     * @return the listener that the application tells of the anchor of this entry, or null
     */
    public AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    /**
     * @return the listener through which the entry's widget reports a change of its anchor
     */
    public AnchorChangeListener getReverseAnchorChangeListener() {
        return reverseAnchorChangeListener;
    }

    /**
     * Registers the application's handler of the anchors that the widget reports.
     */
    public void addReverseAnchorChangeListener(AnchorChangeListener listener) {
        if (listener != null && !reverseListeners.contains(listener)) {
            reverseListeners.add(listener);
        }
    }
}
