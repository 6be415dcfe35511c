/*
 * Shows a tip icon whose hover title is the given title; a click opens an auto-hiding popup with
 * the tip text next to the icon.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;

/**
 * A tip icon: its title shows on hover, and a click opens the tip's text beside it.
 */
public class TipWidget extends Composite {

    /**
     * Built from the module base URL once, when the class loads, and shared by every tip.
     */
    private static final String TIPS_IMAGE = GWT.getModuleBaseURL() + "images/icon_tip.png";

    private final PopupPanel popup = new PopupPanel(true);

    public TipWidget(String title, String tip) {
        final Image image = new Image(TIPS_IMAGE);
        image.setTitle(title);
        image.setStylePrimaryName("nwt-TipWidget");
        HTML text = new HTML();
        // setText, not setHTML, so any markup in the tip is shown as plain text.
        text.setText(tip);
        popup.setWidget(text);
        popup.setStylePrimaryName("nwt-TipWidget-popup");
        image.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                popup.showRelativeTo(image);
            }
        });
        initWidget(image);
    }
}
