package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.view.TitleViewConstants;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TitleValidationView is a simple top-level component that is used to
 * display all of the validation messages that exist for a title.
 */
public class TitleValidationView extends Composite
{
    /** The parent tab. */
    private TitleMetadataTab parentTab;
    
    /** The input. */
    private TitleValidationViewInput input;
    
    /** The main container. */
    private SimpleContainer mainContainer;
    
    /** The blank label. */
    private LabelWidget blankLabel;
    
    /** The messages. */
    private TitleViewMessages messages;
    
    /** The constants. */
    private TitleViewConstants constants;
    
    /** The Constant WIDGET_STYLE. */
    private static final String WIDGET_STYLE = "titleValidationView";
    
    /** The Constant SECTION_HEADING_STYLE. */
    private static final String SECTION_HEADING_STYLE = WIDGET_STYLE + "-sectionHeading";
    
    /** The Constant ERROR_HEADING_STYLE. */
    private static final String ERROR_HEADING_STYLE = SECTION_HEADING_STYLE + "-error";
    
    /** The Constant WARN_HEADING_STYLE. */
    private static final String WARN_HEADING_STYLE = SECTION_HEADING_STYLE + "-warning";
    
    /** The Constant INFO_HEADING_STYLE. */
    private static final String INFO_HEADING_STYLE = SECTION_HEADING_STYLE + "-information";
    
    /** The Constant MESSAGE_STYLE. */
    private static final String MESSAGE_STYLE = WIDGET_STYLE + "-message";
    
    /** The Constant ERROR_MESSAGE_STYLE. */
    private static final String ERROR_MESSAGE_STYLE = MESSAGE_STYLE + "-error";
    
    /** The Constant WARN_MESSAGE_STYLE. */
    private static final String WARN_MESSAGE_STYLE = MESSAGE_STYLE + "-warning";
    
    /** The Constant INFO_MESSAGE_STYLE. */
    private static final String INFO_MESSAGE_STYLE = MESSAGE_STYLE + "-information";
    
    /** The Constant FIELD_LINK_STYLE. */
    private static final String FIELD_LINK_STYLE = WIDGET_STYLE + "-fieldLink";
    
    /** The Constant VALIDATION_WIDGET_STYLE. */
    private static final String VALIDATION_WIDGET_STYLE = WIDGET_STYLE + "-messageWidget";
    
    
    /**
     * Instantiates a new title validation view.
     * @param parentTab the parent tab
     */
    public TitleValidationView(TitleMetadataTab parentTab)
    {
        // The parent tab is kept so that clicking an asset field link can ask it to show the
        // widget for that field.
        this.parentTab = parentTab;
        initialize();
    }
    
    
    /**
     * Initializes the view.
     */
    private void initialize()
    {
        messages = GWT.create(TitleViewMessages.class);
        constants = GWT.create(TitleViewConstants.class);
        mainContainer = new SimpleContainer();
        mainContainer.addStyleName(WIDGET_STYLE);
        // The blank label is a placeholder so the composite has a widget before any input is set.
        blankLabel = new LabelWidget("");
        mainContainer.setWidget(blankLabel);
        initWidget(mainContainer);
    }
    
    /**
     * Sets the input.
     * @param input the new input
     */
    public void setInput(TitleValidationViewInput input)
    {
        this.input = input;
        refresh();
    }
    
