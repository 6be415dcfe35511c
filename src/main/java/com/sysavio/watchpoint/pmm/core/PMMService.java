package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Handles asset, metadata, package, program-list and planner arrivals, plus nationalization. Every
 * arrival entry point is synchronized on this instance, so arrivals are processed one at a time.
 */
public class PMMService implements IPMMService {

	private final static Logger logger = Logger.getLogger(PMMService.class);
	
	private ITitleService titleService;
	private TitleStatusService statusService;
	private ISchedulePersistenceService schedulePersistenceService;
	private IScheduleSearchService scheduleSearchService;
	private IPartnerManagement partnerManagement;
	
	// the property name of the field used to filter asset mappings
	private String ASSET_MAP_FILTER_XPATH = "assetMappingFilterField";
	
	
	@Override
	public String getServiceName() {
		return "PMM Service";
	}

	/**
	 * Must run before any arrival method, since every service field stays null until this is
	 * called. The status service is created here; the others come from the registry or the partner
	 * manager singleton.
	 */
	@Override
	public void start() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		this.titleService = registry.lookup(ITitleService.class);
		this.statusService = new TitleStatusService();
		this.schedulePersistenceService = registry.lookup(ISchedulePersistenceService.class);
		this.scheduleSearchService = registry.lookup(IScheduleSearchService.class);
		this.partnerManagement = PartnerManager.getInstance();
	}

	@Override
	public void stop() {
		
	}

	/**
	 * The lock is held for the whole delegated call, including the title update and the status
	 * messages.
	 */
	@Override
	public synchronized AssetMapInfo assetArrived(String fileLocation, String filterValue, Long id, Long assetId, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {
		return assetArrivedTransactional(fileLocation, filterValue, id, assetId, sourceComponentName, sourceEntityName, sourceId);		
	}
	
	// this method is called from a synchronized method so that two asset arrived messages are not processed simultaneously
	@Transactional
	private AssetMapInfo assetArrivedTransactional(String fileLocation, String filterValue, Long titleId, Long assetId, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {
		
		// get the filename from the passed in fully qualified path name
		File file = new File(fileLocation);
		// Only the last path component is used for the lookup. For example, "/in/a/show.mxf" gives
		// "show.mxf", so the directory plays no part in matching.
		String fileName = file.getName();
		
		// get the title using the file name
		Collection<Asset>foundAssets = null;
		Asset matchedAsset = null;
		Title title = null;
		boolean validationStatus = true;
		com.sysavio.metadatamanager.model.File mappedFile = null;
		
		// With an asset id, the title is read by titleId and the asset is searched only among that
		// title's own descendants. Without one, the asset is found by file name across titles.
		if (assetId != null) {
			try {
				title = titleService.getTitleForUpdate(titleId);
			}
			catch (Exception e) {
				String errorString = "Failed to read the Title from the persistence service, error: " + e.getMessage();
				throw new PMMException(errorString);
			}
			if (title == null) {
				String errorString = "Did not get a Title from the persistence service.";
				throw new PMMException(errorString);
			}
			Asset groupAsset = title.getAsset();
			Collection<Asset> children = groupAsset.getAllDescendantItems(false);
			for(Asset child: children){
				if(child.getId() == assetId.longValue()){
					matchedAsset = child;
					break;
				}
			}
			if (matchedAsset == null) {
				String errorString = "Asset with id " + assetId + " was not found in the Title with id " + titleId;
				throw new PMMException(errorString);
			}
		}
		else {
			// If the properties cannot be read, the failure is only logged and the search still
			// runs with this initial value.
			String filterXpath = "";
			try {
				filterXpath = PMMProperties.getInstance().getProperty(ASSET_MAP_FILTER_XPATH);
			} catch (FileNotFoundException e) {
				logger.error("Error when reading filter xpath: ", e);
			} catch (IOException e) {
				logger.error("IO Exception when reading filter xpath: ", e);
			}
			
			foundAssets = titleService.findAssetsWithFileName(fileName, filterXpath, filterValue);
			// Zero or several candidate assets end the call here with a status, and no title is
			// loaded or changed.
			if (foundAssets == null || foundAssets.isEmpty()) {
				return new AssetMapInfo(AssetMapInfo.Status.NO_MATCH);
			}
			else if (foundAssets.size() > 1) {
				return new AssetMapInfo(AssetMapInfo.Status.MULTIPLE_MATCHES);
			}
			else {
				matchedAsset = foundAssets.iterator().next();
				
				// get the title based on the asset
				Long groupAssetId;
				// An asset without a root is itself the group asset, so its own id identifies the
				// title.
				if (matchedAsset.getRoot() == null) {
					groupAssetId = matchedAsset.getId();
				}
				else {
					groupAssetId = matchedAsset.getRoot().getId();
				}
				
				title = titleService.getTitleForUpdateByAssetId(groupAssetId);
			}
		}
		
		
		
		// map the passed in file to the found title
		Iterator<Relation> relationsIterator = title.getAsset().getRelations().iterator();
		while (relationsIterator.hasNext()) {
			Relation relation = relationsIterator.next();
			if (relation.getTargetAsset().getId() == matchedAsset.getId()){
				mappedFile = mapFile(fileLocation, relation.getTargetAsset()); 
				break;
			}
		}
		
		// save the title
		try {
			// A validation failure does not abort the arrival. The title is still persisted as a
			// draft, a failure status is sent, and the result reports validation as false. Other
			// exceptions propagate.
			titleService.update(title, sourceComponentName, sourceEntityName, sourceId);
		} catch (TitleValidationException tve) {
			// validation failed, set the title to not approved and persist again, send status msg
			titleService.validate(title, true);
			titleService.saveAsDraft(title);
			statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE, tve.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
			// mark a flag so we know the return data should be different
			validationStatus = false;
		}

		// try and locate the earliest upcoming planner for this title
		Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(title);
		
		// send a status message
		statusService.sendAssetReceivedStatus(title, ((Item) matchedAsset).getType(), plannerId, sourceComponentName, sourceEntityName, sourceId);
						
		AssetMapInfo mapInfo = new AssetMapInfo(AssetMapInfo.Status.MATCHED_TITLE_UPDATED);
		mapInfo.addMappedTitle(title.getId(), mappedFile.getId(), validationStatus, ((Item) matchedAsset).getType());
		
		return mapInfo;
	}

	/**
	 * If <code>assetId</code> is <code>null</code> either creates a new title, if no title exists with matching identifiers or
	 * updates an existing title otherwise.
	 * If <code>assetId</code> is a valid asset id and no title matches the identifiers, a title is retrieved by the asset id
	 * and the root asset id of that asset is used for the merge.
	 * 
	 * @param fileLocation
	 * @param assetId
	 * @return
	 * @throws PMMException 
	 */
	@Override
	public synchronized MetadataMapInfo metadataArrived(String fileLocation, Long assetId, boolean createIfNotExist, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {
		//If assetId is null either create or update title from file path based on title existing or not
		
		Document metadataDoc = createDocument(fileLocation);
		
		//Create a spec handler
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);
		
		//Get asset identifiers
		List<IIdentifier> assetIdentifiers = null;
		try {
			assetIdentifiers = specHandler.getIdentifiers(metadataDoc);
		} catch (Exception e) {
			throw new PMMException("Failed to get asset identifiers from the metadata document.", e);
		}
		
		Title title = null;
		
		//If title exists from a metadata doc, get the title from persistence file
		for(IIdentifier assetIdentifier: assetIdentifiers){
			// A missing title shows up as a SearchException, not as a null. The loop stops at the
			// first identifier whose root asset has a title.
			try {
				Asset rootAsset = assetIdentifier.getAsset();
				title = titleService.getTitleByAssetId(rootAsset.getId());
				break;
			}catch (SearchException e) {
				if (!createIfNotExist) {
					//If no titles created return since we dont want to create any title
					return new MetadataMapInfo(MetadataMapInfo.Status.TITLES_NOT_FOUND);
				}
			}
		}
		
		// A new title is created only when no identifier matched and no asset id was given. Every
		// other combination is handled as an update.
		if(title == null && assetId == null){
			return createTitleFromMetadataTransactional(specHandler, metadataDoc, fileLocation, sourceComponentName, sourceEntityName, sourceId);
		}else{
			// If title is null here and assetId has a valid value, get the title from persistence using assetId
			if (title == null) {
				// The asset may be any descendant, so it is loaded through the TTVSpecHandler bean
				// to find its root.
				ApplicationContext context = ApplicationContextHelper.getInstance().getContext();
				ITTVDataModelHandler ttvspecHandler =  (ITTVDataModelHandler) context.getBean("TTVSpecHandler");
				
				try {
					Asset asset = ttvspecHandler.getAsset(assetId);
					Long groupAssetId;
					if (asset.getRoot() == null) {
						groupAssetId = asset.getId();
					}
					else {
						groupAssetId = asset.getRoot().getId();
					}
					//Get the title based on the asset
					assetId = groupAssetId;
					title = titleService.getTitleByAssetId(groupAssetId);
				} catch (SearchException e) {
					throw new PMMException(e.getLocalizedMessage(), e);
				}
			}
			
			return updateTitleFromMetadataTransactional(title, assetId, specHandler, metadataDoc, fileLocation, sourceComponentName, sourceEntityName, sourceId);	
		}
	}
	
	@Transactional
	private MetadataMapInfo createTitleFromMetadataTransactional(ISpecHandler specHandler, Document metadataDoc,String fileLocation,
																				String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

		// The status starts as TITLES_MERGED and is only ever raised to DUPLICATE_ASSETS_FOUND.
		// Once any child needs manual mapping, the result keeps that status.
		MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);
		boolean rollback = true;
		// The asset file-move transaction is thread-local. It must be ended in the finally block
		// below on every path, or it stays open on this thread.
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try{
			//Create or update titles that match the assetIdentifiers in the metadata doc
			List<Asset> children = null;
			try {
				children = specHandler.mergeWithoutSave(metadataDoc);
			} catch (Exception e) {
				throw new PMMException("Failed to save the title: " + e.getMessage(), e);
			}

			// A null merge result commits an empty transaction and returns TITLES_MERGED with no
			// titles.
			if (children != null) {
				for (Asset child:children) {
					//Map the file to the root asset
					mapFile(fileLocation,child);
					
					//Find and map all the files in the title with files mapped
					MapFilesInfo mapFilesInfo = mapFiles(child);
					List<Asset> mappedAssets = mapFilesInfo.getMappedAssets();
					List<Asset> duplicateAssets = mapFilesInfo.getDuplicateAssets();
					
					Title assetTitle = new Title();
					boolean validationStatus = createTitle(assetTitle, child, sourceComponentName, sourceEntityName, sourceId);
					sendProgressUpdateMetadataArrived(sourceComponentName, sourceEntityName, sourceId, mappedAssets,
							assetTitle);
					List<String> mappedAssetsInfo = new ArrayList<String>();
					for (Asset mappedAsset:mappedAssets){
						// Each entry has the form "type:id". For example, an item of type T with
						// id 42 becomes "T:42".
						mappedAssetsInfo.add(((Item) mappedAsset).getType() + ":" + ((Item) mappedAsset).getId());
					}
					mapInfo.addMappedTitle(assetTitle.getId(), validationStatus, mappedAssetsInfo);
					
					List<String> assetsNotMapped = new ArrayList<String>();
					List<String> assetsNotMappedId = new ArrayList<String>();
					for (Asset asAsset:duplicateAssets){
						assetsNotMapped.add(((Item) asAsset).getType());
						assetsNotMappedId.add(String.valueOf(asAsset.getId()));
					}
					mapInfo.addDuplicateAssets(assetTitle.getId(), assetsNotMapped, assetsNotMappedId);
					if(mapFilesInfo.isManualMappingRequired())
					{
						mapInfo.setStatus(MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND);
					}
				}
			}
			// Reached only if every child was processed. Any exception leaves the flag true and
			// triggers the rollback.
			rollback = false;
		}
		finally{
			//if no exception then commit the transaction
			if(!rollback){
				AssetsManager.getThreadLocalInstance().commitTransaction();
			}else{
				try {
					// A rollback failure is only logged, so the exception that caused the rollback
					// is the one that propagates. A commit failure is not caught.
					AssetsManager.getThreadLocalInstance().rollbackTransaction();
				} catch (Exception e) {
					logger.error("Rolling back failed. | " + e.getMessage(), e);
				}
			}
		}

		return mapInfo;
	}

	/**
	 * Returns false when validation failed and the title was saved as a draft instead. Exceptions
	 * other than TitleValidationException propagate.
	 */
	private boolean createTitle(Title assetTitle, Asset child, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
		boolean validationStatus = true;
		// The asset must be set before create, because create persists the title with this asset.
		assetTitle.setAsset(child);
		// try and save the title. A validation failure will result in persisting the title marked 'draft'
		try {
			titleService.create(assetTitle, sourceComponentName, sourceEntityName, sourceId);
		} catch (TitleValidationException tve) {
			// validation failed, set the title to not approved and persist again, send status msg
			titleService.validate(assetTitle, true);
			titleService.saveAsDraft(assetTitle);
			statusService.sendStatus(assetTitle, ProgressStatusHelper.VALIDATION_FAILURE, tve.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
			// mark a flag so we know the return data should be different
			validationStatus = false;
		}
		return validationStatus;
	}

	/**
	 * Uses the same commit/rollback protocol as createTitleFromMetadataTransactional. The
	 * difference is that every child updates the one given title.
	 */
	@Transactional
	private MetadataMapInfo updateTitleFromMetadataTransactional(Title title, Long assetId, ISpecHandler specHandler, Document metadataDoc,String fileLocation,
																	String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {
		
		MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);
		// Reloads the title for update, replacing the instance the caller looked up without it.
		title = titleService.getTitleForUpdate(title.getId());
		
		boolean rollback = true;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try{
			//Create or update titles that match the assetIdentifiers in the metadata doc
			List<Asset> children = null;
			try {
			    // With an asset id, the merge is rooted at that asset. Without one, the spec
			    // handler places the document by its own identifiers.
			    if (assetId == null) {
			    	children = specHandler.mergeWithoutSave(metadataDoc);
			    }
			    else {
			    	children = specHandler.mergeWithoutSave(assetId, metadataDoc);
			    }
			} catch (Exception e) {
				throw new PMMException("Failed to save the title: " + e.getMessage(), e);
			}

			if (children != null) {
				for (Asset child:children) {
					//Map the file to the root asset
					mapFile(fileLocation,child);
					
					//Find and map all the files in the title with files mapped
					MapFilesInfo mapFilesInfo = mapFiles(child);
					List<Asset> aAssetsMapped = mapFilesInfo.getMappedAssets();
					List<Asset> aAssetsNotMapped = mapFilesInfo.getDuplicateAssets();
					
					// Each child is set on the same title in turn, so with several children the
					// title ends up holding the last one.
					boolean validationStatus = updateTitle(title, child, sourceComponentName, sourceEntityName, sourceId);
					sendProgressUpdateMetadataArrived(sourceComponentName, sourceEntityName, sourceId, aAssetsMapped,
							title);
					List<String> mappedAssetsInfo = new ArrayList<String>();
					for (Asset asAsset:aAssetsMapped){
						mappedAssetsInfo.add(((Item) asAsset).getType() + ":" + ((Item) asAsset).getId());
					}
					mapInfo.addMappedTitle(title.getId(), validationStatus, mappedAssetsInfo);
					
					List<String> assetsNotMapped = new ArrayList<String>();
					List<String> assetsNotMappedId = new ArrayList<String>();
					for (Asset asAsset:aAssetsNotMapped){
						assetsNotMapped.add(((Item) asAsset).getType());
						assetsNotMappedId.add(String.valueOf(asAsset.getId()));
					}
					mapInfo.addDuplicateAssets(title.getId(), assetsNotMapped, assetsNotMappedId);
					if(mapFilesInfo.isManualMappingRequired())
					{
						mapInfo.setStatus(MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND);
					}
				}
			}
			rollback = false;
		} finally {
			//if no exception then commit the transaction
			if(!rollback){
				AssetsManager.getThreadLocalInstance().commitTransaction();
			}else{
				try {
					AssetsManager.getThreadLocalInstance().rollbackTransaction();
				} catch (Exception e) {
					logger.error("Rolling back failed. | " + e.getMessage(), e);
				}
			}
		}

		return mapInfo;
	}

	/**
	 * Returns false when validation failed and the title was saved as a draft instead. Exceptions
	 * other than TitleValidationException propagate.
	 */
	private boolean updateTitle(Title title, Asset child, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
		boolean validationStatus = true;
		title.setAsset(child);
		// try and save the title. A validation failure will result in persisting the title marked 'draft'
		try {
			titleService.update(title, sourceComponentName, sourceEntityName, sourceId);
		} catch (TitleValidationException tve) {
			// validation failed, set the title to not approved and persist again, send status msg
			titleService.validate(title, true);
			titleService.saveAsDraft(title);
			statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE, tve.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
			// mark a flag so we know the return data should be different
			validationStatus = false;
		}
		return validationStatus;
	}

	/**
	 * Sends one metadata-received status, then one asset-received status per mapped asset. All of
	 * them carry the same planner id.
	 */
	private void sendProgressUpdateMetadataArrived(String sourceComponentName, String sourceEntityName, String sourceId,
			List<Asset> aAssetsMapped, Title assetTitle) {
		// try and locate the earliest upcoming planner for this title
		Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(assetTitle);
		
		//Send a status message for metadata received
		statusService.sendMetadataReceivedStatus(assetTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
		
		//sending a status message for each asset found
		for (Asset foundAsset:aAssetsMapped){
			statusService.sendAssetReceivedStatus(assetTitle, ((Item) foundAsset).getType(), plannerId, sourceComponentName, sourceEntityName, sourceId);
		}
	}

	/**
	 * Any failure, including a missing or unreadable file, becomes a PMMException that names the
	 * path.
	 */
	private Document createDocument(String fileLocation) throws PMMException {
		DocumentBuilderFactory dBF = null;
		Document doc = null;
		try {
		    dBF = DocumentBuilderFactory.newInstance();
		    // External DTDs and external entities are switched off, so parsing reads only the
		    // given file and fetches nothing it refers to.
		    dBF.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder = dBF.newDocumentBuilder();
		    doc = builder.parse(new File(fileLocation));
		} catch (Exception e) {
			throw new PMMException("Unable to parse the metadata file: " + fileLocation, e);
		}
		
		return doc;
	}
	
	/**
	 * Map unmapped files to items in the group asset
	 * @param groupAsset the group asset with children
	 * @return the MapFileInfo object holding list with all mapped assets and all duplicate assets (files not mapped)
	 */
	private MapFilesInfo mapFiles(Asset groupAsset) {
		
		// the path filter field value of the group asset restricts which unmapped files are considered
		String pathFilterFieldValue = PMMUtil.getPathFilterFieldValue(groupAsset);
		String filePathAsset = null;
	    // A blank or null filter leaves filePathAsset null. Otherwise the value is wrapped in
	    // separators, for example "abc" becomes "/abc/" on a '/' system.
	    if(pathFilterFieldValue != null && pathFilterFieldValue.trim().length()>0)
	    {
	    	filePathAsset = File.separator+pathFilterFieldValue+File.separator;
	    }
	    
		List<Asset> mappedAssets = new ArrayList<Asset>();
		List<Asset> duplicateAssets = new ArrayList<Asset>();
		MapFilesInfo mapFilesResult = new MapFilesInfo();
		Collection<Asset> allAssets = groupAsset.getAllDescendantItems(false);
		for (Asset asset : allAssets) {
			Item item = (Item)asset;
			String assetFileLocation = TitleUtil.getFileName(item);
			// Items with no expected file name cannot be matched to a file and are skipped.
			if (assetFileLocation == null) {
				continue;
			}
			List<File> assetFiles = null;
			try {
				assetFiles = AssetsManager.getThreadLocalInstance().getUnmappedFiles(assetFileLocation, filePathAsset);
			}				
			catch (Exception e) {
				// A lookup failure is only logged, and the item is then treated as having no
				// unmapped files.
				logger.error("Exception when trying to get unmapped file with name: " + assetFileLocation, e);
			}
			if(assetFiles !=null)
			{
				if(assetFiles.size() > 1)
				{
					// Nothing is moved for a duplicate. The item is reported so that the choice
					// can be made by hand.
					mapFilesResult.setManualMappingRequired(true);
					duplicateAssets.add(item);
				}
				else if(assetFiles.size() == 1)
				{
					File assetFile = null; 
					try {
						assetFile = AssetsManager.getThreadLocalInstance().moveToMappedFilesDirectory(assetFiles.get(0));
					}
					catch (Exception e) {
						logger.error("Unable to move unmapped asset to mapped assets directory. " +
									"Mapping ignored. Unmapped asset path: " + assetFiles.get(0).getAbsolutePath(), e);
					}
					// The file is mapped only after a successful move. A failed move leaves the
					// item out of both result lists.
					if (assetFile != null) {
						mapFile(assetFile.getAbsolutePath(), item);
						mappedAssets.add(item);
						logger.debug("Mapped file: " + assetFile.getAbsolutePath() + " to item: " + item);
					}
				}
			}
		}
		mapFilesResult.setMappedAssets(mappedAssets);
		mapFilesResult.setDuplicateAssets(duplicateAssets);
		
		return mapFilesResult;
	}
	
	/**
	 * Map files in the assetFilePaths list to assets found in the 'groupAsset' 
	 * @param groupAsset the group asset with children
	 * @param assetFilePaths a list of file paths to map to assets 
	 * @return a map of successfully mapped assets (key) to files (value) 
	 * @throws PMMException
	 */
	private Map<Asset, com.sysavio.metadatamanager.model.File> mapContentFiles(Asset groupAsset, List<String> assetFilePaths) throws PMMException {
		
		Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = new HashMap<Asset, com.sysavio.metadatamanager.model.File>();
		for (String assetFilePath : assetFilePaths) {
			logger.debug("assetFilePath="+assetFilePath);

			String assetFileName = new File(assetFilePath).getName();
			//Get all assets in the group asset which are named same as the file path name which could be used to map the content to the assets
			List<Asset> matchingAssets = titleService.findAssetsWithFileName(assetFileName, groupAsset);
			// A file that matches no asset in this group is skipped and simply absent from the
			// result map.
			if (matchingAssets.size() == 0) {
				//Get out of this iteration, there were no assets found in the provided groupAsset, which can be mapped to the asset path file
				logger.debug("No assets found with assetFilePath="+assetFilePath);
				continue;
			}
			if (matchingAssets.size() > 1) {
				logger.debug(matchingAssets.size()+" assets found with assetFilePath="+assetFilePath);
				throw new PMMException("Multiple matching assets found for file: " + assetFilePath);
			}
			//Map the file to the asset found in the asset group that matches the asset file name
			Asset matchingAsset = matchingAssets.get(0);
			logger.debug("single asset found with assetFilePath="+assetFilePath);
			com.sysavio.metadatamanager.model.File mappedFile = mapFile(assetFilePath, matchingAsset); 
			mappedAssets.put(matchingAsset, mappedFile);
		}
		
		return mappedAssets;
	}

	@Override
	public synchronized TitleMapInfo packageArrived(String metadataFiles, List<String> assetFilePaths, Long titleId, boolean createIfNotExist,
												String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

		// Resolves the title the same way metadataArrived does, including ending the call with
		// TITLES_NOT_FOUND on the first missed identifier when createIfNotExist is false.
		Document metadataDoc = createDocument(metadataFiles);
		
		//Create a spec handler
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);
		
		//Get asset identifiers
		List<IIdentifier> assetIdentifiers = null;
		try {
			assetIdentifiers = specHandler.getIdentifiers(metadataDoc);
		} catch (Exception e) {
			throw new PMMException("Failed to get asset identifiers from the metadata document.", e);
		}
		
		Title matchingTitle = null;
		
		//If title exists from a metadata doc, get the title from persistence file
		for(IIdentifier assetIdentifier: assetIdentifiers){
			try {
				Asset rootAsset = assetIdentifier.getAsset();
				matchingTitle = titleService.getTitleByAssetId(rootAsset.getId());
				break;
			}catch (SearchException e) {
				if (!createIfNotExist) {
					//If no titles created return since we dont want to create any title
					return new TitleMapInfo(TitleMapInfo.Status.TITLES_NOT_FOUND);
				}
			}
		}
		
		// A new title is created only when no identifier matched and no titleId was given.
		if(matchingTitle == null && titleId == null){
			return createTitleFromPackageTransactional(specHandler, metadataDoc, metadataFiles, assetFilePaths, sourceComponentName, sourceEntityName, sourceId);
		}else{
			if (matchingTitle == null) {
				//If the titleId is the valid one title then get the title from persistence file
				matchingTitle = titleService.getTitle(titleId);
			}
			
			return updateTitleFromPackageTransactional(matchingTitle, titleId, specHandler, metadataDoc, metadataFiles, assetFilePaths, sourceComponentName, sourceEntityName, sourceId);
		}
	}

	@Transactional
	private TitleMapInfo createTitleFromPackageTransactional(ISpecHandler specHandler, Document metadataDoc, String metadataFiles, 
																								List<String> assetFilePaths, String sourceComponentName,
																								String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

		// Uses the same thread-local commit/rollback protocol as the metadata paths.
		TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);
		boolean rollback = true;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try{
			//Create or update titles that match the assetIdentifiers in the metadata doc
			List<Asset> children = null;
			try {				
				children = specHandler.mergeWithoutSave(metadataDoc);
			} catch (Exception e) {
				throw new PMMException("Failed to save the title: " + e.getMessage(), e);
			}

			if (children != null) {
				for (Asset child:children) {
					//Map the metadata file to the root asset
					mapFile(metadataFiles, child);
					
					//Find and map all the files in the title with files mapped
					Map<Asset, com.sysavio.metadatamanager.model.File> assetsMapped = mapContentFiles(child, assetFilePaths);
					
					Title assetTitle = new Title();
					boolean validationStatus = createTitle(assetTitle, child, sourceComponentName, sourceEntityName, sourceId);
					sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, sourceId, assetsMapped,
							assetTitle);
					mapInfo.addMappedTitle(assetTitle.getId(), validationStatus, assetsMapped);

				}
			}
			rollback = false;
		}
		finally {
			//if no exception then commit the transaction
			if(!rollback){
				AssetsManager.getThreadLocalInstance().commitTransaction();
			}else{
				try {
					AssetsManager.getThreadLocalInstance().rollbackTransaction();
				} catch (Exception e) {
					logger.error("Rolling back failed. | " + e.getMessage(), e);
				}
			}
		}

		return mapInfo;
	}

	private void sendProgressUpdatePackageArrived(String sourceComponentName, String sourceEntityName, String sourceId,
			Map<Asset, com.sysavio.metadatamanager.model.File> assetsMapped, Title assetTitle) {
		// try and locate the earliest upcoming planner for this title
		Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(assetTitle);
		
		//Send a status message for metadata received
		statusService.sendMetadataReceivedStatus(assetTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
		
		//sending a status message for each asset found
		for (Asset foundAsset:assetsMapped.keySet()){
			statusService.sendAssetReceivedStatus(assetTitle, ((Item) foundAsset).getType(), plannerId, sourceComponentName, sourceEntityName, sourceId);
		}
	}
	
	/**
	 * When a titleId is given, it takes precedence over the identifier match for both the title
	 * and the merge root.
	 */
	@Transactional
	private TitleMapInfo updateTitleFromPackageTransactional(Title matchingTitle, Long titleId, ISpecHandler specHandler, Document metadataDoc, String metadataFiles, 
																								List<String> assetFilePaths, String sourceComponentName,
																								String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

		TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);
		// The title is reloaded for update, replacing the instance passed in.
		if (titleId != null) {
			matchingTitle = titleService.getTitleForUpdate(titleId);
		}
		else {
			matchingTitle = titleService.getTitleForUpdate(matchingTitle.getId());
		}
		
		boolean rollback = true;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try{
			//Create or update titles that match the assetIdentifiers in the metadata doc
			List<Asset> children = null;
			try {			
			    // Without a titleId, the document is merged by its own identifiers. With one, it
			    // is merged into that title's root asset.
			    if (titleId == null) {
					children = specHandler.mergeWithoutSave(metadataDoc);
			    }
			    else {
			    	Long assetId = matchingTitle.getAsset().getId();
			    	children = specHandler.mergeWithoutSave(assetId, metadataDoc);
			    }
			} catch (Exception e) {
				throw new PMMException("Failed to save the title: " + e.getMessage(), e);
			}

			if (children != null) {
				for (Asset child:children) {
					//Map the metadata file to the root asset
					mapFile(metadataFiles, child);
					
					//Find and map all the files in the title with files mapped
					Map<Asset, com.sysavio.metadatamanager.model.File> assetsMapped = mapContentFiles(child, assetFilePaths);
					
					boolean validationStatus = updateTitle(matchingTitle, child, sourceComponentName, sourceEntityName, sourceId);
					sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, sourceId, assetsMapped,
							matchingTitle);
					mapInfo.addMappedTitle(matchingTitle.getId(), validationStatus, assetsMapped);
				}
			}
			rollback = false;
		}
		finally{
			//if no exception then commit the transaction
			if(!rollback){
				AssetsManager.getThreadLocalInstance().commitTransaction();
			}else{
				try {
					AssetsManager.getThreadLocalInstance().rollbackTransaction();
				} catch (Exception e) {
					logger.error("Rolling back failed. | " + e.getMessage(), e);
				}
			}
		}

		return mapInfo;
	}

	@Override
	public synchronized PlannerIngestInfo programListArrived(Collection<Title> programList, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException {
		
		return programListArrivedTransactional(programList, sourceComponentName, sourceEntityName, sourceId);
	}

	@Transactional
	private PlannerIngestInfo programListArrivedTransactional(Collection<Title> programList, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException {
		
		// An empty list is rejected with an unchecked exception rather than a PMMException.
		if (programList == null || programList.isEmpty()) {
			throw new IllegalArgumentException("Titles collection is null or empty");
		}
		Title firstTitle = programList.iterator().next();
		// Only the first title decides whether duplicates are checked. Once checked, every title
		// must have a complete key, or the check throws.
		boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);
		if (firstTitleHasCompleteKey) {
			checkForDuplicateTitles(programList);
		}
		
		PlannerIngestInfo result = new PlannerIngestInfo();
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		try {
		    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder = dBF.newDocumentBuilder();
		    for (Title title:programList) {
		    	String metadataDocString = title.getMetadataContent();
		    	InputSource is = new InputSource(new StringReader(metadataDocString));
		    	Document metadataDoc =  builder.parse(is);
		    	List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, sourceComponentName, sourceEntityName, sourceId);
				for (Title titleIter:persistedTitles) {
					result.addSavedTitle(titleIter.getId());
				}
		    }
		} catch (Exception e) {
			throw new PMMException("Saving titles failed | Reason: " + e.getMessage(), e);
		}
		return result;
	}
	
	@Override
	public synchronized PlannerIngestInfo plannersArrived(Collection<Planner> planners, String sourceComponentName,
			String sourceEntityName, String sourceId) throws PMMException {
		if(planners != null && !planners.isEmpty()) {
			// The array and completeKeys are parallel, so index i in one always describes index i
			// in the other.
			Planner[] incomingPlanners = planners.toArray(new Planner[planners.size()]);
			boolean[] completeKeys = new boolean[planners.size()];
			
			// VALIDATE ALL PLANNERS BEFORE GOING INTO TRANSACTION
			for(int i = 0; i < planners.size(); i++) {
				completeKeys[i] = validatePlanner(incomingPlanners[i]);
			}
			return plannersArrivedTransactional(incomingPlanners, completeKeys, sourceComponentName, sourceEntityName, sourceId);
		}
		throw new IllegalArgumentException("Planners collection is null or empty");
		
	}
	
	@Transactional
	private PlannerIngestInfo plannersArrivedTransactional(Planner[] planners, boolean[] completeKeys, String sourceComponentName,
			String sourceEntityName, String sourceId) throws PMMException {
		
		PlannerIngestInfo result = new PlannerIngestInfo();
		for(int i = 0 ; i < planners.length; i++) {
			try {
				// The incoming planner is replaced by the persisted one only on success, so the
				// error messages below still describe the incoming planner.
				planners[i] = plannerArrived(planners[i], completeKeys[i], sourceComponentName, sourceEntityName, sourceId);
				for (Title title :planners[i].getTitles()) {
					result.addSavedTitle(title.getId());
				}
			} catch (PMMException e) {
				throw new PMMException("Ingesting planner [Provider ID: " + planners[i].getProviderID() + " | Arrival Date: " + planners[i].getArrivalDate() +"] failed | Reason: " + e.getMessage(), e);
			} catch (RuntimeException e) {
				throw new PMMException("Ingesting planner [Provider ID: " + planners[i].getProviderID() + " | Arrival Date: " + planners[i].getArrivalDate() +"] failed | Reason: " + e.getMessage(), e);
			}
		}
		return result;
	}
	
	
	/**
	 * Creates or reuses the planner for the partner and arrival date, then replaces its titles
	 * with the ones created or updated from this planner's metadata.
	 */
	private Planner plannerArrived(Planner planner, boolean firstTitleHasCompleteKey, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException {
	
		Collection<Planner> matchedPlanners = scheduleSearchService.getPlannersByDate(planner.getSourcePartnerID(), planner.getArrivalDate());
		
		// Multiple planners found for the arrival date
		if (matchedPlanners != null && matchedPlanners.size() > 1) {
						
			throw new PMMException("Multiple planners found for partner [providerid: " + planner.getProviderID() + "] and arrival date [" + planner.getArrivalDate() + "]");
		}
		
		Planner persistPlanner = null;
		if (matchedPlanners == null || matchedPlanners.isEmpty()) {
			// no planner exists yet for this partner and arrival date, create a new one
			persistPlanner = new Planner(planner.getSourcePartnerID(), planner.getArrivalDate());
		
			
		}
		else {
			// matchedPlanners should have only a single element
			persistPlanner = matchedPlanners.iterator().next();
			// An existing planner may only be re-ingested when the first title has a complete key.
			// Without one, the titles cannot be matched for update.
			if(!firstTitleHasCompleteKey) {
				throw new PMMException("Planner already exist for [providerid: " + planner.getProviderID() + "] and arrival date [" + planner.getArrivalDate() + "] and this planner contain titles that do not have complete key");
			}
		}

		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		try {
		    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder = dBF.newDocumentBuilder();
		    
		    List<Title> titles = new ArrayList<Title>();
		    for(Title title:planner.getTitles()) {
		    	String metadataDocString = title.getMetadataContent();
		    	InputSource is = new InputSource(new StringReader(metadataDocString));
		    	Document metadataDoc =  builder.parse(is);
		    	List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, sourceComponentName, sourceEntityName, sourceId);
				titles.addAll(persistedTitles);
		    }
		    // This replaces the planner's title list rather than adding to it.
		    persistPlanner.setTitles(titles);
		} catch (Exception e) {
			throw new PMMException("Adding titles to planner [Provider ID: " + planner.getProviderID() + " | Arrival Date: " + planner.getArrivalDate() +"] failed | Reason: " + e.getMessage(), e);
		}
		
		this.schedulePersistenceService.save(persistPlanner);
		logger.debug("Planner ingested. | Planner: " + persistPlanner);
		return persistPlanner;
	}

	/**
	 * Validates the planner to be ingested.
	 * @param planner
	 * @return a boolean specifying if all the titles and assets in the planner does indeed have proper complete key. There is no big problem if a metadata does not have a propter complete key,
	 * the only problem will arise when it needs to be updated or deleted
	 */
	private boolean validatePlanner(Planner planner) throws PMMException {
	
		logger.debug("Ingesting planner. | ProviderID: " + planner.getProviderID() + " Arrival Date: " + planner.getArrivalDate());
		
		// some field is empty on the planner
		if(planner.getProviderID() == null || planner.getProviderID().trim().length() == 0) {
			throw new PMMException("Planner Provider ID cannot be null or empty");
		}
		if(planner.getArrivalDate() == null) {
			throw new PMMException("Planner Arrival Date cannot be null");
		}

		if(planner.getTitles() == null || planner.getTitles().isEmpty()) {
			throw new PMMException("Planner does not have any titles");
		}
		
		Title firstTitle = planner.getTitles().iterator().next();
		boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);
		
		// if the first title has a complete key, check that all titles if the planner has complete keys and that all keys are unique
		if(firstTitleHasCompleteKey) {
			checkForDuplicateTitles(planner.getTitles());
		}
		// find the partner corresponding to provider id and save it in the planner object.
		Partner partner = partnerManagement.getSourcePartner(planner.getProviderID());
		if(partner == null) {
			throw new PMMException("No source partner found for providerId: " + planner.getProviderID());
		}
		// Side effect: plannerArrived depends on this id being set for its lookup.
		planner.setSourcePartnerID(partner.getId());
		
		return firstTitleHasCompleteKey;
		
	}

	/**
	 * Returns true only if every identifier of the title is valid. A title with no identifiers
	 * counts as complete.
	 */
	private boolean isTitleWithCompleteKey(Title firstTitle)
			throws PMMException {
		boolean result = true;
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		try {
		    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder = dBF.newDocumentBuilder();
	    	String metadataDocString = firstTitle.getMetadataContent();
	    	InputSource is = new InputSource(new StringReader(metadataDocString));
	    	Document metadataDoc =  builder.parse(is);
	    	 //Create a spec handler
			ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);
			
			//Get asset identifiers
			List<IIdentifier> assetIdentifiers = specHandler.getIdentifiers(metadataDoc);
			for(IIdentifier identifier: assetIdentifiers) {
				result = result && identifier.isValidIdentifier();
			}
		} catch (Exception e) {
			throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Two titles count as duplicates only when their whole identifier sets are equal, which relies
	 * on IIdentifier equality and hashing. A title with an incomplete identifier fails the check
	 * outright.
	 */
	private void checkForDuplicateTitles(Collection<Title> titles)
			throws PMMException {
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		try {
		    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder = dBF.newDocumentBuilder();
		    
		    Set<Set<IIdentifier>> allSets = new HashSet<Set<IIdentifier>>();
		    for(Title title:titles) {
		    	Set<IIdentifier> allKeysForTitle = new HashSet<IIdentifier>();
		    	String metadataDocString = title.getMetadataContent();
		    	InputSource is = new InputSource(new StringReader(metadataDocString));
		    	Document metadataDoc =  builder.parse(is);
		    	 //Create a spec handler
				ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);
				
				//Get asset identifiers
				List<IIdentifier> assetIdentifiers = specHandler.getIdentifiers(metadataDoc);
				for(IIdentifier identifier: assetIdentifiers) {
					if(identifier.isValidIdentifier()) {
						logger.debug("checking identifier: " + identifier.toString() + ", hashCode: " + identifier.hashCode());
						allKeysForTitle.add(identifier);
					}
					else {
						// This exception is caught below and rethrown with the "Adding titles
						// failed" prefix.
						throw new PMMException("Cannot check for duplicates. | One or more titles do not have complete key");
					}
				}
				if(allSets.contains(allKeysForTitle)) {
					throw new PMMException("Multiple titles have the same key: " + allKeysForTitle);
				}
				allSets.add(allKeysForTitle);
		    }
		} catch (Exception e) {
			throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
		}
	}

	/**
	 * Unlike the arrival paths, a missed identifier never ends the call. When no identifier
	 * matches, every merged asset becomes a new title. When one matches, every merged asset
	 * updates that single title.
	 */
	private List<Title> createOrUpdateTitles(Document metadata, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException, TitleValidationException {
		
		//Create a spec handler
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadata);
		
		//Get asset identifiers
		List<IIdentifier> assetIdentifiers = null;
		try {
			assetIdentifiers = specHandler.getIdentifiers(metadata);
		} catch (Exception e) {
			throw new PMMException("Failed to get asset identifiers from the metadata document.", e);
		}
		
		Title matchingTitle = null;
		
		//If title exists from a metadata doc, get the title from persistence file
		for(IIdentifier assetIdentifier: assetIdentifiers){
			try {
				Asset rootAsset = assetIdentifier.getAsset();
				matchingTitle = titleService.getTitleByAssetId(rootAsset.getId());
				break;
			}catch (SearchException e) {
				matchingTitle = null;
			}
		}
		
		// if matchingTitle is not null reassign it with an instance that is up-to-date
		if(matchingTitle != null) {
			// Reloaded for update so the update below works on a current instance.
			matchingTitle = titleService.getTitleForUpdate(matchingTitle.getId());
		}
		
		List<Title> resultTitles = new ArrayList<Title>();
	
		//Create or update titles that match the assetIdentifiers in the metadata doc
		List<Asset> mergedAssets = null;
		try {
			mergedAssets = specHandler.mergeWithoutSave(metadata);
		} catch (Exception e) {
			throw new PMMException("Failed to save titles for the metadata document.", e);
		}

		if (mergedAssets != null) {
			logger.debug("created mergedAssets, size="+ mergedAssets.size());
			for (Asset mergedAsset:mergedAssets) {
				Title assetTitle = null;
				
				if(matchingTitle == null) {
					assetTitle = new Title();
					// The validation result is ignored here. A failed title is still saved as a
					// draft and still returned.
					createTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
				}
				else {
					assetTitle = matchingTitle;
					updateTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
				}
				resultTitles.add(assetTitle);
			}
		}
		return resultTitles;
	}
	
	/**
	 * The original title is validated and saved. The NATIONALIZED status is sent in both branches,
	 * and a validation failure saves the nationalized title as a draft and reports failure in the
	 * result.
	 */
	@Override
	@Transactional
	public NationalizeTitleInfo nationalizeAndSave(Long id, String sourceType, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
		NationalizeTitleInfo result  = new NationalizeTitleInfo(true);
		Title title = titleService.getTitleForUpdate(id);
		Title nationalizedTitle = RulesEngineFacade.nationalize(title, sourceType);
		try {
			titleService.validate(title, false);
			titleService.save(title);
			statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.NATIONALIZED, null, true, sourceComponentName, sourceEntityName, sourceId);
			statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_SUCCESS, null, true, sourceComponentName, sourceEntityName, sourceId);
		}
		catch(TitleValidationException tve) {
			titleService.validate(nationalizedTitle, true);
			titleService.saveAsDraft(nationalizedTitle);
			statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.NATIONALIZED, null, true, sourceComponentName, sourceEntityName, sourceId);
			statusService.sendStatus(nationalizedTitle, ProgressStatusHelper.VALIDATION_FAILURE, tve.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
			result.setSuccessfulNationalization(false);
			result.setErrorMessage("Title Validation Failed: " + tve.getMessage());
		}
		return result;
	}
	
	/**
	 * Maps the passed in file location to the passed in asset
	 * @param fileLocation the file to map
	 * @param asset the asset to map
	 */
	protected com.sysavio.metadatamanager.model.File mapFile(String fileLocation, Asset asset) {
		
		//Mark any existing original file of this asset as historical
		List<com.sysavio.metadatamanager.model.File> files = asset.getChildrenOfType(com.sysavio.metadatamanager.model.File.class);
		if (files != null) {
			for (com.sysavio.metadatamanager.model.File f : files) {
				if (f.isOriginal()) {
					f.setFileType(FileType.HISTORICAL);
				}
			}
		}
		com.sysavio.metadatamanager.model.File assetFile = new com.sysavio.metadatamanager.model.File();
		assetFile.setFileType(FileType.ORIGINAL);
		assetFile.setType(Item.ItemType.FILE);
		assetFile.addField(new Field(FieldName.FILE_URL.toString(), fileLocation));
		
		// File.length() yields 0 for a missing file, so a size of "0" is recorded rather than an
		// error. A 1048576-byte file gives "1048576".
		String fileSize = new File(fileLocation).length() + "";
		assetFile.addField(new Field(FieldName.FILE_SIZE.toString(), fileSize));
		asset.addChild(assetFile);
		
		return assetFile;
	}

}
