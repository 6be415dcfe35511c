package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.marvin.udt.TreEventType;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This service class serves title requests coming from the user interface.
 */
public class PMMUIService implements IPMMUIService {

    
    private static final Logger logger = Logger.getLogger(PMMUIService.class);

    private ITitleService titleService;
    private ITitleStatusService statusService;
    private static final String UNMAPPED_ASSETS = "unmappedAssets";
    private static final String ACTION_MAP_ASSET = "?action=MAP_ASSET";

    @Override
    public String getServiceName() {
        return "PMM UI Service";
    }

    @Override
    public void start() {
        // start must run before any request; both services stay null until then.
        this.titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
        this.statusService = new TitleStatusService();
    }

    @Override
    public void stop() {
    }

    
	/**
	 * It creates a title within a transaction after the title is nationalized. A title made invalid by
	 * nationalization is reported with FatalTitleValidationException.
	 * 
	 * @param title
	 *            - title to be created
	 * @param sourceComponentName
	 *            - User Interface from where request is made
	 * @param sourceEntityName
	 *            - the user name who is making the request
	 * @param sourceId
	 *            - the session ID
	 * @return SaveResult object encapsulating the created title and nationalization messages
     * @throws TitleValidationException 
	 */
	@Transactional
    public SaveResult createTitle(Title title, final String sourceComponentName, final String sourceEntityName, final String sourceId) throws TitleValidationException {
        //Invoke service layer
        boolean success = false;
        try {
        	
            //validate vs. schema - throw exception if not validated
        	titleService.validate(title,false);

            // Nationalize the Title
            Title nationalizedTitle = RulesEngineFacade.nationalize(title,TreEventType.TITLEUICREATE);

            //validate vs. schema - throw exception if not validated
            List nationalizedValidationMessages = null;
			try {
            	nationalizedValidationMessages = titleService.validate(nationalizedTitle,false);
			} catch (TitleValidationException e) {

				String code = "PMMUI-001";
				String message = "Title made invalid after applying nationalization rules.";
				// Failing the first validation rethrows the caller's TitleValidationException
				// unchanged. Failing only after nationalization is reported as fatal with code
				// PMMUI-001, so the two cases can be told apart.
				throw new FatalTitleValidationException(code, message, e.getMessages());
			}
			
            // Move files
            moveFilesToMappedFilesDir(nationalizedTitle.getAsset());

            // get modified data/files which should be shared out to other modules in the system
    		Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(nationalizedTitle.getAsset(), null);

            // Files are moved first, so the FILE_URL values saved here already point into the
            // mapped files directory.
            titleService.save(nationalizedTitle);

            //Send status updates
            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.NATIONALIZED, null, true, sourceComponentName, sourceEntityName, sourceId);
            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.VALIDATION_SUCCESS, null, true, sourceComponentName, sourceEntityName, sourceId);