    /**
     * Refreshes the display with messages from the input data.
     */
    public void refresh()
    {
        // The view is hidden and emptied first, so a null or empty input leaves nothing from an
        // earlier refresh on screen.
        setVisible(false);
        mainContainer.setWidget(new LabelWidget(""));
        
        // With no input or no messages, the method returns here and the view stays hidden.
        if (input == null || !input.hasValidationMessages()) return;
        
        VerticalContainer messagePanel = new VerticalContainer();
        
        /**
         * Detect and remove duplicate messages from the input list.
         */
        filterTitleValidationMessages();
        
        //ERRORS
        int errorCount = this.input.getErrorMessageCount();
        // The counts are read after filtering, so headings show deduplicated totals. The error
        // count includes every asset message, so this section appears even when no title message
        // is an error.
        if (errorCount > 0)
        {
            String sectionHeading = messages.titleValidationErrorHeading(errorCount);
            LabelWidget sectionLabel = new LabelWidget(sectionHeading);
            sectionLabel.addStyleName(SECTION_HEADING_STYLE);
            sectionLabel.addStyleName(ERROR_HEADING_STYLE);
            messagePanel.add(sectionLabel);
            
            /** Show metadata validation messages **/
            for (final AssetValidationMessage message : input.getAssetValidationMessages())
            {
                // Asset messages are always listed under errors, and none of them are
                // deduplicated.
                Widget widget = buildMetadataValidationMessageWidget(message);
                messagePanel.add(widget);
            }
            
            /** Show errors for title **/
            for (UITitleValidationMessage message : input.getTitleValidationMessages())
            {
                // The constant is the receiver, so a message with a null type is skipped here
                // instead of throwing.
                if ( UITitleValidationMessageType.Error.equals(message.getMessageType()) )
                {
                    Widget widget = buildTitleValidationMessageWidget(message);
                    messagePanel.add(widget);
                }
            }
        }
        
        //WARNINGS
        int warningCount = this.input.getWarningMessageCount();
        if (warningCount > 0)
        {
            String sectionHeading = messages.titleValidationWarningHeading(warningCount);
            LabelWidget sectionLabel = new LabelWidget(sectionHeading);
            sectionLabel.addStyleName(SECTION_HEADING_STYLE);
            sectionLabel.addStyleName(WARN_HEADING_STYLE);
            messagePanel.add(sectionLabel);
            
            /** Show warnings for title **/
            for (UITitleValidationMessage message : input.getTitleValidationMessages())
            {
                if ( UITitleValidationMessageType.Warning.equals(message.getMessageType()) )
                {
                    Widget widget = buildTitleValidationMessageWidget(message);
                    messagePanel.add(widget);
                }
            }
        }
        
        //INFORMATION
        int infoCount = input.getInformationMessageCount();
        if (infoCount > 0)
        {
            String sectionHeading = messages.titleValidationInformationHeading(infoCount);
            LabelWidget sectionLabel = new LabelWidget(sectionHeading);
            sectionLabel.addStyleName(SECTION_HEADING_STYLE);
            sectionLabel.addStyleName(INFO_HEADING_STYLE);
            messagePanel.add(sectionLabel);
            
            /** Show info for title **/
            for (UITitleValidationMessage message : input.getTitleValidationMessages())
            {
                if ( UITitleValidationMessageType.Information.equals(message.getMessageType()) )
                {
                    Widget widget = buildTitleValidationMessageWidget(message);
                    messagePanel.add(widget);
                }
            }
        }
        // The view is made visible only after the whole panel is built.
        mainContainer.setWidget(messagePanel);
        setVisible(true);
    }
    
    
    /**
     * Detects and removes all duplicate messages by looping over the input list. Duplicates are
     * detected by comparing the messages string for each message.
     * <br><br>Also, for each message that has an error code, the localized text for that code
     * is looked up in the constants and replaces the raw text of the message.
     */
    private void filterTitleValidationMessages()
    {
        // This rewrites the input's own title list in place. It keeps the first of each group of
        // duplicates, in the original order. Running it again on the same input leaves the list
        // unchanged.
        List<UITitleValidationMessage> messagesToDisplay = new ArrayList<UITitleValidationMessage>();
        
        for (UITitleValidationMessage message : input.getTitleValidationMessages())
        {
            // The text is localized before the duplicate check. Two messages with different raw
            // text but the same error code therefore collapse into one.
            setMessageText(message);
            
            boolean exists = messageExists(message, messagesToDisplay);
            if ( !exists )
            {
                messagesToDisplay.add(message);
            }
        }
        
        //Update the input list
        input.getTitleValidationMessages().clear(); // to be sure, clear the existing messages
        // The survivors were copied to a separate list first, so clearing the original does not
        // lose them. Anyone else holding this list sees the change.
        input.getTitleValidationMessages().addAll(messagesToDisplay); // add the updated messages
    }
    
