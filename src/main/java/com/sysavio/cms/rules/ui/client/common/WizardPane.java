package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A Wizard pane looks similar to a {@link RoundedDisclosureContainer} but provides a more simplified interface for creation.
 */
public class WizardPane extends HorizontalContainer implements Validatable {

    private static final String STYLE_NAME_WIZARD_PANEL = "wizard-panel";

    /**
     * The content widget.
     */
    private Widget content;

    /**
     * The wrapper widget that contains the content.
     */
    private Widget widget;

    /**
     * Create a wizard panel consisting of the defined widget nested within a RoundedDisclosureContainer. The
     * passed in header is used as the caption for the disclosure.
     * 
     * @param w
     *        the widget to nest within the rounded disclosure container
     * @param header
     *        the caption for the disclosure container
     */
    public WizardPane(final Widget w, final String header) {
        // The caption goes on the disclosure container. The wrapped widget becomes the content and
        // is also kept as the validation target.
        RoundedDisclosureContainer disclosurePanel = new RoundedDisclosureContainer(header, true);
        disclosurePanel.addStyleName("rules-WizardPane-disclosureContainer");
        w.setStyleName(STYLE_NAME_WIZARD_PANEL);
        disclosurePanel.setContent(w);

        content = w;
        // Visibility is toggled on this disclosure container rather than on the content, so hiding
        // the pane hides the caption as well.
        widget = disclosurePanel;
        setStyleName(STYLE_NAME_WIZARD_PANEL);
        add(disclosurePanel);
    }

    /**
     * Create a wizard panel consisting of the passed in widget nested within a RoundedDisclosureContainer. The passed in
     * header is used as the caption for the disclosure.
     * 
     * @param w
     *        the widget to nest within the rounded disclosure container
     * @param header
     *        the caption for the disclosure container
     * @param inner
     *        whether or not this is an inner wizard pane (different style)
     */
    public WizardPane(final Widget w, final String header, final boolean inner) {
        RoundedDisclosureContainer disclosurePanel = new RoundedDisclosureContainer(header, true);
        if (inner) {
            disclosurePanel.addStyleName("rules-WizardPane-disclosureContainer-inner");
            w.setStyleName("wizard-panel-inner");
        } else {

            disclosurePanel.addStyleName("rules-WizardPane-disclosureContainer");
            w.setStyleName(STYLE_NAME_WIZARD_PANEL);
        }
        disclosurePanel.setContent(w);
        content = w;
        widget = disclosurePanel;

        setStyleName(STYLE_NAME_WIZARD_PANEL);
        add(disclosurePanel);
    }

    /**
     * Create a wizard pane consisting only of a caption panel.
     * 
     * @param captionPanel
     *        the caption panel
     */
    public WizardPane(final CellPanel captionPanel) {
        // A caption-only pane is both the validation target and the visibility target. No style
        // name is applied here, unlike the other constructors.
        content = captionPanel;
        widget = captionPanel;
        add(captionPanel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate() {
        // Content that is not Validatable always counts as valid.
        if (content instanceof Validatable) {
            return ((Validatable) content).validate();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getValidationMessages() {
        if (content instanceof Validatable) {
            return ((Validatable) content).getValidationMessages();
        }
        // Each call returns a new, empty, modifiable list.
        return new ArrayList<String>();
    }

    /**
     * Only the wrapped widget is shown or hidden. This container's own visibility never changes.
     */
    @Override
    public void setVisible(final boolean visible) {
        widget.setVisible(visible);
    }

}
