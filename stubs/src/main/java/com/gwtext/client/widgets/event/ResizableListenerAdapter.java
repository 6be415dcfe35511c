// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets.event;

import com.gwtext.client.widgets.Resizable;

public class ResizableListenerAdapter implements ResizableListener {

    public void onResize(Resizable self, int width, int height) {
        // a listener overrides the events it handles
    }
}
