/*
 * Wraps a content widget in a horizontal container, either inside a rounded disclosure panel with
 * a heading or, for a cell panel, directly. Validation is passed to the content when it is
 * Validatable, and visibility changes go to whichever widget was added, the panel or the content.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

/**
 * A horizontal container that shows its content, optionally inside a rounded
 * disclosure panel.
 */
public class WizardPane extends HorizontalContainer implements Validatable {
    
    /**
     * The widget actually added to this container, set by every constructor: the disclosure panel,
     * or the cell panel itself.
     */
    private Widget widget;        
    private Widget content;

    public WizardPane(Widget content, String headingString) {
        RoundedDisclosureContainer panel = new RoundedDisclosureContainer(headingString, true);
        panel.addStyleName("rules-WizardPane-disclosureContainer");
        content.setStyleName("wizard-panel");
        panel.setContent(content);
        this.content = content;
        widget = panel;
        setStyleName("wizard-panel");
        add(panel);

    }

    /**
     * With inner true, the inner style names go on both panel and content; false gives the same
     * styling as the two-argument constructor.
     */
    public WizardPane(Widget content, String headingString, boolean inner) {
        RoundedDisclosureContainer panel = new RoundedDisclosureContainer(headingString, true);
        if (inner) {
            panel.addStyleName("rules-WizardPane-disclosureContainer-inner");
            content.setStyleName("wizard-panel-inner");
        } else {
            panel.addStyleName("rules-WizardPane-disclosureContainer");
            content.setStyleName("wizard-panel");
        }
        panel.setContent(content);
        this.content = content;
        widget = panel;
        setStyleName("wizard-panel");
        add(panel);
    }

    /**
     * No disclosure panel or style names are applied here, so the cell panel is added bare.
     */
    public WizardPane(CellPanel content) {
        this.content = content;
        widget = content;
        add(content);     
    }

    @Override
    public boolean validate() {
        // Content that is not Validatable always counts as valid.
        if(content instanceof Validatable) {
            return ((Validatable)content).validate();            
        }
        return true;
    }

    /**
     * Only the held widget is shown or hidden; this container's own visibility is left as it was.
     */
    @Override
    public void setVisible(boolean bool) {
        widget.setVisible(bool);
        
    }
    
}
