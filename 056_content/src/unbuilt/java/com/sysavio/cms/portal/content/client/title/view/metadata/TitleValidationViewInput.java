package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TitleValidationViewInput contains all of the validation messages that need to
 * be displayed by the validation view.
 */
public class TitleValidationViewInput
{
    /** The title validation messages. */
    private List<UITitleValidationMessage> titleValidationMessages;
    
    /** The asset validation messages. */
    private List<AssetValidationMessage> assetValidationMessages;
    
    
    /**
     * Instantiates a new title validation view input.
     */
    public TitleValidationViewInput()
    {
        // Both lists start empty and are never null. The getters return these same lists, so
        // callers can change them in place.
        titleValidationMessages = new ArrayList<UITitleValidationMessage>();
        assetValidationMessages = new ArrayList<AssetValidationMessage>();
    }

    
    /**
     * Gets the title validation messages.
     * @return the title validation messages
     */
    public List<UITitleValidationMessage> getTitleValidationMessages()
    {
        return titleValidationMessages;
    }
    
    /**
     * Gets the asset validation messages.
     * @return the asset validation messages
     */
    public List<AssetValidationMessage> getAssetValidationMessages()
    {
        return assetValidationMessages;
    }
    
    /**
     * Clear messages.
     */
    public void clearMessages()
    {
        titleValidationMessages.clear();
        assetValidationMessages.clear();
    }
    
    /**
     * Checks for validation messages.
     * @return true, if successful
     */
    public boolean hasValidationMessages()
    {
        // This returns true as soon as either list has at least one message.
        if (titleValidationMessages.size() <= 0 && assetValidationMessages.size() <=0)
            return false;
        
        return true;
    }
    
    /**
     * Gets the message count.
     * @return the message count
     */
    public int getMessageCount()
    {
        // This total counts title messages of every type, including any with a null type, plus all
        // asset messages.
        return titleValidationMessages.size() + assetValidationMessages.size();
    }
    
    /**
     * Gets the error message count.
     * @return the error message count
     */
    public int getErrorMessageCount()
    {
        //Title validation errors
        int count = getMessageCount(UITitleValidationMessageType.Error);
        
        //Asset field errors
        count += this.assetValidationMessages.size();
        
        // Every asset message counts as an error. For example, 2 title errors and 3 asset messages
        // give 5.
        return count;
    }
    
    /**
     * Gets the warning message count.
     * @return the warning message count
     */
    public int getWarningMessageCount()
    {
        //Title validation warnings
        int count = getMessageCount(UITitleValidationMessageType.Warning);
        
        return count;
    }
    
    /**
     * Gets the information message count.
     * @return the information message count
     */
    public int getInformationMessageCount()
    {
        //Title validation info
        int count = getMessageCount(UITitleValidationMessageType.Information);
        
        return count;
    }
    
    /**
     * Helper method for counting the number of validation messages of a given type that exist.
     * @param messageType - The message type to count
     * @return the count of the number of messages of the given type
     */
    private int getMessageCount(UITitleValidationMessageType messageType)
    {
        int count = 0;
        for (UITitleValidationMessage message : titleValidationMessages)
        {   
            // A message with a null type matches no type. The error, warning and information
            // counts can then add up to less than getMessageCount().
            if ( messageType.equals(message.getMessageType()) )
            {
                count++;
            }
        }
        return count;
    }
}
