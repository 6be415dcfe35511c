/*
 * Wraps one wizard pane in a horizontal row, adding the pane as its only child and keeping the
 * pane and its instruction text for later lookup.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

class WizardItem extends HorizontalContainer {

    private WizardPane pane;
    private String instructions;

    public WizardItem( WizardPane widget, String instructions ) {
        pane = widget;
        this.instructions = instructions;
        add( widget );
    }

    /**
     * Only stores the text; nothing here redraws a label.
     */
    public void setInstructions( String instructions ) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    public WizardPane getPane() {
        return pane;
    }
}
