package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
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
 * Gets the particular file information of a particular asset for the given title
 * Input fields of the WorkflowMessage :
 *       titleId      = unique identifier of the title object for which we want to retrieve information            
 *       assetId      = unique identifier of the asset for which we want to retrieve file information
 *       lookupKey    = unique lookupKey of the file object
 *       
 *
 * Output fields of the WorkflowMessage :
 *
 *      result       = SUCCESS or FAILED to indicate whether a file with the given lookupKey was found
 *      fileUri      = the URL of the file object
 *      fileName     = the name of the file object
 *      fileSize     = the size of the file object
 *      mimeType     = the mimeType of the file object
 *      resolution   = resolution of the file
 *      bitrate      = bitrate of the file
 *      duration     = duration of the file
 *      width        = width of the file (for video)
 *      height       = height of the file (for video)
 *      aspectratio  = aspect ratio of the file (for video)
 *      materialId     = Materiel Id associated with the file object
 *      encodeProfile  = Encode Profile associated with the file object
 *      encodeFormat   = Encode Format associated with the file object
 *
 * 
 *
 */
public class GetFileInfoMessageHandler implements MessageHandler
 {
    //Input keys (fields)
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String LOOKUP_KEY = "lookupKey";

    //Output keys (fields)
    private static final String FILE_URI = "fileUri";
    private static final String FILE_NAME = "fileName";
    private static final String FILE_SIZE = "fileSize";
    private static final String MIME_TYPE = "mimeType";
    private static final String RESOLUTION = "resolution";
    private static final String DURATION = "duration";
    private static final String BITRATE = "bitrate";
    private static final String ASPECTRATIO = "aspectratio";    
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ENCODE_FORMAT = "encodeFormat";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String MATERIAL_ID = "materialId";
    private static final String RESULT = "result";
    private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";
    
	/**
	 * Returns the typed value of the first field at xPath, or null when the file has no such
	 * field. Callers cast the result to String, so a non-String typed value fails there.
	 */
	private Object getFieldValue(File file, String xPath)	{
		Field field =  file.getFirstField(xPath);
		if(field != null) {
			return field.getTypedValue();
		}		
		
		return null;
	}
    
    /**
     * Retrieve the particular file information of a particular asset for the given title
     * 
     * @param inMsg        - Input Workflow message with the input fields
     * @return outMsg        - Workflow message with the output fields
     */
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage inMsg) throws Exception
    {        
        // Make sure required values are in the message
        Util.validateRequired(inMsg, TITLE_ID, ASSET_ID, LOOKUP_KEY);


        // Retrieve required inputs
        Long titleId = Util.getLongValue(inMsg, TITLE_ID);

        // Retrieve the Title entity from the Title persistence service
        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        ITitlePersistenceService titlePersistenceService = serviceRegistry.lookup(ITitlePersistenceService.class);
        
        Title title = null;
        try
        {
        	// Any failure in the lookup is rethrown as ERR-003 with the cause kept. Every error in
        	// this handler uses that same code, so callers can tell them apart only by message
        	// text.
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

        // assetId is read only after the title has loaded, so a bad title id is reported before
        // any asset problem.
        Long assetId = Util.getLongValue(inMsg, ASSET_ID);
        Asset groupAsset = title.getAsset();
        if(groupAsset == null) {
            String errorMessage = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", errorMessage);        	
        } 
        
        // Check if the group Asset oject Id is the same as asset Id
        // The given assetId could be for group asset object or item asset object 
        Asset matchingAsset = null;
        // assetId is unboxed, so the ids are compared by numeric value, not by reference. If
        // assetId matches the group itself, it is used without searching descendants.
        if(groupAsset.getId() != assetId.longValue()) {
        	List<Asset> subItemAssets = groupAsset.getAllDescendantItems(false);
        	for(Asset asset : subItemAssets) {
        		// The first descendant with the id wins; the rest of the list is not checked.
        		if(asset.getId() == assetId.longValue()) {
        			matchingAsset = asset;
        			break;
        		}
            }
        } else{
        	matchingAsset = groupAsset;
        } 
        
        // An unknown asset id throws, but an unknown lookup key only yields result FAILED.
        if(matchingAsset == null) {
        	String errorMessage = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", errorMessage);
        }
             
        // Only the requested key is trimmed. The stored value is compared as is, case-sensitively,
        // and only equals a String.
        String lookupKey = Util.getStringValueTrimmed(inMsg, LOOKUP_KEY);
        
        // Get all the files for the asset and then compare the lookupKey match with each file
        File fileObjectWithMatchingLookupKey = null;
        // A null child list is treated like an empty one, giving result FAILED.
        List<File> fileObjectsUnderAsset = matchingAsset.getChildrenOfType(File.class);
        if(fileObjectsUnderAsset != null) {
        	for(File file : fileObjectsUnderAsset) {
        		// Files with no LookupKey field are skipped. The first file whose key matches is
        		// used.
        		if(file.getFirstField(LOOKUP_KEY_XPATH) != null && file.getFirstField(LOOKUP_KEY_XPATH).getTypedValue().equals(lookupKey)){
        			fileObjectWithMatchingLookupKey = file;
        			break;
        		}
        	}
        }
        
        // Construct the reply message 
        IMessageUID msgUID = inMsg.getMessageUID();
        IMessageKey msgKey = inMsg.getKey();
        // The reply reuses the request's UID and key so it can be matched to the request. It is an
        // ack even when the result is FAILED.
        WorkflowMessage outMsg = new WorkflowMessage(msgUID, msgKey, WorkflowMessage.MessageType.ack);
        
        // Populate the output message
        String resultValue = "";
        // File fields are written only on SUCCESS. A FAILED reply carries nothing but the result.
        if(fileObjectWithMatchingLookupKey != null) {
           	resultValue = "SUCCESS";
           	String fileUri = (fileObjectWithMatchingLookupKey.getURL() != null ? fileObjectWithMatchingLookupKey.getURL() : "");
           	String fileName = (fileObjectWithMatchingLookupKey.getName() != null ? fileObjectWithMatchingLookupKey.getName() : "");
           	// Unlike the neighbouring fields, the size gets no empty-string default and is passed
           	// on as returned.
           	String fileSize = fileObjectWithMatchingLookupKey.getSize();
           	String mimeType = (fileObjectWithMatchingLookupKey.getMIMEType() != null ? fileObjectWithMatchingLookupKey.getMIMEType() : "");
           	String resolution = (fileObjectWithMatchingLookupKey.getResolution() != null ? fileObjectWithMatchingLookupKey.getResolution() : "");
           	String duration = (fileObjectWithMatchingLookupKey.getDuration() != null ? fileObjectWithMatchingLookupKey.getDuration() : "");
           	String bitrate = (fileObjectWithMatchingLookupKey.getBitrate() != null ? fileObjectWithMatchingLookupKey.getBitrate() : "");
           	String aspectRatio =  (fileObjectWithMatchingLookupKey.getAspectratio() != null ? fileObjectWithMatchingLookupKey.getAspectratio(): "");
           	// Concatenation turns whatever getWidth and getHeight return into text; no
           	// empty-string default applies.
           	String width = fileObjectWithMatchingLookupKey.getWidth()+"";
           	String height = fileObjectWithMatchingLookupKey.getHeight()+"";
           	// These three have no default, so a file lacking the custom field puts a null value
           	// into the reply.
           	String encodeFormat = (String) getFieldValue(fileObjectWithMatchingLookupKey,ENCODE_FORMAT_XPATH);
           	String encodeProfile =  (String) getFieldValue(fileObjectWithMatchingLookupKey,ENCODE_PROFILE_XPATH);
           	String materialId = (String) getFieldValue(fileObjectWithMatchingLookupKey,MATERIAL_ID_XPATH);
      	             	
        	// Populate the output message fields
           	outMsg.putValue(FILE_URI,fileUri);
           	outMsg.putValue(FILE_NAME,fileName);
           	outMsg.putValue(FILE_SIZE,fileSize);
        	outMsg.putValue(MIME_TYPE,mimeType);
        	outMsg.putValue(RESOLUTION,resolution);
        	outMsg.putValue(DURATION,duration);
        	outMsg.putValue(BITRATE,bitrate);
        	outMsg.putValue(ASPECTRATIO,aspectRatio);
        	outMsg.putValue(WIDTH,width);
        	outMsg.putValue(HEIGHT,height);
        	outMsg.putValue(ENCODE_FORMAT,encodeFormat);
        	outMsg.putValue(ENCODE_PROFILE, encodeProfile);
        	outMsg.putValue(MATERIAL_ID, materialId);
          	
        	} else {
           	resultValue = "FAILED";
           }
       // The result is written on both paths, so it is always present in the reply.
       outMsg.putValue(RESULT,resultValue);
        
       return outMsg;
     
    }
    
    
}
