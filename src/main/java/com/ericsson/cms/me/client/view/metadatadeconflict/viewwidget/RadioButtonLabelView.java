package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A table cell with a radio button labelled with the text; the buttons of all cells form one
 * group, so one candidate of the table is chosen.
 */
public class RadioButtonLabelView implements View<String> {

    private static final String GROUP = "metadataConflictSelection";

    private final RadioButtonWidget radioButton;

    public RadioButtonLabelView(String text, boolean enabled) {
        radioButton = new RadioButtonWidget(GROUP, text);
        radioButton.setEnabled(enabled);
    }

    @Override
    public Widget getWidget() {
        return radioButton;
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public void release() {
    }
}
