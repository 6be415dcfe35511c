// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A panel with a title that stacks its widgets.
 */
public class Panel extends Composite {

    private final FlowPanel body = new FlowPanel();

    private String title;

    public Panel() {
        initWidget(body);
    }

    public void add(Widget widget) {
        body.add(widget);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title that a tab panel shows on the panel's tab.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        setWidth(width + "px");
    }

    public void setHeight(int height) {
        setHeight(height + "px");
    }
}
