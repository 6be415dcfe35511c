// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;

public interface ButtonListener {

    void onClick(Button button, EventObject e);
}
