/*
 * A container that shows feedback text in one word-wrapped label placed inside a vertical
 * container. showSuccessMessage replaces the label's text and reset clears it.
 */
package com.sysavio.cms.portal.content.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class SucessPanel extends SimpleContainer
{
    private VerticalContainer mainContainer;
    private LabelWidget messageLabel;
    private String SUCCESS_MESSAGE_STYLE1 = "titleViewFeedbackPopup";
    private String SUCCESS_MESSAGE_STYLE2 = "titleViewFeedbackLabel";
    
    public SucessPanel(){
    	
        messageLabel = new LabelWidget();
        messageLabel.addStyleName( SUCCESS_MESSAGE_STYLE1 );
        messageLabel.addStyleName( SUCCESS_MESSAGE_STYLE2 );
        // Word wrap lets long messages break across lines instead of widening the panel.
        messageLabel.setWordWrap(true);
        mainContainer = new VerticalContainer();
        mainContainer.add(messageLabel);
        add(mainContainer);
    	
    }
    
    public void showSuccessMessage(String message){
        
        messageLabel.setText(message);
    }
    
    /**
     * Blanks the text but keeps the label and its styles in place for the next message.
     */
    public void reset(){
    	
    	messageLabel.setText("");
    }
    
}
