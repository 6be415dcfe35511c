package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * The widget factory of a menu entry whose content is a lazy view: always the same view, which
 * gets its anchor from the menu entry and reports its anchor changes to the notifier.
 */
public class LazyViewWidgetFactory implements WidgetFactory {

    private final LazyView view;

    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    public LazyViewWidgetFactory(LazyView view) {
        this.view = view;
    }

    public Widget getInstance() {
        return view;
    }

    public void release(Widget widget) {
        // the view is kept, with its state, for the next showing
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return view.getAnchorChangeListener();
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return anchorChangeNotifier;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
        view.setViewAnchorNotifier(anchorChangeNotifier);
    }
}
