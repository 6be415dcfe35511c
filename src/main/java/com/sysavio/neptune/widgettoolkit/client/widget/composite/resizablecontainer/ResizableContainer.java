/*
 * Builds a tab panel whose selected page is sized to fit the browser window's client height. Each
 * added tab wraps its widget in a scroll panel above a bottom bar that holds a button bar, and the
 * three panels are stored under the tab title, with the titles kept in tab order. updateSize takes
 * the tab's top, the bottom bar, the visible height offsetting widgets, the offset height and a 10
 * pixel margin off the window height. It runs on tab selection, on window resize while attached,
 * when the offset height changes and after each message. Messages are forwarded to the message
 * area when there is one.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

/**
 * Tabs that fill the height of the window: each tab scrolls its widget above a bar of widgets and
 * buttons of its own. The widgets named as height offsetting (headers, message lines) and the
 * offset height are taken off the window's height. The tab widgets that have messages send them
 * to the container's message area.
 */
public class ResizableContainer extends Composite implements IResizable, IMessageListener {

    private final TabContainer tabContainer = new TabContainer();

    /**
     * When not null, each tab selection adds the history token "prefix.title" without firing a
     * history change event.
     */
    private final String anchorPrefix;

    private final MessageArea messageArea;

    /**
     * Titles in tab order, so a tab index from the tab bar is also an index here, and the title it
     * gives is the key to the three maps. If two tabs share a title, the later tab's panels
     * replace the earlier tab's in every map, while indexOf finds the first tab.
     */
    private final List<String> titles = new ArrayList<String>();

    private final Map<String, ScrollPanel> scrollers = new HashMap<String, ScrollPanel>();

    private final Map<String, HorizontalPanel> bottomWidgets = new HashMap<String, HorizontalPanel>();

    private final Map<String, HorizontalPanel> buttons = new HashMap<String, HorizontalPanel>();

    private final List<Widget> heightOffsettingWidgets = new ArrayList<Widget>();

    private int offsetHeight = 0;

    /**
     * Created once and attached to the window only while this container is loaded.
     */
    private final ResizeHandler resizeHandler;

    /**
     * Null while detached; onLoad and onUnload use it so that the window holds at most one
     * registration of the handler.
     */
    private HandlerRegistration resizeRegistration;

    public ResizableContainer(Widget widget, String title, String anchorPrefix) {
        this(widget, title, anchorPrefix, null);
    }

