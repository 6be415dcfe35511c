package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.ui.Frame;

/**
 * An inline frame that takes the height of the page it shows, once that page has loaded (pages
 * of the same origin only; others keep the height that was set).
 */
public class AutosizeFrame extends Frame {

    public AutosizeFrame() {
        super();
        setWidth("100%");
        getElement().setAttribute("frameBorder", "0");
        addLoadHandler(new LoadHandler() {
            public void onLoad(LoadEvent event) {
                resize();
            }
        });
    }

    /**
     * Sets the frame's height to the height of the page that it shows.
     */
    public void resize() {
        try {
            Document document = IFrameElement.as(getElement()).getContentDocument();
            if (document != null && document.getBody() != null) {
                setHeight(document.getBody().getScrollHeight() + "px");
            }
        } catch (Exception e) {
            // a page of another origin cannot be measured: the frame keeps its height
        }
    }
}
