/*
 * Base for the Admin screens: a header, a message area and one content slot that a subclass fills
 * with a list or a form. Navigation arrives as anchor strings through anchorChangeListener, and
 * showAnchor dispatches them to showList, showCreate or showEdit. Each view a subclass displays
 * goes through setContent, which reports its anchor back through the notifier, so the outside
 * keeps the same anchor as the screen. The panel is its own widget factory: getInstance returns
 * the panel itself, and release empties the message area and the content slot.
 */
package com.sysavio.neptune.ui.realm.client;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * An Admin screen: a list of records, or the form of one (anchor "Edit?key=value") or of a new
 * one (anchor "Create"). The screen reports each change of view as its anchor.
 */
abstract class AdminPanel extends Composite implements WidgetFactory {

    protected final NeptuneSecurity security;

    protected final MessageArea messageArea = new MessageArea();

    protected final BusyIndicator busyIndicator = new BusyIndicator();

    private final HeaderPanel header;

    private final SimpleContainer content = new SimpleContainer();

    /**
     * Set by the owner (RealmComponent passes the menu item's reverse listener). While null,
     * setContent reports nothing.
     */
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    /**
     * A null anchor is treated as "", which shows the list.
     */
    private final WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
        public void anchorChanged(String anchor) {
            showAnchor(anchor == null ? "" : anchor);
        }
    };

    protected AdminPanel(NeptuneSecurity security, String title) {
        this.security = security;
        header = new HeaderPanel(title);
        VerticalContainer main = new VerticalContainer();
        main.setWidth("100%");
        main.setStylePrimaryName("nwt-AdminPanel");
        main.add(header);
        main.add(messageArea);
        main.add(content);
        initWidget(main);
    }

    public Widget getInstance() {
        // Returns this same panel on every call, not a new widget.
        return this;
    }

    public void release(Widget widget) {
        messageArea.reset();
        content.clear();
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
    }

    /**
     * Shows the list ("" anchor), the form of a new record ("Create") or the form of a record
     * ("Edit?key=value").
     */
    void showAnchor(String anchor) {
        // Clears earlier messages before each change of view.
        messageArea.reset();
        if (anchor.length() == 0) {
            showList();
        } else if (anchor.equals("Create")) {
            showCreate();
        } else if (anchor.startsWith("Edit?")) {
            // "Edit?roleName=admin" becomes the map {roleName=admin}.
            Map<String, String> params = params(anchor.substring("Edit?".length()));
            showEdit(params);
        } else {
            // Any other anchor leaves the current content in place and only shows an error.
            messageArea.setErrorMessage("Unknown page: " + anchor);
        }
    }

    /**
     * Shows a view and reports its anchor.
     */
    protected void setContent(Widget widget, String anchor) {
        content.setWidget(widget);
        if (anchorChangeNotifier != null) {
            anchorChangeNotifier.anchorChanged(anchor);
        }
    }

    /**
     * Splits on & and then on the first = of each pair, so values may contain =. Pairs without =
     * or with an empty key are dropped, values are not decoded, and a repeated key keeps its last
     * value: "a=1&b&=2&a=3" gives {a=3}.
     */
    protected static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return params;
    }

    protected static ButtonWidget button(String text, ClickHandler handler) {
        ButtonWidget button = new ButtonWidget(text, handler);
        button.addStyleName("nwt-AdminPanel-button");
        return button;
    }

    /**
     * Hides the busy indicator so a failed call does not leave it shown, then displays the
     * throwable's message.
     */
    protected void failed(Throwable caught) {
        busyIndicator.hide();
        messageArea.setErrorMessage(caught.getMessage());
    }

    /**
     * The three views that showAnchor dispatches to. Each is expected to call setContent with its
     * own anchor.
     */
    protected abstract void showList();

    protected abstract void showCreate();

    protected abstract void showEdit(Map<String, String> params);
}
