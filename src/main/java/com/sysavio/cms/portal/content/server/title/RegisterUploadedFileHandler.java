/*
 * Registers a newly uploaded file under one asset of a title. The title is loaded for update
 * through the title manager found in the default service registry. The target asset is then
 * located as either the title's group asset or one of its descendants. Existing files below the
 * target that are marked ORIGINAL are demoted to HISTORICAL, and their matching lookup key is
 * blanked. A new ORIGINAL file carrying the URI and lookup key is attached, and the title is saved
 * with an action source naming this component and the current user.
 */
package com.sysavio.cms.portal.content.server.title;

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

public class RegisterUploadedFileHandler {
	
	
	  private static final String COMPONENT_NAME = "Content Management";
	  private static final String ENTITY_NAME  = null;
	  private static final Logger logger = Logger.getLogger(RegisterFileHandler.class);
	  /**
	   * One path serves two purposes: reading an existing file's lookup key and writing the key
	   * onto the new file, so both sides refer to the same custom field.
	   */
	  private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";	
	  private static final String FILE_TYPE_XPATH = "/Fields/Locator/Description/Text";
      private static final String FILE_TYPE_ORIGINAL = "ORIGINAL";
      private static final String FILE_TYPE_HISTORICAL = "HISTORICAL";   

			
	
	  public void registerFile(Long assetId, Long titleId, String fileURI) throws NeptuneException
	  {
	
		logger.debug("In registerFile : assetId=" + assetId + " titleId=" + titleId + " fileURI=" + fileURI);
	    IAuthorizationService authorizationService =
	        NeptuneAuthorizationManager.getAuthorizationService();

	    
	  
	    // The key is fixed to "ORIGINAL". Earlier files holding this value lose it, and the new
	    // file receives it.
	    String lookupKey =  FILE_TYPE_ORIGINAL;

	    String sourceComponentName = COMPONENT_NAME;
	    String sourceEntityName = ENTITY_NAME;
	    // The logged-in user's name becomes the source id recorded with the title update.
	    String sourceId = authorizationService.getUserName();
	    
	    ServiceRegistry registry = ServiceRegistry.getDefault();
	    ITitleManager service =
	        registry.lookup(ITitleManager.class);

	    Title title = null;
	    try {                    
	      // Any lookup failure is rethrown as a NeptuneException that keeps only the original
	      // message, not the cause.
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
	    // If assetId names the group asset itself, that asset is the target. Otherwise descendants
	    // are scanned and the first one with a matching id wins.
	    if (groupAsset.getId() != assetId) {

		    for (Asset asset : groupAsset.getAllDescendantAssets()) {
		          if (asset.getId() == assetId) {
		               targetAsset = asset;
		               break;
		          }
		     }
	    } else {
	    	targetAsset = groupAsset;
	    }
	 
	    if (targetAsset == null) {
		      String msg = "Did not get an item object for a given assetId=" + assetId + "  titledId=" + titleId;
		      throw new NeptuneException(msg);
	    }
      
	         // The demotion runs before the new file is attached, so the new file is never
	         // switched to HISTORICAL or stripped of its key. Only File instances are touched;
	         // other descendant items are skipped.
	         for (Asset asset : targetAsset.getAllDescendantItems(true)) {
	        	    if (!(asset instanceof File))
		        		continue;
		            Field fileTypeField = asset.getFirstField(FILE_TYPE_XPATH);
		            if (fileTypeField != null && fileTypeField.getTypedValue().equals(FILE_TYPE_ORIGINAL)) {
		            	     fileTypeField.setValue(FILE_TYPE_HISTORICAL);
		            }
		            Field lookupKeyField = asset.getFirstField(LOOKUP_KEY_XPATH);
		            if (lookupKeyField != null && lookupKeyField.getTypedValue().equals(lookupKey)) {
		                    // The key field is emptied rather than removed, so the file still has
		                    // the field but no longer matches the key.
		                    lookupKeyField.setValue("");
		            }
	         } 


	    // The new file is built and attached only in memory; nothing is stored until the update
	    // call below succeeds.
	    File origFile = new File(); 

	    origFile.setFileType(FileType.ORIGINAL);

	    
		addField(origFile, FieldName.FILE_URL.toString(), fileURI);
		addField(origFile, LOOKUP_KEY_XPATH, lookupKey);
    
		targetAsset.addChild(origFile);

	 
	    try
	    {
	      
	      ITitleActionSource source = new TitleActionSource(sourceComponentName,
	    		                                            sourceEntityName,
	    		                                            sourceId);
	      // A failure here is logged with its stack trace and then surfaced as a NeptuneException
	      // that carries the exception's text.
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
	   * Adds a field only when value is non-null and path is non-blank. For example, a null
	   * fileURI leaves the new file without a URL field, and no error is raised.
	   */
	  private void addField(File origFile, String path, String value)
	  {
		  if (value != null && (path != null) && !path.trim().isEmpty()) {
			  origFile.addField(new Field(path,value));
		  }
	  }	  
	  

}