    public ResizableContainer(Widget widget, String title, String anchorPrefix, MessageArea messageArea) {
        this.anchorPrefix = anchorPrefix;
        this.messageArea = messageArea;
        tabContainer.setStylePrimaryName("nwt-ResizableContainer");
        tabContainer.setWidth("100%");
        // Sizes the newly selected page before writing the history token, so the page is laid out
        // whether or not an anchor prefix is set.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
                updateSize();
                if (ResizableContainer.this.anchorPrefix != null) {
                    History.newItem(ResizableContainer.this.anchorPrefix + "." + titles.get(event.getSelectedItem()),
                            false);
                }
            }
        });
        resizeHandler = new ResizeHandler() {
            public void onResize(ResizeEvent event) {
                updateSize();
            }
        };
        initWidget(tabContainer);
        // The first tab is added only after initWidget, so addTab always works on an initialized
        // composite.
        addTab(widget, title);
    }

    public void addTab(Widget widget, String title) {
        ScrollPanel scroller = new ScrollPanel(widget);
        HorizontalPanel bottom = new HorizontalPanel();
        bottom.setSpacing(3);
        HorizontalPanel buttonBar = new HorizontalPanel();
        buttonBar.setSpacing(3);
        bottom.add(buttonBar);
        VerticalPanel page = new VerticalPanel();
        page.setWidth("100%");
        page.add(scroller);
        page.add(bottom);
        titles.add(title);
        scrollers.put(title, scroller);
        bottomWidgets.put(title, bottom);
        buttons.put(title, buttonBar);
        tabContainer.add(page, title);
        // Emitters are hooked up only when there is a message area, since every message method
        // ignores calls without one.
        if (messageArea != null && widget instanceof IMessageEmitter) {
            ((IMessageEmitter) widget).registerMessageListener(this);
        }
        // Only the first tab added selects itself; later tabs leave the current selection alone.
        if (tabContainer.getTabBar().getSelectedTab() < 0) {
            tabContainer.selectTab(0);
        }
    }

    public TabContainer getTabContainer() {
        return tabContainer;
    }

    public void selectTab(String title) {
        int index = titles.indexOf(title);
        if (index >= 0) {
            tabContainer.selectTab(index);
        }
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
        return tabContainer.addSelectionHandler(handler);
    }

    /**
     * Adds a widget to the bar below the tab of the title.
     */
    public void addBottomWidget(String title, Widget widget) {
        // A title with no tab is ignored silently, as it is in addButton.
        HorizontalPanel bottom = bottomWidgets.get(title);
        if (bottom != null) {
            bottom.add(widget);
        }
    }

    /**
     * Adds a button to the button group of the bar below the tab of the title.
     */
    public void addButton(String title, Widget button) {
        HorizontalPanel buttonBar = buttons.get(title);
        if (buttonBar != null) {
            buttonBar.add(button);
        }
    }

    public void addHeightOffsettingWidget(Widget widget) {
        heightOffsettingWidgets.add(widget);
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
        // The new offset takes effect at once rather than on the next resize.
        updateSize();
    }

    public void setErrorMessage(String message) {
        if (messageArea != null) {
            messageArea.setErrorMessage(message);
            // Resizes after each message so the scroll area follows any change in the heights that
            // updateSize subtracts.
            updateSize();
        }
    }

    public void setErrorHTML(String html) {
        if (messageArea != null) {
            messageArea.setErrorHTML(html);
            updateSize();
        }
    }

    public void setInfoMessage(String message) {
        if (messageArea != null) {
            messageArea.setInfoMessage(message);
            updateSize();
        }
    }

    /**
     * Selects the first tab and clears the message area.
     */
    public void reset() {
        // Both steps are optional: without a message area only the tab is reset, and with no tabs
        // only the messages are cleared.
        if (messageArea != null) {
            messageArea.reset();
        }
        if (!titles.isEmpty()) {
            tabContainer.selectTab(0);
        }
    }

    /**
     * Example: a window client height of 800, a tab container top of 50, a tab bar of 30, a bottom
     * bar of 40 and 60 of offsets give 800 - 80 - 40 - 60 - 10 = 610px. A result below 100 is
     * raised to 100px, and the page's widget is then asked to resize itself if it can.
     */
    public void updateSize() {
        // Offset heights are zero while detached, so nothing is measured until onLoad calls this
        // again.
        if (!isAttached()) {
            return;
        }
        int used = offsetHeight;
        for (Widget widget : heightOffsettingWidgets) {
            if (widget.isVisible()) {
                used += widget.getOffsetHeight();
            }
        }
        int selected = tabContainer.getTabBar().getSelectedTab();
        // No tab is selected, so there is no page to size.
        if (selected < 0) {
            return;
        }
        String title = titles.get(selected);
        int top = tabContainer.getAbsoluteTop() + tabContainer.getTabBar().getOffsetHeight();
        int height = Window.getClientHeight() - top - bottomWidgets.get(title).getOffsetHeight() - used - 10;
        scrollers.get(title).setHeight(Math.max(height, 100) + "px");
        Widget content = scrollers.get(title).getWidget();
        if (content instanceof IResizable) {
            ((IResizable) content).updateSize();
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Guards against a second registration if onLoad runs without an onUnload in between.
        if (resizeRegistration == null) {
            resizeRegistration = Window.addResizeHandler(resizeHandler);
        }
        updateSize();
    }

    @Override
    protected void onUnload() {
        // Clearing the field lets the next onLoad register again, and stops window resizes from
        // reaching a detached container.
        if (resizeRegistration != null) {
            resizeRegistration.removeHandler();
            resizeRegistration = null;
        }
        super.onUnload();
    }
}
