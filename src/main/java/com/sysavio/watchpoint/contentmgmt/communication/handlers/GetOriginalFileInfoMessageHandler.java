/*
 * Answers a workflow request for details of a title's original media file. handleMessage requires
 * titleId and assetId and loads the title through the persistence service. It then finds the asset
 * with that id among the title's group asset and its descendants, and takes the first child File
 * flagged as original. Each lookup that fails or comes back empty becomes a
 * MessageHandlerException with code ERR-003. The reply is an ack that carries the request's UID
 * and key, plus file attributes and four custom field values as entries.
 */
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
 * This class returns information about the given original file.
 *
 */
public class GetOriginalFileInfoMessageHandler implements MessageHandler
{
	
	/**
	 * TITLE_ID and ASSET_ID name the two request entries that handleMessage checks first; the
	 * remaining keys name entries written into the reply.
	 */
	private static final String MATERIAL_ID = "materialId";
	private static final String ENCODE_PROFILE = "encodeProfile";
	private static final String ENCODE_FORMAT = "encodeFormat";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String ASPECTRATIO = "aspectratio";
	private static final String BITRATE = "bitrate";
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String DURATION = "duration";
	private static final String RESOLUTION = "resolution";
	private static final String MIME_TYPE = "mimeType";
	private static final String FILE_SIZE = "fileSize";
	private static final String FILE_NAME = "fileName";
	private static final String FILE_URI = "fileUri";
	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";
	
	/**
	 * XPath expressions passed to File.getFirstField, each selecting the value attribute of the
	 * CustomField with the given name; they supply the four custom entries of the reply.
	 */
	private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
	private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
	private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
	private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";
		
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.communication.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage inMessage) throws Exception
	{
		// Both ids are checked before the title lookup starts.
		Util.validateRequired( inMessage, TITLE_ID, ASSET_ID );
		Long titleId = Util.getLongValue( inMessage, TITLE_ID );     
        // get the title.
        ServiceRegistry sreg = ServiceRegistry.getDefault(); 
        ITitlePersistenceService titleService = sreg.lookup( ITitlePersistenceService.class);
        Title title = null;
        try
        {
        	// Any exception from the persistence service is wrapped with ERR-003 and keeps its
        	// cause, so a failed read and the later empty results share one error code.
        	title = titleService.get(titleId);
        }
        catch(Exception exp)
        {
        	String error = "Failed to read the Title from the persistence service, error: " + exp.getMessage();
        	throw new MessageHandlerException( "ERR-003", error, exp );
        }
        
        // A title that is not found is reported separately from a failed read, but with the same
        // ERR-003 code.
        if(null==title)
        {
        	String error = "Did not get a Title from the persistence service.";
        	throw new MessageHandlerException( "ERR-003", error );
        }
        
        Long assetId = Util.getLongValue( inMessage, ASSET_ID );     
        // The title's asset is the root that is searched; the requested asset may be this root or
        // any item below it.
        Asset group = title.getAsset();
        if(null==group)
        {
        	String error = "Did not get a group object for a given title.";
        	throw new MessageHandlerException( "ERR-003", error );
        }
        
        Asset item = null;
        // When the id names the root asset, the root is used and its descendants are not walked.
        if(group.getId()==assetId)
        {
        	item = group;
        }
        else
        {
	        // Descendants are walked in the order returned, and the first item whose id equals
	        // assetId is taken. Example: for assetId 42 and descendants 7, 42, 42, the loop stops
	        // at the first 42.
	        for(Asset sub : group.getAllDescendantItems(false))
	        {
	        	// Storing the id in a primitive long makes the comparison with the boxed assetId a
	        	// numeric one.
	        	long subId = sub.getId();
	        	if(subId==assetId)
	        	{
	        		item = sub;
	        		break;
	        	}
	        }
        }
        if(null==item)
        {
        	String error = "Did not get an item object for a given assetId.";
        	throw new MessageHandlerException( "ERR-003", error );
        }
        
        // The first File child with isOriginal() true is taken. A null child list is handled like
        // an empty one, and both end in ERR-003 below.
        File original = null;
        
        //get original file
        List<File> files = item.getChildrenOfType(File.class);
        if(null != files)
        {
        	for(File file : files)
        	{
        		if(file.isOriginal())
        		{
        			original = file;
        			break;
        		}

        	}
        }
        if(null==original)
        {
        	String error = "Could not find an original file associated with the given assetId.";
        	throw new MessageHandlerException( "ERR-003", error );
        }
   
        IMessageUID msguid = inMessage.getMessageUID();
        IMessageKey iMsgKey = inMessage.getKey();
        // The ack carries the request's UID and key, which ties the reply to its request.
        WorkflowMessage outMessage = new WorkflowMessage( msguid, iMsgKey , WorkflowMessage.MessageType.ack );
        // Nullable string attributes are replaced with an empty string before they are put; the
        // size is passed exactly as the file returns it.
        String fileUri = original.getURL() != null ? original.getURL() : "";
		outMessage.putValue( FILE_URI, fileUri );
		String fileName = original.getName() != null ? original.getName() : "";
		outMessage.putValue( FILE_NAME, fileName );
		String fileSize = original.getSize();
		outMessage.putValue( FILE_SIZE, fileSize );
		String mimeType = original.getMIMEType() != null ? original.getMIMEType() : "";
		outMessage.putValue( MIME_TYPE, mimeType );
		String resolution = original.getResolution() != null ? original.getResolution() : "";
		outMessage.putValue( RESOLUTION, resolution );
		String duration = original.getDuration() != null ? original.getDuration() : "";
		outMessage.putValue( DURATION, duration );
		String bitrate = original.getBitrate() != null ? original.getBitrate() : "";
		outMessage.putValue( BITRATE, bitrate );
		String aspectratio = original.getAspectratio() != null ? original.getAspectratio() : "";
		outMessage.putValue( ASPECTRATIO, aspectratio );
		// Width and height become text through string concatenation, so a width of 1920 is put as
		// "1920".
		String width  = original.getWidth() + "";
		outMessage.putValue( WIDTH, width );
		String height = original.getHeight() + "";		
		outMessage.putValue( HEIGHT, height );
		// The four custom values come from getFieldValue and are cast to String; when the file has
		// no matching field, the entry is put as null, not as an empty string.
		String encodeFormat = (String) getFieldValue(original, ENCODE_FORMAT_XPATH);
		outMessage.putValue( ENCODE_FORMAT, encodeFormat);
		String encodeProfile = (String) getFieldValue(original, ENCODE_PROFILE_XPATH);
		outMessage.putValue( ENCODE_PROFILE, encodeProfile );
		String materialId = (String) getFieldValue(original, MATERIAL_ID_XPATH);
		outMessage.putValue( MATERIAL_ID, materialId );
		String lookupKey= (String) getFieldValue(original, LOOKUP_KEY_XPATH);
		outMessage.putValue( LOOKUP_KEY, lookupKey);

        return outMessage;
        

	}

	/**
	 * Returns the typed value of the first field that matches xPath, or null when the file has no
	 * such field; callers cast the result.
	 */
	private Object getFieldValue(File original, String xPath) 
	{
		Field field = original.getFirstField( xPath );
		return field != null ? field.getTypedValue() : null;
	}

}
