package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 *
 * Set properties of an existing File asset of a title
 * <pre>
 * ----------------------------------------------------
 * Class that sets file properties.  The File asset must already exist under the title's group asset.
 * -----------------------------------------------------
 * Request parameters
 * 	- titleId: Long(required): Id of the title the File asset belongs to.
 *  - fileURI: String(required): Path of the file
 * 	- fileAssetId: Long(required): Asset id.
 * 	- encodeFormat: String(optional)
 * 	- encodeProfile: String(optional)
 * 	- materialId: String(optional)
 * 	- resolution: String(optional)
 * 	- bitrate: String(optional)
 * 	- aspectratio: String(optional)
 * 	- duration: String(optional)
 * 	- fileName: String(optional)
 * 	- mimeType: String(optional)
 * 	- fileSize: String(optional):  If not passed in, the size of the file at fileURI is used.  If a value IS passed, just use the passed-in value.
 * 	- width: String(optional)
 * 	- height: String(optional)
 * 	- lookupKey: String(optional): When present, set the lookup key of this file asset to the given value and clear that value on the
 * 								   other file assets under the same parent that hold it.
 *
 * 	- sourceComponentName - String(optional): Source of metadata
 *  - sourceEntityName - String(optional): Additional source of metadata
 *  - sourceId - String(optional): Additional source of metadata
 *
 * Response
 *	- result: SUCCESS
 * </pre>
 */
public class SetFilePropertiesMessageHandler implements MessageHandler
{

	// XPATHs:
	private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
	private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
	private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";
	private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";

	// Field names in the message:
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String FILE_SIZE = "fileSize";
	private static final String MIME_TYPE = "mimeType";
	private static final String FILE_NAME = "fileName";
	private static final String DURATION = "duration";
	private static final String ASPECTRATIO = "aspectratio";
	private static final String BITRATE = "bitrate";
	private static final String RESOLUTION = "resolution";
	private static final String MATERIAL_ID = "materialId";
	private static final String ENCODE_PROFILE = "encodeProfile";
	private static final String ENCODE_FORMAT = "encodeFormat";
	private static final String TITLE_ID = "titleId";
	private static final String FILE_URI = "fileURI";
	private static final String FILE_ASSET_ID = "fileAssetId";
	private static final String RESULT = "result";

	// Return values
	private static final String SUCCESS = "SUCCESS";

