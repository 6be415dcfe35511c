/*
 * Serves the title list screens. It checks a named permission at the start of each data method,
 * then hands the work to managers that are looked up by name when the object is built. List
 * entities from the asset list manager are turned into UiTitleList objects for the client. In the
 * other direction, save copies the client's name, type, element order and metadata back onto the
 * entity. The only state shared across calls is the HTTP session: addAssetsToTitleList stores a
 * count of skipped assets there, and a later getErrorsFromHttpSession call reads it and removes
 * it. Batch calls such as delete, export and work-order sending handle each id on its own and
 * report the failures together.
 */
package com.sysavio.cms.portal.content.titlelist.server;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;
import com.sysavio.cms.contentmgmt.titlelist.model.AssetListElementDataType;
import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListDeleteException;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeManager;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.cms.contentmgmt.titlelist.service.ITitleListSearch;
import com.sysavio.cms.contentmgmt.titlelist.service.TitleListSearchResult;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListException;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListExportResponse;
import com.sysavio.cms.portal.content.titlelist.client.tab.UiTitleListKey;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.assetlist.AssetListRuntimeException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class TitleListServiceImpl implements ITitleListService, NeptuneRemoteService {
	/**
	 * used as key to store value in http session
	 */
	private static final String INVALID_ASSETS = "invalidAssets";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Used to log value conversion failures and the per-id errors from export and work-order
	 * sending.
	 */
	private Logger logger = Logger.getLogger(TitleListServiceImpl.class);
	/**
	 * Does the fetching, creating, updating, deleting, exporting and asset adding or removing for
	 * lists.
	 */
	private IAssetListManager assetListManager = InjectionUtil.injectInstance(
			"cms/AssetListManager/local", IAssetListManager.class);
	/**
	 * Supplies the validator that belongs to a list's type name, used when assets are added.
	 */
	private IAssetListTypeManager assetListTypeManager = InjectionUtil
			.injectInstance("cms/AssetListTypeManager/local",
					IAssetListTypeManager.class);
	/**
	 * Used only by getTitlelists, for the paged, sorted fetch and the total count.
	 */
	private ITitleListSearch listSearchService = InjectionUtil.injectInstance(
			"cms/TitleListSearch/local", ITitleListSearch.class);
	private IWorkOrderRequestSender requestSender = InjectionUtil
			.injectInstance("cms/TitleListWorkOrderRequestSender/local", IWorkOrderRequestSender.class);
	/**
	 * Null until setHttpSession is called, so addAssetsToTitleList and getErrorsFromHttpSession
	 * need it set first. Holds one skipped-asset count per list id.
	 */
	private HttpSession httpSession;

	@Override
	public String getRelativePath() {
		return "service/content/titlelistService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	@Transactional
	public UiTitleList get(long id) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		AssetList al = assetListManager.get(id);
		return createUiObject(al);
	}

	@Override
	public UiTitleLists getTitlelists(int start, int length, String sortProperty, boolean isAscending)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		List<UiTitleList> lists = new ArrayList<UiTitleList>();
		TitleListSearchResult result = listSearchService.getTitleLists(start,length,sortProperty,isAscending);
		for (AssetList al : result.getLists()) {
			// These summary objects are built here rather than through createUiObject, so each
			// element carries its element id and title id but no asset id.
			UiTitleList titleList = new UiTitleList(al.getId(), al.getName(),
					al.getDescription());
			titleList.setContentClass(al.getContentClass());
			titleList.setType(al.getType());
			
			for (AssetListAssetMap t : al.getAssetsMap()) {
				// Null entries in the list's asset map are skipped instead of being converted.
				if (t == null)
					continue;
				titleList.addAsset(new UiAssetMap(t.getId(), new UiTitle(t.getTitle().getId())));
			}
			lists.add(titleList);
		}

		// The total comes from the search, not lists.size(), so the client can page. For example,
		// 25 lists fetched 10 at a time give a list of 10 with a count of 25.
		return new UiTitleLists(lists,result.getTotalCount());
	}

	@Override
	@Transactional
	public void addAssetsToTitleList(long assetListId,
			Map<Long, List<Long>> titleAssetIdsMap) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");

		// Counts the title/asset pairs left out because their content class differs from the
		// list's.
		int invalid = 0;
		
		try {
			List<TitleAssetId> titleAssetsToAdd = new ArrayList<TitleAssetId>();
			AssetList assetList = assetListManager.get(assetListId);

			// If no list is found, nothing is checked, and a count of 0 and an empty add are still
			// sent on.
			if (assetList != null) {
				//get the content class of the asset list
				Long alContentClass = assetList.getContentClass();
				//get the validator for the type used in the title list
				IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
				
				// Each key is a title id, and its value holds the asset ids under that title.
				Set<Map.Entry<Long,List<Long>>> entries = titleAssetIdsMap.entrySet();

				for(Map.Entry<Long,List<Long>> entry: entries){
					Long titleId=entry.getKey();
					//call title manager to get the title object
					Title title = getTitleManager().get(titleId);
					
					for(Long assetId : entry.getValue()){	
						//if validator exists then validate asset		
						if (validator != null) {
							// The validator can throw AssetListValidationException. Because
							// addAssets runs only after the whole loop, that aborts the call
							// before any pair is added.
							validator.validateAssetToAdd(title, assetId, assetList);
						}
						//if content class is not defined, we don't have to check whether the asset content class matches the asset list content class 
						if (alContentClass != null && !alContentClass.equals(title.getContentClassId())) {
							//count the skipped asset so the user can be told that assets with another content class were not added
							invalid++;
							continue;
						}
						//if everything is fine we can add "tv title id"-"asset id" to the list of assets we want to add
						titleAssetsToAdd.add(new TitleAssetId(titleId,assetId));
					}
				}			
			}
			// The key joins the constant with the id, so list 42 gives "invalidAssets42". It is
			// written before addAssets, so the count is stored even if the add then throws.
			httpSession.setAttribute(INVALID_ASSETS + assetListId, invalid);
			assetListManager.addAssets(assetListId, titleAssetsToAdd);
		} catch (AssetListValidationException e) {
			// Each error code becomes a string: CUSTOM_ERROR uses the exception's message, and
			// every other code uses its toString.
			List<String> errorCodesList = new ArrayList<String>();
			List<AssetListErrorCode> errorCodes = e.getCodes();
			for (int i = 0; i < errorCodes.size(); i++) {
				AssetListErrorCode code = errorCodes.get(i);
				String errorMessage = "";
				if (code.equals(AssetListErrorCode.CUSTOM_ERROR)) {
					errorMessage = e.getMessage();
				} else {
					errorMessage = code.toString();
				}
				errorCodesList.add(errorMessage);
			}
			throw new UiValidationException(errorCodesList);
		} catch (Exception e) {
			// Only the direct cause is inspected. Its message and code are passed on, and anything
			// else becomes UNEXPECTED_ERROR.
			if (e.getCause() instanceof AssetListRuntimeException) {
				throw new TitleListException(
						((AssetListRuntimeException) e.getCause())
								.getMessage(), ((AssetListRuntimeException) e
								.getCause()).getCode().name());
			} else if (e.getCause() instanceof TitlePersistenceException) {
				String errorCode = ((TitlePersistenceException) e.getCause())
						.getErrorCode();
				// Hyphens in the persistence error code become underscores, so "X-Y" is sent as
				// "X_Y".
				errorCode = errorCode.replace("-", "_");
				throw new TitleListException(
						((TitlePersistenceException) e.getCause()).getMessage(),
						errorCode);
			} else {
				throw new TitleListException(e.getMessage(),
						"UNEXPECTED_ERROR");
			}
		}

	}
	
	private ITitleManager getTitleManager() {
		// Looked up from the service registry on each call instead of being injected.
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	@Override
	public void removeAssetsFromTitleList(long titleListId,
			List<Long> elementIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");

		// Elements are removed by element id, meaning the map entry's id, not by title id or asset
		// id.
		assetListManager.removeAssetsWithElementId(titleListId, elementIds);
	}

	@Override
	@Transactional
	public UiTitleList save(UiTitleList uiTitleList) throws NeptuneException {
		long titleListId = uiTitleList.getKey().getId();
		// an id of 0 marks a list that has not been saved yet
		boolean isEdit = titleListId != 0L;

		// A new list needs the create permission, and an existing one needs the modify permission.
		String permission = isEdit ? "AssetListManagement_Modify" : "AssetListManagement_Create";
		NeptuneAuthorizationManager.isAuthorized(permission);

		// When editing, the stored list is loaded and changed in place. A new list starts from a
		// fresh entity.
		AssetList bAssetList = isEdit ? assetListManager.get(titleListId)
				: new AssetList();
		bAssetList.setDescription(uiTitleList.getDescription());
		bAssetList.setName(uiTitleList.getName());
		bAssetList.setContentClass(uiTitleList.getContentClass());
		bAssetList.setType(uiTitleList.getType());

		// re-order the asset maps
		Collection<AssetListAssetMap> oldOrderAssetMaps = bAssetList
				.getAssetsMap();
		List<AssetListAssetMap> newOrderAssetMaps = new ArrayList<AssetListAssetMap>();
		// The client's element order becomes the new order. Each element is looked up by element
		// id among the maps the list already holds. An id the list does not hold yields null and
		// is skipped.
		for (UiAssetMap uiAssetMap : uiTitleList.getAssets()) {
			long elementId = uiAssetMap.getId();
			AssetListAssetMap alam = get(oldOrderAssetMaps, elementId);
			if (alam != null) {
				newOrderAssetMaps.add(alam);
			}
		}
		bAssetList.reOrderAssetMaps(newOrderAssetMaps);

		//metadata for entire list
		for (UiMetadataField listMetadataField : uiTitleList.getMetadataFields()) {
		
			// Metadata is matched by name. Existing entries are updated in place, and missing ones
			// are linked in both directions, the entry to the list and the list's collection to
			// the entry.
			AssetListMetadata alMetadata = bAssetList.getAssetListMetadata(listMetadataField.getName());
			// if we don't have yet metadata field for given name, we need to create one
			if (alMetadata == null) {
				alMetadata = new AssetListMetadata();
				alMetadata.setAssetList(bAssetList);
				alMetadata.setName(listMetadataField.getName());
				bAssetList.getListMetadata().add(alMetadata);
			}
			// A data type that matches none of the handled names leaves the entry with only its
			// name set.
			setMetadataTypeAndValueFromUiMetadata(alMetadata, listMetadataField);
		}
			
		// metadata for assets
		for (UiAssetMap uiAssetMap : uiTitleList.getAssets()) {
			long elementId = uiAssetMap.getId();
			// Lookups here use the maps the list holds after reordering.
			AssetListAssetMap alam = get(bAssetList.getAssetsMap(),
					elementId);
			// Element ids the list does not hold are skipped, just as in the reorder step.
			if (alam == null) {
				continue;
			}

			for (UiMetadataField elementMetadataField : uiAssetMap.getMetadataFields()) {
				AssetListElementMetadata elementMetadata = alam.getAssetListElementMetadata(elementMetadataField.getName());
				// if we don't have yet metadata field for given name, we need to create one
				if (elementMetadata == null) {
					elementMetadata = new AssetListElementMetadata();
					elementMetadata.setAssetListAssetMap(alam);
					elementMetadata.setName(elementMetadataField.getName());
					alam.getListElementMetadata().add(elementMetadata);
				}
				setMetadataTypeAndValueFromUiMetadata(elementMetadata, elementMetadataField);
			}
		}

		try {
			// The returned entity replaces the local one, so the client gets back what the manager
			// persisted, including the id a new list is given.
			bAssetList = isEdit ? assetListManager.update(bAssetList)
					: assetListManager.create(bAssetList);
		} catch (AssetListValidationException e) {
			// Each validation code is mapped to a string. Unlike addAssetsToTitleList, non-custom
			// codes use name() here.
			List<String> errorCodesList = new ArrayList<String>();
			List<AssetListErrorCode> errorCodes = e.getCodes();
			for (int i = 0; i < errorCodes.size(); i++) {
				AssetListErrorCode code = errorCodes.get(i);
				String errorMessage = "";
				if (code.equals(AssetListErrorCode.CUSTOM_ERROR)) {
					errorMessage = e.getMessage();
				} else {
					errorMessage = code.name();
				}
				errorCodesList.add(errorMessage);
			}
			throw new UiValidationException(errorCodesList);
		}

		return createUiObject(bAssetList);
	}

	private void setMetadataTypeAndValueFromUiMetadata(AssetListElementMetadata elementMetadata, UiMetadataField metadataField) {
		//setting data type and value for the image, string and integer field types.
		String dataTypeValue = metadataField.getDataType().toString();
		if(dataTypeValue.equals(AssetListElementDataType.IMAGE.toString())){
			elementMetadata.setDataType(AssetListElementDataType.IMAGE);
			elementMetadata.setImageValue(convertToImage(metadataField.getValue()));
		} else if(dataTypeValue.equals(AssetListElementDataType.STRING.toString())){
			elementMetadata.setDataType(AssetListElementDataType.STRING);
			elementMetadata.setStringValue(metadataField.getValue());
		} else if(dataTypeValue.equals(AssetListElementDataType.INTEGER.toString())){
			elementMetadata.setDataType(AssetListElementDataType.INTEGER);
			elementMetadata.setIntegerValue(convertToLong(metadataField.getValue()));
		}
	}

	private void setMetadataTypeAndValueFromUiMetadata(AssetListMetadata alMetadata,
			UiMetadataField metadataField) {
		//setting data type and value for the 7 supported field types.
		String dataTypeValue = metadataField.getDataType().toString();
		if(dataTypeValue.equals(DataType.BOOLEAN.toString())){
			alMetadata.setDataType(DataType.BOOLEAN);
			alMetadata.setBooleanValue(convertToBoolean(metadataField.getValue()));
		} else if(dataTypeValue.equals(DataType.DATE.toString())){
			alMetadata.setDataType(DataType.DATE);
			alMetadata.setDateValue(convertToDate(metadataField.getValue()));
		} else if(dataTypeValue.equals(DataType.FLOAT.toString())){
			alMetadata.setDataType(DataType.FLOAT);
			alMetadata.setFloatValue(convertToFloat(metadataField.getValue()));
		} else if(dataTypeValue.equals(DataType.IMAGE.toString())){
			alMetadata.setDataType(DataType.IMAGE);
			alMetadata.setImageValue(convertToImage(metadataField.getValue()));
		} else if(dataTypeValue.equals(DataType.INTEGER.toString())){
			alMetadata.setDataType(DataType.INTEGER);
			alMetadata.setIntegerValue(convertToLong(metadataField.getValue()));
		} else if(dataTypeValue.equals(DataType.STRING.toString())){
			alMetadata.setDataType(DataType.STRING);
			alMetadata.setStringValue(metadataField.getValue());
		} else if(dataTypeValue.equals(DataType.TIME.toString())){
			alMetadata.setDataType(DataType.TIME);
			alMetadata.setTimeValue(metadataField.getValue());
		}
	}

	private byte[] convertToImage(String value) {
		byte[] image = null;
		if (value != null) {
			// Decodes Base64 from the string's bytes. A null value gives a null image.
			image =  new Base64().decode(value.getBytes());
		}		
		return image;
	}

	private Boolean convertToBoolean(String value) {
		Boolean result = null;
		// Blank or whitespace-only input gives null. The value is not trimmed before parsing, so "
		// true" and "yes" both give false and only "true", in any case, gives true.
		if (value != null && !"".equals(value.trim())) {
			result = Boolean.parseBoolean(value);			
		}		
		return result;
	}

	private Float convertToFloat(String value) {
		Float number = null;
		if (value != null && !"".equals(value.trim())) {
			try {
				// Unparseable text is logged and null is returned instead of an exception.
				number = Float.parseFloat(value);
			} catch (NumberFormatException nfe) {
				logger.error(nfe);
			}
		}		
		return number;
	}

	private Long convertToLong(String value) {
		Long number = null;
		if (value != null && !"".equals(value.trim())) {
			try {
				// Long.parseLong does not trim, so " 12" fails. Values beyond the long range also
				// fail. Both cases are logged and return null.
				number = Long.parseLong(value);
			} catch (NumberFormatException nfe) {
				logger.error(nfe);
			}
		}		
		return number;
	}

	private Date convertToDate(String value) {		
		String inputFormat = DATE_FORMAT;
		Date date = null;
		
		if (value != null && !"".equals(value.trim())) {
			try {
				DateFormat formatter ; 
		        // A new formatter is made on each call because SimpleDateFormat is not
		        // thread-safe. It parses leniently, so month 13 rolls over into the next year.
		        formatter = new SimpleDateFormat(inputFormat);		        
		        date = formatter.parse(value);			        	
			} catch (ParseException pe) {
				logger.error(pe);
			}
			
			
		}		
		return date;
	}

	private AssetListAssetMap get(Collection<AssetListAssetMap> assetMaps, long id){
		// Linear search that returns the first map with a matching id, or null. save calls it once
		// per client element, so its cost grows with the product of the two sizes.
		for(AssetListAssetMap alam : assetMaps){
			if(alam.getId() == id){
				return alam;
			}
		}
		return null;
	}
	
	@Override
	public void delete(List<Long> ids)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Delete");
		// Each id is tried separately. Lists that delete successfully stay deleted, and the
		// collected failure messages are thrown together after all ids have been tried.
		List<String> errorCodes = new ArrayList<String>();
		for(long id : ids){
			try {
				assetListManager.delete(id);
			} catch (AssetListDeleteException e) {
				errorCodes.add(e.getMessage());
			}
		}
		if(!errorCodes.isEmpty()){
			throw new UiValidationException(errorCodes);
		}
		
	}
	
	@Override
	public TitleListExportResponse export(List<Long> ids) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View","AssetListManagement_Modify");
		TitleListExportResponse response = new TitleListExportResponse();
		for(long id : ids){
			try {
				String exportFilePath = assetListManager.export(id);
				// Maps each exported id to the file path the manager returns.
				response.getSucessfulExportTitleList().put(id, exportFilePath);
			} catch(Exception e){
				logger.error("Error while exporting title[" + id + "]", e);
				String message = e.getLocalizedMessage();
				// Uses the cause's message when the exception has none. The recorded message can
				// still be null.
				if(message==null&&e.getCause() != null) message = e.getCause().getLocalizedMessage();
				response.getFailedExportTitleList().put(id, message);
			}
		}
		return response;
	}

	private UiTitleList createUiObject(AssetList titleList) {
		UiTitleList uiList = new UiTitleList();

		uiList.setName(titleList.getName());
		uiList.setKey(new UiTitleListKey(titleList.getId()));
		uiList.setDescription(titleList.getDescription());
		uiList.setType(titleList.getType());
		uiList.setContentClass(titleList.getContentClass());

		List<UiAssetMap> assets = new ArrayList<UiAssetMap>();
		for (AssetListAssetMap alam : titleList.getAssetsMap()) {
			// Each element carries its element id, title id and asset id, unlike the summaries
			// from getTitlelists.
			UiTitle uiTitle = new UiTitle(alam.getTitle().getId());
			UiAsset uiAsset = new UiAsset(alam.getAssetId());
			assets.add(new UiAssetMap(alam.getId(), uiTitle, uiAsset));
		}
		uiList.setAssets(assets);
		// The count here is the number of elements in this one list.
		uiList.setTotalCount(assets.size());

		return uiList;
	}

	@Override
	public List<String> getTemplates()
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		List<String> templates = new ArrayList<String>();
		try {
			// The lookup sits inside the try, so a lookup failure also becomes a NeptuneException
			// carrying only its message.
			ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
			templates = service.getTemplateNamesByCategory("TitleListProcessing");
		} catch (Exception e) {
			throw new NeptuneException(e.getMessage());
		}
		return templates;
	}

	@Override
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> ids, String templateName) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		for(long id : ids){
			try {			
				// Each list id is sent separately. A failure records the id with its message, and
				// the loop goes on with the other ids.
				requestSender.sendWorkOrderCreateMessage(id,templateName);
				response.getQueuedWorkOrders().add(id);
			} catch (Exception e) {
				logger.error(e);
				response.getFailedIds().put(id,e.getLocalizedMessage());
			}	
		}
		return response;
	}

	@Override
	public Map<String, Integer> getErrorsFromHttpSession(long assetListId)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		Map<String, Integer> errorsMap = new HashMap<String, Integer>();
		// The value is removed as it is read, so a second call for the same list maps the key to
		// null. The map always holds one entry.
		Integer invalidAssets = getValueFromSession(assetListId, INVALID_ASSETS + assetListId);
		errorsMap.put(INVALID_ASSETS + assetListId, invalidAssets);
		return errorsMap;
	}

	/**
	 * Reads and removes a value from the http session.
	 * 
	 * @param assetListId
	 * @param attributeName
	 * @return the value stored with given key in session
	 */
	private Integer getValueFromSession(long assetListId, final String attributeName) {
		// The value was stored as an autoboxed int by addAssetsToTitleList, so the cast holds for
		// that key.
		Integer value = (Integer)httpSession.getAttribute(attributeName);
		httpSession.removeAttribute(attributeName);
		return value;
	}
	
	/**
	 * Sets the http session.
	 * 
	 * @param httpSession
	 *            the http session
	 */
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
}
