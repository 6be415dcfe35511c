/*
 * Registers an image file that already sits in a folder as a derived File under one asset of a
 * title. registerFile loads the title for update and finds the target asset by id in the title's
 * group asset tree. It then blanks the same lookup key on existing files there and builds the
 * derived File with its fields through addField. It attaches that file to the target asset, or to
 * the file whose URL matches the original path, and saves the whole title with an action source
 * naming this component and the current user. Each failure is reported as a NeptuneException, and
 * service.update is called only once, at the end.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.service.SaveImageRequest;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

public class RegisterFileHandler {
	
	
	  private static final String COMPONENT_NAME = "Content Management";
	  /**
	   * The source entity name passed to TitleActionSource is null.
	   */
	  private static final String ENTITY_NAME  = null;
	  private static final Logger logger = Logger.getLogger(RegisterFileHandler.class);
	  /**
	   * Field paths for custom fields; the same strings are used both to read a field from
	   * existing files and as the path of new fields on the derived file.
	   */
	  private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	  private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";	
	  private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
	  private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";	
	
	  /**
	   * Expects the request to carry the folder, file name, title id and asset id; the lookup key
	   * and original file path are optional.
	   */
	  public void registerFile(SaveImageRequest saveImageRequest) throws NeptuneException
	  {
	
		logger.debug("In registerFile : " + saveImageRequest);
	    IAuthorizationService authorizationService =
	        NeptuneAuthorizationManager.getAuthorizationService();

	    
	    String fileFolderPath = saveImageRequest.getImageFolderPath();
	    String fileName = saveImageRequest.getImageFileName();
	    String lookupKey =  saveImageRequest.getLookupKey();
	    String originalFilePath =  saveImageRequest.getOriginalFilePath();
	    Long titleId =  saveImageRequest.getTitleId();
	    Long assetId =  saveImageRequest.getAssetId();

	    // Joined with a single slash and no normalisation, e.g. folder /media/img and name a.jpg
	    // give /media/img/a.jpg; a folder ending in a slash gives a double slash.
	    String fileURI = fileFolderPath + "/" + fileName;
	    
	    // These metadata values start null and are not filled from the request, so addField adds
	    // no field for them; fileSize is filled in further down.
	    String encodeFormat = null;
	    String encodeProfile = null;
	    String materialId = null;
	    String resolution = null;
	    String bitrate = null;
	    String aspectratio = null;
	    String duration = null;
	    String mimeType = null;
	    String fileSize = null;
	    String width = null;
	    String height = null;
	    String sourceComponentName = COMPONENT_NAME;
	    String sourceEntityName = ENTITY_NAME;
	    // The current user name becomes the source id recorded with the title update.
	    String sourceId = authorizationService.getUserName();
	    String checksum = null;

	    
	    ServiceRegistry registry = ServiceRegistry.getDefault();
	    ITitleManager service =
	        registry.lookup(ITitleManager.class);

	    Title title = null;
	    try {                    
	      // Any failure while loading is rethrown with only its message, and the cause is dropped.
	      title = service.getForUpdate(titleId);
	    }
	    catch (Exception e) {
	      String msg = "Failed to read the Title from the persistence service, error: " +
	                   e.getMessage();
	      throw new NeptuneException(msg);
	    }

	    if (title == null) {
	      String msg = "Did not get a Title from the persistence service.";
	      throw new NeptuneException(msg);
	    }
	    Asset groupAsset = title.getAsset();
	    if (groupAsset == null) {
		      String msg = "Did not get a group object for a given title.";
		      throw new NeptuneException(msg);
	    }
	    Asset targetAsset = null;
	    // When assetId names the group asset itself, that asset is the target; otherwise its
	    // descendants are searched and the first one with a matching id is used. If nothing
	    // matches, a NeptuneException follows.
	    if (groupAsset.getId() != assetId) {
		    for (Asset asset : groupAsset.getAllDescendantItems(false)) {
		          if (asset.getId() == assetId) {
		               targetAsset = asset;
		               break;
		          }
		     }
	    } else {
	    	targetAsset = groupAsset;
	    }
	    if (targetAsset == null) {
		      String msg = "Did not get an item object for a given assetId.";
		      throw new NeptuneException(msg);
	    }
	    // With a non-empty lookup key, any existing File below the target whose LookupKey field
	    // equals it has that value blanked, so after the save the new derived file carries this
	    // key instead.
	    if ((lookupKey != null) && (!lookupKey.equals(""))) {
	         for (Asset asset : targetAsset.getAllDescendantItems(true)) {
	        	    if (!(asset instanceof File))
		        		continue;
		            Field lookupKeyField = asset.getFirstField(LOOKUP_KEY_XPATH);
		            if (lookupKeyField != null && lookupKeyField.getTypedValue().equals(lookupKey)) {
		                    lookupKeyField.setValue("");
		            }
	         } 
	    }
	    // The new file is typed DERIVED and gets one field for each non-null value below.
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
		// fileSize is still null here, so the size is read from the file at fileURI on this
		// server's disk; java.io.File.length returns 0 when no file exists there.
		if ((fileSize == null) || (fileSize.equals(""))) {
			 fileSize = ((new java.io.File(fileURI)).length() + "");
		}		
		addField(derivedFile, FieldName.FILE_SIZE.toString(), fileSize);
		addField(derivedFile, FieldName.WIDTH.toString(), width);
		addField(derivedFile, FieldName.HEIGHT.toString(), height);
		addField(derivedFile, FieldName.FILE_CHECKSUM.toString(), checksum);
	
		//without an original file path the derived file is added to the target asset.
		//otherwise it is added as a child of the file with that path.
		if (originalFilePath != null) {
			// Only File descendants are compared, using an exact string match of the file URL
			// against originalFilePath.
			File targetFile = null;
			for (Asset asset : targetAsset.getAllDescendantItems(true)) {
				if (!(asset instanceof File))
					continue;
				File file = File.class.cast(asset);
				if (file.getURL().equals(originalFilePath)) {
					targetFile =  file;
					break;
				}
			} 
			if (targetFile == null) {
			      String msg = "Did not find a file object for assetId=" + assetId + " and originalFilePath=" + originalFilePath;
			      throw new NeptuneException(msg);
			}
			targetFile.addChild(derivedFile);
		} else {
			targetAsset.addChild(derivedFile);
		}
	    try
	    {
	      
	      // The title is saved once, after the derived file is attached; the source records the
	      // component name, the null entity name and the user.
	      ITitleActionSource source = new TitleActionSource(sourceComponentName,
	    		                                            sourceEntityName,
	    		                                            sourceId);
	      service.update(title,false, source);      

	    }
	    catch (Exception e)
	    {
	      logger.error("Exception occurred : " + e, e);
	      String msg = "Exception updating title : " + e;
	      throw new NeptuneException(msg);
	    }    
	    

	  }
	  
	  /**
	   * Adds a field only when value is non-null and path is not blank; an empty-string value is
	   * still added.
	   */
	  private void addField(File derivedFile, String path, String value)
	  {
		  if (value != null && (path != null) && !path.trim().isEmpty()) {
			  derivedFile.addField(new Field(path,value));
		  }
	  }	  
	  

}
