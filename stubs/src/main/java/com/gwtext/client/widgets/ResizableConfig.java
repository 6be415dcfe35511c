// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets;

/**
 * Which handles a Resizable gets.
 */
public class ResizableConfig {

    private String handles = Resizable.SOUTH_EAST;

    public String getHandles() {
        return handles;
    }

    public void setHandles(String handles) {
        this.handles = handles;
    }
}
