package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Gets the value of the particular metadata field for the particular item type from the title object
 * Input fields of the WorkflowMessage :
 *       titleId   = unique identifier of the title object for which we want to retrieve information
 *       itemType  = type of the item (the group or one of its descendant items) whose field is read
 *       ttvXPath  = This is the TTV XPath of the element whose value we want to retrieve.
 *        
 *       
 *
 * Output fields of the WorkflowMessage :
 *
 *      fieldValue = contains the field value for a given ttvXPath. If there are multiple fields, only the first field value is returned.
 *      
 * 
 *
 */
public class GetMetadataFieldValueMessageHandler implements MessageHandler
 {
    //Input keys (fields)
    private static final String TITLE_ID = "titleId";
    private static final String ITEM_TYPE = "itemType";
    private static final String TTV_X_PATH = "ttvXPath";
    
    //Output keys (fields)
    private static final String FIELD_VALUE = "fieldValue";

    /**
     * Retrieve the value of a particular ttv XPath for the particular item type from the title object 
     * 
     * @param inMsg        - Input Workflow message with the input fields
     * @return outMsg        - Workflow message with the output fields
     */
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage inMsg) throws Exception
    {        
        // Make sure required values are in the message
        Util.validateRequired(inMsg, TITLE_ID, TTV_X_PATH, ITEM_TYPE);


        // Retrieve required inputs
        Long titleId = Util.getLongValue(inMsg, TITLE_ID);
        // Both inputs are trimmed before use. The item type must then match an asset type exactly,
        // including case.
        String ttvXPath =  Util.getStringValueTrimmed(inMsg, TTV_X_PATH);
        String itemType = Util.getStringValueTrimmed(inMsg, ITEM_TYPE);

        // Retrieve the Title entity from the Title persistence service
        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        ITitlePersistenceService titlePersistenceService = serviceRegistry.lookup(ITitlePersistenceService.class);
        
        Title title = null;
        try
        {
        	title = titlePersistenceService.get(titleId);
        } catch (Exception e)
        {
            String errorMessage = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", errorMessage, e);
        }
        if (title == null)
        {
            String errorMessage = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", errorMessage);
        }

        Asset groupAsset = title.getAsset();
        if(groupAsset == null) {
            String errorMessage = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", errorMessage);        	
        } 
        
        // Use the group asset if it has the given item type, otherwise
        // search its descendant items for the first one of that type
        Asset matchingAsset = null;
        List<Field> fields = null;
        // The group is checked first, so it wins over descendants of the same type.
        if(!groupAsset.getAssetType().equals(itemType)) {
        	// Only the first descendant of the requested type is used, even if several exist.
        	List<Asset> subItemAssets = groupAsset.getAllDescendantItems(true);
        	for(Asset asset : subItemAssets) {
        		if(asset.getAssetType().equals(itemType)) {
        			matchingAsset = asset;
        			break;
        		}
            }
        } else{
        	matchingAsset = groupAsset;
        } 
        
        // No asset of the type is an error, not an empty field value.
        if(matchingAsset == null) {
        	String errorMessage = "Did not get an item object of a given itemType.";
            throw new MessageHandlerException("ERR-003", errorMessage);
        }
        
        // The item type is passed with the XPath, so the path is resolved for that type.
        fields = matchingAsset.getAllFieldsForXpath(itemType, ttvXPath);
        
        
        // Construct the reply message 
        IMessageUID msgUID = inMsg.getMessageUID();
        IMessageKey msgKey = inMsg.getKey();
        WorkflowMessage outMsg = new WorkflowMessage(msgUID, msgKey, WorkflowMessage.MessageType.ack);
       
        // Populate the output field value
        String fieldValue = "";
        // A missing field and a field with an empty value both give "", so callers cannot tell
        // them apart.
        if(fields != null && fields.size() > 0) {
        	// Only the first field's value is returned, as a plain value rather than
        	// getTypedValue().
        	fieldValue = fields.get(0).getValue();	
        }
        outMsg.putValue(FIELD_VALUE,fieldValue);
        
       return outMsg;
     
    }
    
    
}
