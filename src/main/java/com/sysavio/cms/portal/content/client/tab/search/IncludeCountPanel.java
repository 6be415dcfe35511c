/*
 * Checkbox with a localized label, side by side, that holds whether a search should also ask for a
 * result count. countIncluded reads the box and setIncludeCount sets it; the basic search panel
 * reads it when search is clicked.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class IncludeCountPanel extends HorizontalContainer {

    private CheckBoxWidget includeCountWidget;
    private LabelWidget includeCountLabel;

    private ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);

    public IncludeCountPanel() {
        includeCountWidget = new CheckBoxWidget();
        includeCountLabel = new LabelWidget(constants.includeCountLabel());

        add(includeCountWidget);
        add(includeCountLabel);

        // Leaves 2 pixels between the checkbox and its label.
        setSpacing(2);
    }

    public boolean countIncluded() {
        return includeCountWidget.getValue();
    }

    public void setIncludeCount(boolean includeCount) {
        includeCountWidget.setValue(includeCount);
    }

}
