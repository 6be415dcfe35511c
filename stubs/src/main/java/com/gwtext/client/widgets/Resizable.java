// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.event.ResizableListener;

/**
 * Gives a widget a handle in its bottom right corner that the user drags to resize it; the
 * listeners are told of the new size.
 */
public class Resizable {

    public static final String SOUTH_EAST = "se";

    private final Widget widget;

    private final List<ResizableListener> listeners = new ArrayList<ResizableListener>();

    private Event.NativePreviewHandler dragHandler;

    public Resizable(final Widget widget, ResizableConfig config) {
        this.widget = widget;
        final Element handle = Document.get().createDivElement();
        // The config's handles only go into the class name here, and the one handle is always
        // drawn in the bottom right corner. In GWT-Ext, the config decides which edges and corners
        // get handles.
        handle.setClassName("x-resizable-handle x-resizable-handle-" + config.getHandles());
        Style style = handle.getStyle();
        style.setPosition(Style.Position.ABSOLUTE);
        style.setRight(0, Style.Unit.PX);
        style.setBottom(0, Style.Unit.PX);
        style.setWidth(10, Style.Unit.PX);
        style.setHeight(10, Style.Unit.PX);
        style.setCursor(Style.Cursor.SE_RESIZE);
        widget.getElement().getStyle().setPosition(Style.Position.RELATIVE);
        widget.getElement().appendChild(handle);
        widget.addDomHandler(new com.google.gwt.event.dom.client.MouseDownHandler() {
            public void onMouseDown(MouseDownEvent event) {
                if (Element.as(event.getNativeEvent().getEventTarget()) == handle) {
                    event.preventDefault();
                    startDrag();
                }
            }
        }, MouseDownEvent.getType());
    }

    private void startDrag() {
        final com.google.gwt.event.shared.HandlerRegistration[] registration = new com.google.gwt.event.shared.HandlerRegistration[1];
        registration[0] = Event.addNativePreviewHandler(new Event.NativePreviewHandler() {
            public void onPreviewNativeEvent(Event.NativePreviewEvent preview) {
                NativeEvent event = preview.getNativeEvent();
                String type = event.getType();
                if ("mousemove".equals(type)) {
                    int width = Math.max(event.getClientX() - widget.getAbsoluteLeft(), 50);
                    int height = Math.max(event.getClientY() - widget.getAbsoluteTop(), 50);
                    for (ResizableListener listener : new ArrayList<ResizableListener>(listeners)) {
                        listener.onResize(Resizable.this, width, height);
                    }
                    preview.cancel();
                } else if ("mouseup".equals(type)) {
                    registration[0].removeHandler();
                }
            }
        });
    }

    public void addListener(ResizableListener listener) {
        listeners.add(listener);
    }
}