    /**
     * Sets the message text.
     * @param messg the message whose text is set
     */
    private void setMessageText(UITitleValidationMessage messg)
    {
        // A message with no error code keeps its own text.
        if (messg.getErrorCode() != null)
        {   
            try
            {
                // Any exception from the lookup leaves the raw text in place.
                messg.setMessage(constants.getString(messg.getErrorCode()));
            }
            catch (Exception e)
            {
                // Ignore exception and do not alter the message text
            }
        }
    }
    
    /**
     * Given a new message, compares it text to those in another list to determine if it exists.
     * 
     * @param message The message to be checked for existence
     * @param messages The list of messages to check for existence
     * @return true if the message exists in the list, otherwise false 
     */
    private boolean messageExists(UITitleValidationMessage message, List<UITitleValidationMessage> messages)
    {
        for (UITitleValidationMessage m : messages)
        {
            // The comparison ignores case, so "Missing title" and "missing TITLE" count as the
            // same message.
            if ( m.getMessage().equalsIgnoreCase(message.getMessage()) )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds the metadata validation message widget.
     * 
     * @param message the message
     * @return the widget
     */
    private Widget buildMetadataValidationMessageWidget(final AssetValidationMessage message)
    {
        HorizontalContainer widget = new HorizontalContainer();
        
        String assetType = message.getAsset().getDefinition().getDisplayName();
        String fieldName = message.getFieldName();
        String fieldText = messages.titleValidationMessageField(assetType, fieldName);
        LabelWidget fieldLabel = new LabelWidget(fieldText);
        fieldLabel.addStyleName(MESSAGE_STYLE);
        fieldLabel.addStyleName(ERROR_MESSAGE_STYLE);
        fieldLabel.addStyleName(FIELD_LINK_STYLE);
        // The handler captures this message, so each field link opens its own field.
        fieldLabel.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event)
            {
                handleFieldLabelClicked(message, event);
            }});
        widget.add(fieldLabel);
        
        LabelWidget messageLabel = new LabelWidget(message.getMessage());
        messageLabel.addStyleName(MESSAGE_STYLE);
        messageLabel.addStyleName(ERROR_MESSAGE_STYLE);
        widget.add(messageLabel);
        
        widget.addStyleName(VALIDATION_WIDGET_STYLE);
        return widget;
    }
    
    /**
     * Handles clicking on the field link for a message with metadata error. This tells the
     * parent tab to show the widget for the message.
     * @param message the message
     * @param event the event
     */
    private void handleFieldLabelClicked(final AssetValidationMessage message, ClickEvent event)
    {
        parentTab.showWidget(message);
    }
    
    /**
     * Builds the title validation message widget.
     * 
     * @param message the message
     * @return the widget
     */
    private Widget buildTitleValidationMessageWidget(UITitleValidationMessage message)
    {
        LabelWidget widget = new LabelWidget(message.getMessage());
        
        String styleName = null;
        // If no case matches, styleName stays null and only the shared styles are applied.
        switch (message.getMessageType())
        {
            case Information:
                styleName = INFO_MESSAGE_STYLE;
                break;
            case Warning:
                styleName = WARN_MESSAGE_STYLE;
                break;
            case Error:
                styleName = ERROR_MESSAGE_STYLE;
                break;
        }
        
        widget.addStyleName(MESSAGE_STYLE);
        if (styleName != null)
        {
            widget.addStyleName(styleName);
        }
        
        widget.addStyleName(VALIDATION_WIDGET_STYLE);
        return widget;
    }
}
