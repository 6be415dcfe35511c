/*
 * A container holding one word-wrapped label with two feedback styles. showSuccessMessage sets the
 * label's text and reset empties it, while showing or hiding the panel is left to the caller.
 */
package com.sysavio.cms.portal.content.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class SucessPanel extends SimpleContainer {
    
    private VerticalContainer mainContainer ;
    private LabelWidget messageLabel;
    private String SUCCESS_MESSAGE_STYLE1="content-TitleView-feedbackPopup";
    private String SUCCESS_MESSAGE_STYLE2="content-TitleView-feedbackLabel";

    /**
     * Create SucessPanel with predefined label and text style
     */
    public SucessPanel() {
        this.messageLabel=new LabelWidget();
        messageLabel.addStyleName(SUCCESS_MESSAGE_STYLE1);
        messageLabel.addStyleName(SUCCESS_MESSAGE_STYLE2);
        messageLabel.setWordWrap(true);
        this.mainContainer=new VerticalContainer();
        mainContainer.add(messageLabel);
        add(mainContainer);
    }
    
    public void showSuccessMessage(String message) {
        this.messageLabel.setText(message);
    }
    
    /**
     * Empties the text only; the panel stays visible if it was visible.
     */
    public void reset() {
        this.messageLabel.setText("");
    }
}