    /**
	 * Processes given message
	 *
	 * @param   message         Message to be processed
	 * @return  message         Acknowledgment message
	 * @throws  Exception       Throws exception upon error
	 */
	@Override
    @Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception
	{
		// titleId, fileURI and fileAssetId must all be present. Every other value is optional, and
		// one that comes back null leaves its field unchanged.
		Util.validateRequired(message,TITLE_ID,FILE_URI,FILE_ASSET_ID);

		// Parse incoming message
		Long titleId = Util.getLongValue(message,TITLE_ID);
		String fileURI = Util.getStringValueTrimmed(message,FILE_URI);
		Long fileAssetId = Util.getLongValue(message,FILE_ASSET_ID);

		// Values below can be optional:
		String encodeFormat = Util.getStringValueTrimmed(message,ENCODE_FORMAT);
		String encodeProfile = Util.getStringValueTrimmed(message,ENCODE_PROFILE);
		String materialId = Util.getStringValueTrimmed(message,MATERIAL_ID);
		String resolution = Util.getStringValueTrimmed(message,RESOLUTION);
		String bitrate = Util.getStringValueTrimmed(message,BITRATE);
		String aspectratio = Util.getStringValueTrimmed(message,ASPECTRATIO);
		String duration = Util.getStringValueTrimmed(message,DURATION);
		String fileName = Util.getStringValueTrimmed(message,FILE_NAME);
		String mimeType = Util.getStringValueTrimmed(message,MIME_TYPE);
		String fileSize = Util.getStringValueTrimmed(message,FILE_SIZE);
		String width = Util.getStringValueTrimmed(message,WIDTH);
		String height = Util.getStringValueTrimmed(message,HEIGHT);
		String lookupKey = Util.getStringValueTrimmed(message,LOOKUP_KEY);
		String sourceComponentName = Util.getStringValueTrimmed (message, "sourceComponentName");
 		String sourceEntityName = Util.getStringValueTrimmed (message, "sourceEntityName");
 		String sourceId = Util.getStringValueTrimmed (message, "sourceId");

		// Service registry used below to lookup the Title service:
		ServiceRegistry defaultServiceRegistry = ServiceRegistry.getDefault();

		// Lookup Title service for updating data in the database
		ITitleService titleService = defaultServiceRegistry.lookup(ITitleService.class);

		// Read the Title from the database using given titleId
		Title title = null;
		try {
			// Any failure while reading the title is rethrown as ERR-003. That is the same code
			// used for a missing title, group asset or file asset.
			title = titleService.getTitleForUpdate(titleId);
		}
		catch (Exception exception)
		{
			String errMsg = "Failed to read the Title from the persistence service, error: " + exception.getMessage();
			throw new MessageHandlerException("ERR-003",errMsg,exception);
		}

		if (title == null) {
			String errMsg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003",errMsg);
		}

		// Got group asset:
		Asset groupAsset = title.getAsset();
		if (groupAsset == null)
		{
			String errMsg = "Did not get a group object for a given title.";
			throw new MessageHandlerException("ERR-003",errMsg);
		}

		// Now validate that the asset Id can be found:
		Asset theFileAsset = null;

		// Only a File descendant with the requested id is accepted. Other asset types with the
		// same id are skipped, and the first match wins.
		for (Asset aDescendent : groupAsset.getAllDescendantItems(true))
		{
			if (aDescendent instanceof File && aDescendent.getId() == fileAssetId.longValue())
			{
				theFileAsset = aDescendent;
				break;
			}
		}

		// The handler fails here before any field is touched, so an unknown fileAssetId changes
		// nothing on the title.
		if (theFileAsset == null)
		{
			String errMsg = "Did not get an item object for a given fileAssetId.";
			throw new MessageHandlerException("ERR-003",errMsg);
		}

		// Check if we need to check for a different value (lookupKey)
		if (lookupKey != null && !lookupKey.equals(""))
		{
			// I have a lookupKey value, clear it on the files under the same parent that already hold it
			for (Asset aUnit : groupAsset.getAssetsParent(theFileAsset).getAllDescendantItems(true))
			{
				// The scan covers every File under the target's parent, including the target
				// itself. That is why the clearing has to run before the lookup key is written
				// below; otherwise the new value would be wiped.
				if (aUnit instanceof File)
				{
					Field lookupKeyXPathField = aUnit.getFirstField(LOOKUP_KEY_XPATH);
					// Clear the field if it holds the same lookup key:
					if (lookupKeyXPathField != null &&
							 (lookupKeyXPathField.getTypedValue().equals(lookupKey))     )
					{
						// The key is cleared to an empty string rather than removed, so the field
						// stays on the other files.
						lookupKeyXPathField.setValue("");
					}
				}
			}
		} // If checking for lookupKey value

		// Now start setting fields: updateField will check if I have a value, then:
		// 1. If this field does not exist, add and set the value.
		// 2. Set the value of this field.
		updateField(theFileAsset,FieldName.FILE_URL.toString(),fileURI);
		// Custom fields are addressed by XPath. updateField adds the field when the file has none
		// at that path yet.
		updateField(theFileAsset,ENCODE_FORMAT_XPATH,encodeFormat);
		updateField(theFileAsset,ENCODE_PROFILE_XPATH,encodeProfile);
		updateField(theFileAsset,MATERIAL_ID_XPATH,materialId);
		// This runs after the clearing loop above. An empty lookupKey skips that loop, but because
		// it is not null it still overwrites this file's key with an empty value.
		updateField(theFileAsset,LOOKUP_KEY_XPATH,lookupKey);
		updateField(theFileAsset,FieldName.RESOLUTION.toString(),resolution);
		updateField(theFileAsset,FieldName.BITRATE.toString(),bitrate);
		updateField(theFileAsset,FieldName.ASPECTRATIO.toString(),aspectratio);
		updateField(theFileAsset,FieldName.DURATION.toString(),duration);
		updateField(theFileAsset,FieldName.FILE_NAME.toString(),fileName);
		updateField(theFileAsset,FieldName.MIME_TYPE.toString(),mimeType);

		// Get fileSize if we don't have it in the message
		if (fileSize == null || fileSize.equals(""))
		{
			// java.io.File treats fileURI as a local path. Its length() returns 0 for a missing or
			// unreadable file, so such a file is recorded with size "0". A 1048576-byte file gives
			// "1048576".
			java.io.File localFile = new java.io.File(fileURI);
			fileSize = localFile.length() + "";
		}
		// fileSize is never null here, so the size field is always written.
		updateField(theFileAsset,FieldName.FILE_SIZE.toString(),fileSize);
		updateField(theFileAsset,FieldName.WIDTH.toString(),width);
		updateField(theFileAsset,FieldName.HEIGHT.toString(),height);

		// Only a TitleValidationException is caught. Any other failure propagates out of the
		// transactional method.
		try {
	 		   titleService.update(title, sourceComponentName, sourceEntityName , sourceId ); //try to update
	 		   //in event of success, nothing else happens
	 		}
	 		catch (TitleValidationException e)
	 		{
	 			//update failed validation - save the title as a draft and report the failure
	 			titleService.validate(title,true);
	 			// On validation failure the title is kept as a draft, and a VALIDATION_FAILURE
	 			// status goes out with success set to false.
	 			titleService.saveAsDraft(title);

	 			ITitleStatusService ss = new TitleStatusService();
 		   		ss.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE,
 					e.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
	 		}

		// Create response:
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		// The result is SUCCESS even when the update failed validation and the title was saved as
		// a draft. That failure is reported only through the status message.
		response.putValue(RESULT,SUCCESS);

		return response;
	}

	/*
	 * Update the given field name with value if value is not null.
	 */
	private void updateField(Asset item, String ttvXPath, String value)
	{
		// Only update field if value is not null
		if (value != null)
		{
			// Check if field exists
			Field theField = item.getFirstField(ttvXPath);
			// Only the first field matching the path is updated. An empty string is written as is;
			// only null skips the update.
			if( theField != null)
			{
				theField.setValue(value);
			}
			else
			{
				Field newField = new Field(ttvXPath,value);
				item.addField(newField);
			}
		}
	}

}
