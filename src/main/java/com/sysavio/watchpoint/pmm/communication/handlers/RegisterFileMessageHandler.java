/*
 * Handles a workflow message that registers a derived media file under an asset of a title. It
 * reads the title for update through ITitleService and finds the asset whose id equals the
 * message's assetId, either the title's group asset or one of its descendants. It then clears a
 * matching lookup key on that asset's existing files and builds a DERIVED File whose fields come
 * from the message. The new file is attached to the asset, or to the asset's file whose URL equals
 * originalFilePath, and the title is saved. Each lookup failure throws MessageHandlerException
 * with code ERR-003 before the save, and the only returned reply is an ack with result SUCCESS.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Holds no instance state, so every call works only from the message it is given.
 */
public class RegisterFileMessageHandler implements MessageHandler{

    /**
     * These XPath-style strings serve as field names both when searching and when writing custom
     * fields, so the key written on the new file is the same name searched for on existing files.
     */
    private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String FILE_SIZE = "fileSize";
    private static final String MIME_TYPE = "mimeType";
    private static final String FILE_NAME = "fileName";
    private static final String DURATION = "duration";
    private static final String ASPECTRATIO = "aspectratio";
    private static final String BITRATE = "bitrate";
    private static final String RESOLUTION = "resolution";
    
    /**
     * Keys read from the incoming message, distinct from the field names the values are stored
     * under.
     */
    private static final String MATERIAL_ID = "materialId";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String ENCODE_FORMAT = "encodeFormat";
    private static final String ORIGINAL_FILE_PATH = "originalFilePath";
    private static final String TITLE_ID = "titleId";
    private static final String FILE_URI = "fileURI";
    private static final String ASSET_ID = "assetId";
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String LOOKUP_KEY = "lookupKey";

	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage workflowMessage) throws Exception {
        // Only titleId, fileURI and assetId are required; the other values may come back null, and
        // addField then leaves those fields out of the new file.
        Util.validateRequired(workflowMessage, TITLE_ID, FILE_URI, ASSET_ID);
        Long titleId = Util.getLongValue(workflowMessage, TITLE_ID);
        String fileURI = Util.getStringValueTrimmed(workflowMessage, FILE_URI);
        Long assetId = Util.getLongValue(workflowMessage, ASSET_ID);
        String originalFilePath = Util.getStringValueTrimmed(workflowMessage, ORIGINAL_FILE_PATH);
        String encodeFormat = Util.getStringValueTrimmed(workflowMessage, ENCODE_FORMAT);
        String encodeProfile = Util.getStringValueTrimmed(workflowMessage, ENCODE_PROFILE);
        String materialId = Util.getStringValueTrimmed(workflowMessage, MATERIAL_ID);
        String lookupKey = Util.getStringValueTrimmed(workflowMessage, LOOKUP_KEY);
        String resolution = Util.getStringValueTrimmed(workflowMessage, RESOLUTION);
        String bitrate = Util.getStringValueTrimmed(workflowMessage, BITRATE);
        String aspectratio = Util.getStringValueTrimmed(workflowMessage, ASPECTRATIO);
        String duration = Util.getStringValueTrimmed(workflowMessage, DURATION);
        String fileName = Util.getStringValueTrimmed(workflowMessage, FILE_NAME);
        String mimeType = Util.getStringValueTrimmed(workflowMessage, MIME_TYPE);
        String fileSize = Util.getStringValueTrimmed(workflowMessage, FILE_SIZE);
        String width = Util.getStringValueTrimmed(workflowMessage, WIDTH);
        String height = Util.getStringValueTrimmed(workflowMessage, HEIGHT);
        
        // These source identifiers are not used here except as arguments to titleService.update.
        String sourceComponentName = Util.getStringValueTrimmed(workflowMessage, "sourceComponentName");
        String sourceEntityName = Util.getStringValueTrimmed(workflowMessage, "sourceEntityName");
        String sourceId = Util.getStringValueTrimmed(workflowMessage, "sourceId");

        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        
        ITitleService titleService = serviceRegistry.lookup(ITitleService.class);

        Title title = null;
        // Any persistence error is rethrown as ERR-003 with the original exception kept as the
        // cause.
        try{
            title = titleService.getTitleForUpdate(titleId);
        }catch(Exception e){
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage(); 
        	throw new MessageHandlerException("ERR-003", msg, e);
        }
        if(title == null){
        	String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);        	
        }
        Asset groupAsset = title.getAsset();
        if(groupAsset == null){
        	String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        
        // get the asset for the given asset id
        Asset targetAsset = null;
        // If assetId names the group asset itself, that asset is the target; otherwise its
        // descendants are scanned and the first one with a matching id wins.
        if(groupAsset.getId() != assetId.longValue()){
            List<Asset> assets = groupAsset.getAllDescendantItems(false);
            for(Asset asset:assets){
            	if(asset.getId() == assetId.longValue()){
            		targetAsset = asset;
            		break;
            	}
            }
        }else{
        	targetAsset = groupAsset;
        }
        if(targetAsset == null){
            String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        
        // clear the same lookup key on the asset's existing files if one was provided
        if(lookupKey != null && !lookupKey.equals("")){
            List<Asset> assets = targetAsset.getAllDescendantItems(true);
            for(Asset asset: assets){
            	if(!(asset instanceof File)){
            		continue;
            	}
            	Field lookupKeyField = asset.getFirstField(LOOKUP_KEY_XPATH);
            	if(lookupKeyField != null && lookupKeyField.getTypedValue().equals(lookupKey)){
            		lookupKeyField.setValue("");
            	}
            }
        }
        //now, create a file for the derived material Id
        File derivedFile = new File();
        derivedFile.setFileType(FileType.DERIVED);
        addField(derivedFile, FieldName.FILE_URL.toString(), fileURI);
        addField(derivedFile, ENCODE_FORMAT_XPATH, encodeFormat);
        addField(derivedFile, ENCODE_PROFILE_XPATH, encodeProfile);
        addField(derivedFile, MATERIAL_ID_XPATH, materialId);
        addField(derivedFile, LOOKUP_KEY_XPATH, lookupKey);
        addField(derivedFile, FieldName.RESOLUTION.toString(), resolution);
        addField(derivedFile, FieldName.BITRATE.toString(), bitrate);
        addField(derivedFile, FieldName.ASPECTRATIO.toString(), aspectratio);
        addField(derivedFile, FieldName.DURATION.toString(), duration);
        addField(derivedFile, FieldName.FILE_NAME.toString(), fileName);
        addField(derivedFile, FieldName.MIME_TYPE.toString(), mimeType);
        // With no size in the message, fileURI is read as a local path; java.io.File.length()
        // returns 0 for a path that does not exist, so "0" is stored, while a 2048-byte file gives
        // "2048".
        if(fileSize == null || fileSize.equals("")){
        	java.io.File file = new java.io.File(fileURI);
        	fileSize = file.length()+"";
        }
        addField(derivedFile, FieldName.FILE_SIZE.toString(), fileSize);
        addField(derivedFile, FieldName.WIDTH.toString(), width);
        addField(derivedFile, FieldName.HEIGHT.toString(), height);
        
        //if the original file path is provided, attach the derived file to that file, otherwise to the target asset
        if(originalFilePath != null){
            File targetFile = null;
            List<Asset> siblings = targetAsset.getAllDescendantItems(true);
            for(Asset asset: siblings){
            	if(!(asset instanceof File)){
            		continue;
            	}
                File file = File.class.cast(asset);
                if(file.getURL().equals(originalFilePath)){
                    targetFile = file;
                    break;
                }
            }
            if(targetFile == null){
                String msg = "Did not find a file object for a given assetId and originalFilePath.";
                throw new MessageHandlerException("ERR-003", msg);
            }
            // The derived file becomes a child of the original file rather than of the asset, so
            // it sits one level deeper in the title's tree.
            targetFile.addChild(derivedFile);
        }else{
        	targetAsset.addChild(derivedFile);
        }
        // save the title
        titleService.update(title, sourceComponentName, sourceEntityName, sourceId);
        // send back a response
        IMessageUID messageUID = workflowMessage.getMessageUID();
        IMessageKey messageKey = workflowMessage.getKey();
        // The reply reuses the request's UID and key so the sender can pair it with its request;
        // errors never reach this point because they leave by exception.
        WorkflowMessage returnMsg = new WorkflowMessage(messageUID, messageKey, (WorkflowMessage.MessageType.ack));
        returnMsg.putValue(RESULT, SUCCESS);
		return returnMsg;
	}
	
	/**
	 * Skips a null value or a blank name, but an empty-string value is still added, so a lookupKey
	 * of "" produces a LookupKey field whose value is empty.
	 */
	private void addField(File file, String name, String value){
		if(value == null || name == null || name.trim().isEmpty()){
			return;
		}
		Field field = new Field(name,value);
		file.addField(field);
	}
		
}
