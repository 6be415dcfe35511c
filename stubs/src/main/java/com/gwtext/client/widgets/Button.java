// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.event.ButtonListener;

/**
 * A button that tells its listener of clicks.
 */
public class Button extends com.google.gwt.user.client.ui.Button {

    public Button(String text, final ButtonListener listener) {
        super(text);
        addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                listener.onClick(Button.this, new EventObject());
            }
        });
    }
}