            //send create event for the title
            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.CREATED, null, true, sourceComponentName, sourceEntityName, sourceId);

            // inform other subsystems of the received files
            sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);
            
            //Finally notify the rules engine of the create of the title.
            RulesEngineFacade.sendUICreatedEvent(nationalizedTitle.getId() );
            // success is set only after save, the status events and the rules-engine event. An
            // exception from any of them rolls back the AssetsManager thread-local transaction in
            // the finally block.
            success = true;
            return new SaveResult(nationalizedTitle, nationalizedValidationMessages);
           
        } finally {
        	if (success) {
        		//finish off the assets manager transaction
        		AssetsManager.getThreadLocalInstance().commitTransaction();
        	} else {
        		AssetsManager.getThreadLocalInstance().rollbackTransaction();
        	}
        }

    }
    
    /**
	 * It controls the updating of the metadata of a title within a transaction after the title is nationalized. 
	 * A title made invalid by nationalization is reported with FatalTitleValidationException.
	 * 
	 * @param updatedTitle title with updated metadata fields
	 * @param requestId 	- Operation request Key OR Id
	 * @param action		- Operation name
	 * @param assetIdsStr	- Comma separated list of asset ids
	 * @param sourceComponentName
	 *            - User Interface from where request is made
	 * @param sourceEntityName
	 *            - the user name who is making the request
	 * @param sourceId
	 *            - the session ID
	 * @return SaveResult - contains the updated title and list of validation messages and a 'Map of Response Parameters' if any required asset has not received the 'Original Media'
     * @throws TitleValidationException 
	 */
 	@Transactional
    public SaveResult updateTitleMetadata(Title updatedTitle, Long requestId, String action, String assetIdsStr, final String sourceComponentName, final String sourceEntityName, final String sourceId) throws TitleValidationException {
		boolean success = false;
		//Generate object with existing Title object
        Title existingTitle = titleService.getTitle(updatedTitle.getId());
        // Capture the stored asset before setAsset replaces it below; both the removed-file and
        // added-file diffs compare against this snapshot.
        Asset oldAsset = existingTitle.getAsset();
        try {
	        // use the updated asset to populate metadata into existing Title
	        existingTitle.setAsset(updatedTitle.getAsset());

	        // validate the existingTitle metadata vs. schema - throw exception if not validated
	        titleService.validate(existingTitle,false);
	
	        // Nationalize the Title
	        Title nationalizedTitle = 
	            RulesEngineFacade.nationalize(existingTitle,TreEventType.TITLEUIUPDATE);
	
	        // validate the nationalized existingTitle metadata vs. schema - throw exception if not validated
           	List nationalizedValidationMessages = null;
			try {
            	nationalizedValidationMessages = titleService.validate(nationalizedTitle,false);
			} catch (TitleValidationException e) {
				String code = "PMMUI-001";
				String message = "Title made invalid after applying nationalization rules.";
				throw new FatalTitleValidationException(code, message, e.getMessages());
			}

			// Get list of files which have been deleted from the UI which have to be moved out of the mapped files directory.
            List<File> fileList = getDifferenceInFiles(oldAsset,nationalizedTitle.getAsset());
            // The path filter field of the incoming asset names the subdirectory that removed
            // files go to inside the unmapped files directory.
            String inputDir = PMMUtil.getPathFilterFieldValue(updatedTitle.getAsset()); 
            
            //Move the files from mapped files directory to unmapped files directory
            moveToUnmappedFilesDir(fileList, inputDir);
        
            // Move files which have been added in this new update from unmapped files directory to the mapped files directory. 
            // This check is also taking care of updating files which had no matching incoming assets
            moveFilesToMappedFilesDir(updatedTitle.getAsset());

            // get modified data/files which should be shared out to other modules in the system
    		Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(nationalizedTitle.getAsset(), oldAsset);

            titleService.save(nationalizedTitle);

            //Send status updates
            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.NATIONALIZED, null, true, sourceComponentName, sourceEntityName, sourceId);
            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.VALIDATION_SUCCESS, null, true, sourceComponentName, sourceEntityName, sourceId);

            statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.UPDATED, null, true, sourceComponentName, sourceEntityName, sourceId);

            // inform other subsystems of the received files
            sendProgressStatusForManuallyMappedFiles(fileToAssetMap, nationalizedTitle, sourceComponentName, sourceEntityName, sourceId);
            
            //Finally notify the rules engine of the update to the title.
            RulesEngineFacade.sendUIUpdatedEvent(nationalizedTitle.getId());

        		//If a map asset operation is requested do the necessary processing depending on the incoming assets has Original files or not
            if ((requestId != null) && (action.equals(ACTION_MAP_ASSET))) {
				
				List<Long> assetIds = new ArrayList<>();
				// Ids are comma separated and trimmed, e.g. "12, 15" gives [12, 15]. An empty or
				// non-numeric entry throws NumberFormatException, which rolls the request back.
				String[] assetIdsArray = assetIdsStr.split(",");

				// Processing assets
				for (String assetId : assetIdsArray) {
					assetIds.add(Long.valueOf(assetId.trim()));
				}

				List<Asset> withOriginalFile = new ArrayList<>();
				List<Asset> withoutOriginalFile = new ArrayList<>();
				// Processing each asset for checking its metadata files
				for (Long assetId : assetIds) {
					// The lookup searches the whole asset hierarchy, root included, not just the
					// root.
					Asset asset = getAssetWithId(updatedTitle, assetId);
					if (hasOriginalFile(asset))
						withOriginalFile.add(asset);
					else
						withoutOriginalFile.add(asset);
				}

				// If all assets has original file ...
				if (withOriginalFile.size() == assetIds.size()) {

					// Launch notifier thread
					WorkflowNotifier wnThread = new WorkflowNotifier(requestId);
					// The notifier thread is started before the finally block commits the
					// AssetsManager transaction.
					wnThread.start();

				} else {// At least one asset without original file
					
					// Creating list of missing assets
					StringBuffer listOfMissingAssets = new StringBuffer();
					boolean firstTime = true;
					for (Asset asset : withoutOriginalFile) {
						if (!firstTime) {
							listOfMissingAssets.append(", ");
						} else {
							firstTime = false;
						}
						// Builds a list of asset types such as "A, B" with no trailing separator.
						listOfMissingAssets.append(asset.getAssetType());
					}

					// creating map of response parameters
					Map<String, String> responseParams = new HashMap<>();
					responseParams.put(UNMAPPED_ASSETS, listOfMissingAssets.toString());
					// This path returns early, so success must be set here as well for the
					// transaction to commit.
					success = true;
					return new SaveResult(nationalizedTitle, nationalizedValidationMessages, responseParams);
				}
			}

  			success = true;
			// return SaveResult with title and nationalizedValidationMessages
        	return new SaveResult(nationalizedTitle, nationalizedValidationMessages);
        } finally
        {
        	if (success) {
        		//finish off the assets manager transaction
        		AssetsManager.getThreadLocalInstance().commitTransaction();
        	} else {
        		AssetsManager.getThreadLocalInstance().rollbackTransaction();
        	}
        	
        }        
    }
   
	/**
	 * It identifies assets having no metadata files (or) only promo files.
	 * @param asset 
	 * @return true if the asset has a direct file of type 'Original'
	 */
	private boolean hasOriginalFile(Asset asset) {
		// true if asset has 'Original' metadata file else false
		for (File file : asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets asset with asset id
	 * @param title object
	 * @param id asset id
	 * @return asset with asset id
	 */
	private Asset getAssetWithId(Title title, long id) {
		// Root is checked before its descendants. null is returned when no asset in the hierarchy
		// has the id.
		if (title.getAsset().getId() == id) {
			return title.getAsset();
		} else {
			for (Asset a : title.getAsset().getAllDescendantItems(false))// has to consider whole asset hierarchy
				if (a.getId() == id) {
					return a;
				}
		}
		return null;
	}
  
  	/**
	 * It creates a title within a transaction but isn't nationalized nor validated completely.
	 * 
	 * @param title
	 *            - title to be created
	 * @param sourceComponentName
	 *            - User Interface from where request is made
	 * @param sourceEntityName
	 *            - the user name who is making the request
	 * @param sourceId
	 *            - the session ID
	 * @return the saved title
     * @throws TitleValidationException 
	 */
	@Transactional
    public Title createTitleAsDraft(Title title, final String sourceComponentName, final String sourceEntityName, final String sourceId) throws TitleValidationException {
    	boolean success = false;
    	try {
    
           	// The draft paths are the only ones that pass true here. They do not nationalize and
           	// send no progress or rules-engine events.
           	titleService.validate(title, true);

            // Move files
            moveFilesToMappedFilesDir(title.getAsset());

            // get modified data/files which should be shared out to other modules in the system
    		Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), null);

            // As in createTitle, files are moved before saving so the stored URLs refer to the
            // mapped files directory.
            titleService.saveAsDraft(title);

            // inform other subsystems of the received files
        sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);

            success = true;

            return title;
        } finally {
        	if (success) {
        		//finish off the assets manager transaction
        		AssetsManager.getThreadLocalInstance().commitTransaction();
        	} else {
        		AssetsManager.getThreadLocalInstance().rollbackTransaction();
        	}
        }

    }
    
	/**
	 * It controls the updating of the metadata of a title as a draft within a transaction, without nationalization.
	 * 
	 * @param newData
	 *            - title with updated metadata
	 * @param sourceComponentName
	 *            - User Interface from where request is made
	 * @param sourceEntityName
	 *            - the user name who is making the request
	 * @param sourceId
	 *            - the session ID
	 * @return the saved title
	 */
  	@Transactional
    public Title updateTitleMetadataAsDraft(Title newData, final String sourceComponentName, final String sourceEntityName, final String sourceId) throws TitleValidationException {
		boolean success = false;
		//Generate object with existing Title object
        Title title = titleService.getTitle(newData.getId());
        // Snapshot of the stored asset, taken before it is overwritten, for both file diffs.
        Asset oldAsset = title.getAsset();
        
        try {
	        // update newData metadata into existing Title
	        title.setAsset(newData.getAsset());
	
	        // validate the existingTitle metadata vs. schema - throw exception if not validated
	        titleService.validate(title,true);

			// Get list of files which have been deleted from the UI which have to be moved out of the mapped files directory.
            List<File> fileList = getDifferenceInFiles(oldAsset,newData.getAsset());
            String inputDir = PMMUtil.getPathFilterFieldValue(newData.getAsset()); 
            
            //Move the files from mapped files directory to unmapped files directory
            moveToUnmappedFilesDir(fileList, inputDir);

            // Move files which have been added in this new update from unmapped files directory to the mapped files directory. 
            // This check is also taking care of updating files which had no matching incoming assets
            moveFilesToMappedFilesDir(title.getAsset());

            // get modified data/files which should be shared out to other modules in the system
    		Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), oldAsset);

            titleService.saveAsDraft(title);
            
            // inform other subsystems of the received files
        sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);
        
            success = true;
        } finally
        {
        	if (success) {
        		//finish off the assets manager transaction
        		AssetsManager.getThreadLocalInstance().commitTransaction();
        	} else {
        		AssetsManager.getThreadLocalInstance().rollbackTransaction();
        	}
        }
        
        // Reached only when no exception occurred. Otherwise the rollback runs and the exception
        // propagates.
        return title;
        
    }

    /**
     * Compare oldAsset and newAsset to identify the list of files
     * which were deleted from the UI file list. 
     * @param oldAsset asset from database
     * @param newAsset asset from UI
     * @return  list of files which were deleted from the UI file list. 
     */
    private List<File> getDifferenceInFiles(Asset oldAsset, Asset newAsset){

    	List<File> fileList = new ArrayList<>();
    	//Adding Files from root level
    	fileList.addAll(getDifferenceInChildFiles(oldAsset, newAsset));
    	//Iterate for Asset level
    	List<Asset> oldDescendants = oldAsset.getAllDescendantItems(false);
    	List<Asset> newDescendants = newAsset.getAllDescendantItems(false);
    	if (oldDescendants != null){
    		// Descendants are paired by id. An old descendant with no counterpart in the new tree
    		// contributes no files here.
    		for(Asset oldA: oldDescendants){
    			if (newDescendants != null){
    				for (Asset newA: newDescendants){
    					if(oldA.getId() == newA.getId()){
    						//Add files from here and break
    						fileList.addAll(getDifferenceInChildFiles(oldA, newA));
    						break;
    					}
    				}//new
    			}
    		}//old
    	}
    	
		return fileList;
    	
    }
    
    /**
     * Identify the list of files which were deleted from the UI file list. 
     * @param oldAsset asset from database
     * @param newAsset asset from UI
     * @return  list of files which were deleted from the UI file list. 
     */
    private List<File> getDifferenceInChildFiles(Asset oldAsset, Asset newAsset){

    	List<File> fileList = new ArrayList<>();
    	List<File> oldChildren = oldAsset.getChildrenOfType(File.class);
    	// With a null newAsset, every direct file of oldAsset is returned. Callers rely on this to
    	// mean "all files are new".
    	List<File> newChildren = (newAsset!=null)?newAsset.getChildrenOfType(File.class):null;
    	
    	for(File old: oldChildren){
    		if (newChildren != null){
    			boolean flag = false;
    			for(File n: newChildren){
    				// A file counts as kept only when its id matches and both URLs are non-null
    				// and equal. A file whose URL changed, or has no URL, is reported as removed.
    				if((old.getId() == n.getId()) && (old.getURL()!=null) && (n.getURL()!=null) && (old.getURL().equals(n.getURL()))){
    					//This one has not been deleted from the UI file list
    					flag = true;
    					break;
    				}
    			}
    			if (!flag){
    				fileList.add(old);
    			}
    		}else{
    			fileList.add(old);
    		}
    	}
    	
		return fileList;
    	
    }
    
    /**
     * It moves list of files that are not being mapped from mapped files directory to unmapped files directory
     * 
     * @param filesToMove files to move out of the mapped files directory
     * @param dirName directory name used within the unmapped files directory
     * @throws RuntimeException
     *             if some file couldn't be moved for whatever reason
     */
    private void moveToUnmappedFilesDir(List<File> filesToMove, String dirName){

			// Files without a URL field or value, files missing on disk, and files outside the
			// mapped files directory are all skipped silently.
			for (File file : filesToMove) {

				Field urlField = file.getFirstField(FieldName.FILE_URL.toString());

				if (urlField == null) {// shouldn't get null
					continue;
				}

				String url = urlField.getValue();

				if (url == null) {// shouldn't get null
					continue;
				}
				java.io.File f = new java.io.File(url);

				// if the source location doesn't exist then continue processing
				// the next one.
				if (f.exists()) {

					//If the files are located in mapped files directory 
					AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();
					if (isInsideDirectory(url, assetsManager.getMappedFilesDirectory())) {
						logger.debug("Attempting to move file [" + url + "] to unmapped files dircetory.");
						java.io.File movedTo = null;
						try {
							// Any failure aborts the whole request with RuntimeException, so the
							// surrounding transaction is rolled back.
							movedTo = AssetsManager.getThreadLocalInstance().moveToUnmappedFilesDirectory(f, dirName);
						} catch (Exception e) {
							throw new RuntimeException("Unable to move file [" + url + "] from mapped files directory to unmapped files directory [" + assetsManager.getUnmappedFilesDirectory() + "]. ", e);
						}
						logger.debug("Moved file [" + url + "] to ["+ movedTo.getAbsolutePath() + "]");
					}

				}
			
        }
		
	}    

    /**
     * It moves all incoming files that are being mapped from the unmapped files
     * directory to the mapped files directory
     * 
     * @param asset incoming asset hierarchy
     * @throws RuntimeException
     *             if some file couldn't be moved for whatever reason
     */
    private void moveFilesToMappedFilesDir(Asset asset) throws RuntimeException{

		AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();

		List<File> fileList = asset.getAllDescendantFiles();
		if (fileList != null) {
			for (File file : fileList) {
				StringBuffer report = new StringBuffer();
				report.append("File: " + file);
				logger.debug(report.toString());

				Field urlField = file.getFirstField(FieldName.FILE_URL.toString());

				if (urlField == null) {// shouldn't get null
					continue;
				}

				String url = urlField.getValue();

				if (url == null) {// shouldn't get null
					continue;
				}

				//Files located in unmapped files directory are to be moved to mapped files directory
				if (isInsideDirectory(url, assetsManager.getUnmappedFilesDirectory())) {
					java.io.File movedTo = null;
					try {
						logger.debug("Attempting to move file [" + url
								+ "] to mapped files dircetory.");
						movedTo = AssetsManager.getThreadLocalInstance()
								.moveToMappedFilesDirectory(new java.io.File(url));
					} catch (Exception e) {
						throw new RuntimeException(
								"Unable to move file ["
										+ url
										+ "] from unmapped files directory to mapped files directory ["
										+ assetsManager.getMappedFilesDirectory() + "]. ", e);
					}
					// When the move returns null the URL field is left unchanged.
					if (movedTo != null) {
						logger.debug("Moved file [" + url + "] to ["
								+ movedTo.getAbsolutePath() + "]");
						// The URL is rewritten in place, so the title saved afterwards refers to
						// the new location.
						urlField.setValue(movedTo.getAbsolutePath());
					}
				}
			}
		}
}

    /**
     * Checks whether the given file location lies within the given directory.
     * @param url file location
     * @param dir directory
     * @return true if the normalized location is inside the directory
     */
    private static boolean isInsideDirectory(String url, java.io.File dir) {
    	// Both paths are made absolute and normalized, so ".." segments cannot climb out of the
    	// directory. Path.startsWith compares whole name elements, so "/data/mapped2/a" is not
    	// inside "/data/mapped". A relative url is resolved against the working directory.
    	try {
    		Path base = dir.toPath().toAbsolutePath().normalize();
    		Path path = Paths.get(url).toAbsolutePath().normalize();
    		return path.startsWith(base);
    	} catch (InvalidPathException e) {
    		return false;
    	}
    }

    /**
     * It sends updates to workflow service to inform that the incoming files have been received.
     * @param assetFiles map of received files to the asset holding them
     * @param title metadata for the incoming asset hierarchy
     * @param sourceComponentName
     * @param sourceEntityName
     * @param sourceId
     */
    private void sendProgressStatusForManuallyMappedFiles(Map<File,Asset> assetFiles, Title title, final String sourceComponentName, final String sourceEntityName, final String sourceId) {
    	for (File file : assetFiles.keySet()) {
    		Asset asset = assetFiles.get(file);
    		// Any asset that is not a Group is cast to Item. An asset of another type would raise
    		// ClassCastException and roll back the request.
    		if (asset instanceof Group) {
    	    	statusService.sendMetadataReceivedStatus(title, sourceComponentName, sourceEntityName, sourceId);

    	    } else  /* asset instanceof Item */ {
    	    	String fileType = ((Item) asset).getType();
    	    	statusService.sendAssetReceivedStatus(title, fileType, sourceComponentName, sourceEntityName, sourceId);
    	    }
		} 
    }
 
	/**
	 * This method identifies the files having newer addition or new incoming Assets.
	 * 
	 * @param newAsset
	 * @param oldAsset
	 * @return Map of File to Asset map having new files
	 */
	private Map<File, Asset> getNewlyAddedFiles(Asset newAsset, Asset oldAsset) {
		
		Map<File,Asset> fileToAssetMap = new HashMap<>();
		// Arguments are swapped on purpose: passing (new, old) returns files present in the new
		// asset but not in the old one, i.e. the added files.
		List<File> listOfFilesToWorkOn = getDifferenceInChildFiles(newAsset, oldAsset);
		if (listOfFilesToWorkOn.size() > 0) {
			for(File f : listOfFilesToWorkOn) {
				fileToAssetMap.put(f, newAsset);
			}
		}
		
		List<Asset> newDescendants = newAsset.getAllDescendantItems(false);
		List<Asset> oldDescendants = null;
		if (oldAsset != null) { 
			oldDescendants = oldAsset.getAllDescendantItems(false);
		}

		if (newDescendants != null){
			for(Asset newA: newDescendants){
				if (oldDescendants != null) {
					for (Asset oldA: oldDescendants){
						if(newA.getId() == oldA.getId()){
							listOfFilesToWorkOn = getDifferenceInChildFiles(newA, oldA);
							if (listOfFilesToWorkOn.size() > 0) {
								for(File f : listOfFilesToWorkOn) {
									fileToAssetMap.put(f, newA);
								}
							}
							break;
						}
					}
				}
				else {
					// this is to cover Create Title use case explicitly.
					listOfFilesToWorkOn = getDifferenceInChildFiles(newA, null);
					if (listOfFilesToWorkOn.size() > 0) {
						for(File f : listOfFilesToWorkOn) {
							fileToAssetMap.put(f, newA);
						}
					}
				}
			}
			
			// lets find out whether from total assets, any asset have been added
			if (oldDescendants != null) {
				// Every new descendant whose id is absent from the old tree counts as added. For
				// example, old ids {1, 2} and new ids {1, 2, 3} map every
				// file of asset 3 to asset 3.
				if (!newDescendants.isEmpty()) { // some new asset may have been added
					Set<Long> assetIdSet = new HashSet<>();
					for (Asset oldA: oldDescendants) {// it depends on the earlier asset ids
						assetIdSet.add(oldA.getId());
					}
					for (Asset newA: newDescendants) {
						if (!assetIdSet.contains(newA.getId())) {// found newly added asset
							listOfFilesToWorkOn = getDifferenceInChildFiles(newA, null);
							if (listOfFilesToWorkOn.size() > 0) {
								for(File f : listOfFilesToWorkOn) {
									fileToAssetMap.put(f, newA);
								}
							}							
						}
					}
				}
			}
		}
		return fileToAssetMap;
	}



    /**
     * The title is created as by createTitle; the caller cleans up the metadata enhancement
     * request of the key.
     */
    public SaveResult createTitle(Title title, final String sourceComponentName, final String sourceEntityName, final String sourceId,
            final String meRequestKey) throws TitleValidationException {
        return createTitle(title, sourceComponentName, sourceEntityName, sourceId);
    }

    /**
     * The title is updated as by updateTitleMetadata; the caller cleans up the metadata enhancement
     * request of the key.
     */
    public SaveResult updateTitleMetadata(Title updatedTitle, Long requestId, String action, String assetIdsStr, final String sourceComponentName,
            final String sourceEntityName, final String sourceId, final String meRequestKey) throws TitleValidationException {
        return updateTitleMetadata(updatedTitle, requestId, action, assetIdsStr, sourceComponentName, sourceEntityName, sourceId);
    }

    @Transactional
    public void batchUpdateTitleMetadata(Title updates, List<Long> titleIds, boolean currentStatus, final String sourceComponentName,
            final String sourceEntityName, final String sourceId) throws TitleValidationException {
        for (Long titleId : titleIds) {
            Title title = titleService.getTitle(titleId);
            Asset asset = title.getAsset();
            applyBatchEdits(updates.getAsset(), asset);
            // The update methods read the title again, which resets the asset of this same session
            // instance to the stored one, so the edited asset goes in on a title of its own.
            Title edited = new Title();
            edited.setId(titleId);
            edited.setAsset(asset);
            if (!currentStatus) {
                title.setStatus(updates.getStatus());
            }
            if (title.getStatus() == TitleStatus.DRAFT) {
                updateTitleMetadataAsDraft(edited, sourceComponentName, sourceEntityName, sourceId);
            } else {
                updateTitleMetadata(edited, null, null, null, sourceComponentName, sourceEntityName, sourceId);
            }
        }
    }

    /**
     * Applies the bulk form to a stored asset. The form holds only the fields that the user filled
     * in (each replaces the stored value) or nullified (each clears the stored field); every other
     * field, asset and file of the title stays. A child of the form applies to the stored children
     * of its type, and is added where the title has none and the form gives it a value.
     */
    private static void applyBatchEdits(Asset form, Asset stored) {
        for (Field field : form.getFields()) {
            stored.getFields().removeIf(old -> old.getTtvXPath().equals(field.getTtvXPath())
                    && (field.isNullify() || old.getIndices().equals(field.getIndices())));
            if (!field.isNullify()) {
                stored.addField(new Field(field));
            }
        }
        for (Asset child : form.getImmediateChildren()) {
            List<Asset> targets = stored.getTargetAssets(child.getAssetType());
            for (Asset target : targets) {
                applyBatchEdits(child, target);
            }
            if (targets.isEmpty() && child.getFields().stream().anyMatch(field -> !field.isNullify())) {
                stored.addChild(child.fieldsClone());
            }
        }
    }

    /**
     * A specification whose unique asset-key index no longer matches the identifier paths of its
     * plugin gets its indexes dropped and one index made over the plugin's paths; the titles whose
     * assets held duplicate keys are reported (their duplicate keys are removed), and the titles'
     * metadata then needs a resync.
     */
    public MetadataSpecIdSyncResult syncAllMetadataSpecIdIndexWithPlugins() {
        boolean resyncRequired = false;
        Set<Long> titleIds = new TreeSet<>();
        Map<String, ISpecHandler> handlers = SpecHandlerFactory.getHandlers();
        if (handlers == null) {
            return new MetadataSpecIdSyncResult(false, new ArrayList<Long>());
        }
        try {
            for (ISpecHandler handler : handlers.values()) {
                if (handler.isAssetIdIndexesInSyncWithPlugins()) {
                    continue;
                }
                for (Map.Entry<String, Map<String, List<String>>> spec : handler.getAllIndexFields().entrySet()) {
                    if (spec.getKey().equalsIgnoreCase(handler.getSpecName())) {
                        handler.dropIndexes(spec.getValue().keySet());
                    }
                }
                IdentifierBase identifier = handler.getIdentifier();
                if (handler instanceof SpecHandlerBase) {
                    identifier.setMappingResourceUrl(((SpecHandlerBase) handler).getMappingResourceUrl());
                }
                Set<String> ttvPaths = new HashSet<>(identifier.getTTVPaths().values());
                ttvPaths.remove(AssetSearchKey.ASSET_ID.toString());
                if (!ttvPaths.isEmpty()) {
                    // The duplicates come back as "[id,id],[id]"
                    Matcher ids = Pattern.compile("\\d+").matcher(handler.createUniqueIndex(handler.getSpecName(), ttvPaths));
                    while (ids.find()) {
                        titleIds.add(Long.valueOf(ids.group()));
                    }
                }
                resyncRequired = true;
            }
        } catch (MetadataException e) {
            throw new IllegalStateException("Failed to read the asset-key indexes: " + e.getMessage(), e);
        }
        return new MetadataSpecIdSyncResult(resyncRequired, new ArrayList<Long>(titleIds));
    }
}
