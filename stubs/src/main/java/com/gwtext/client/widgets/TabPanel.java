// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.gwtext.client.core.Position;

/**
 * Panels on tabs, above a bar of buttons.
 */
public class TabPanel extends Composite {

    private final com.google.gwt.user.client.ui.TabPanel tabs = new com.google.gwt.user.client.ui.TabPanel();

    private final HorizontalPanel buttons = new HorizontalPanel();

    private final VerticalPanel main = new VerticalPanel();

    public TabPanel() {
        buttons.setSpacing(3);
        tabs.setWidth("100%");
        main.setWidth("100%");
        main.add(tabs);
        main.add(buttons);
        initWidget(main);
    }

    public void add(Panel panel) {
        tabs.add(panel, panel.getTitle() == null ? "" : panel.getTitle());
    }

    public void setActiveTab(int index) {
        tabs.selectTab(index);
    }

    public void addButton(Button button) {
        buttons.add(button);
    }

    public void setButtonAlign(Position position) {
        main.setCellHorizontalAlignment(buttons, position.getAlignment());
    }

    /**
     * Tabs always share the width of the panel here.
     */
    public void setResizeTabs(boolean resizeTabs) {
        tabs.getTabBar().setWidth(resizeTabs ? "100%" : "");
    }

    public void setWidth(int width) {
        setWidth(width + "px");
    }

    public void setHeight(int height) {
        setHeight(height + "px");
    }
}
