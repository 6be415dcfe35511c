/*
 * Header for the title list: a row with a label and an optional save button, then a horizontal
 * rule below it, stacked in a full-width vertical panel that becomes this panel's only widget. The
 * label text is the series message or the plain title list message, chosen by isSeries. The save
 * button is added only when no title list is selected, and its clicks go to the handler the caller
 * passes in. Messages, image bundle and image constants come from GWT deferred binding.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.view.bundle.ITitleClientBundle;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleImageConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;

public class TitleListPanelHeader extends SimplePanel {
    private static final String STYLE_HEADER_LABEL = "nwt-HeaderPanel-label";
    private TitleViewMessages messages = GWT.create(TitleViewMessages.class);
    /**
     * Static, so a single image bundle instance serves every header.
     */
    private static final ITitleClientBundle imageBundle = GWT.create(ITitleClientBundle.class);
    private TitleImageConstants constants = GWT.create(TitleImageConstants.class);
    private VerticalPanel mainPanel = new VerticalPanel();
    private HorizontalPanel container = new HorizontalPanel();
    private Label label;

    public TitleListPanelHeader(boolean isSeries, boolean isTitleListSelected, ClickHandler onSaveClick) {
        container.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        container.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
        // Leaves 4 pixels between the label and the save button.
        container.setSpacing(4);
        mainPanel.add(container);

        if (isSeries) {
            label = new Label(messages.seriesTitleList());
        }
        else {
            label = new Label(messages.titleList());
        }

        label.setStyleName(STYLE_HEADER_LABEL);
        container.add(label);

        if(!isTitleListSelected){
            // The button shows the 16-pixel save image, gets its tooltip from constants.save(),
            // and runs onSaveClick when clicked.
            PushButton exportToExcel = new PushButton(new Image(imageBundle.save16()));
            exportToExcel.setTitle(constants.save());
            exportToExcel.setStyleName("save-search-button");
            exportToExcel.addClickHandler(onSaveClick);
            container.add(exportToExcel);
        }

        // Draws a 1-pixel black line under the label row.
        HTMLWidget hr = new HTMLWidget("<HR style=\"height: 1px; background-color: black; color: black;\" />");
        mainPanel.add(hr);
        mainPanel.setWidth("100%");
        setWidget(mainPanel);
    }
}
