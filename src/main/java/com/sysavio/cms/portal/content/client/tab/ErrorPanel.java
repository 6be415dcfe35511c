package com.sysavio.cms.portal.content.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Word-wrapping label used for error feedback, the counterpart of {@link SucessPanel}. This class
 * never changes its own visibility; callers show and hide it.
 */
public class ErrorPanel extends SimpleContainer {

    private VerticalContainer mainContainer;
    private LabelWidget messageLabel;
    private String ERROR_MESSAGE_STYLE1 = "content-TitleView-feedbackPopup";
    private String ERROR_MESSAGE_STYLE2 = "content-TitleView-errorLabel";

    /**
     * Create ErrorPanel with predefined label and text style
     */
    public ErrorPanel() {
        this.messageLabel = new LabelWidget();
        messageLabel.addStyleName(ERROR_MESSAGE_STYLE1);
        messageLabel.addStyleName(ERROR_MESSAGE_STYLE2);
        messageLabel.setWordWrap(true);
        this.mainContainer = new VerticalContainer();
        mainContainer.add(messageLabel);
        add(mainContainer);
    }

    public void showErrorMessage(String message) {
        this.messageLabel.setText(message);
    }

    /**
     * Clears the text only; the panel stays visible or hidden as it was.
     */
    public void reset() {
        this.messageLabel.setText("");
    }
}
