/*
 * Server-side remote service that lets a client page through, read, create, edit, reorder, delete
 * and export title lists, add title assets to them and queue work orders for them. Most public
 * calls first call NeptuneAuthorizationManager.isAuthorized with a permission name, then hand off
 * to injected managers and convert between AssetList entities and the client's Ui model objects.
 * addAssetsToTitleList stores in the HTTP session how many assets it skipped for a content class
 * mismatch, and getErrorsFromHttpSession reads and removes that count, so each count is reported
 * once. setHttpSession must be called before either of those two methods. Validation failures
 * reach the client as UiValidationException carrying error code names or custom messages.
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
import com.sysavio.workflow.core.WorkflowTemplate;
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
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * <code>TitleListServiceImpl</code> is a data access service interface to
 * enable CRUD of a TitleList
 * 
 * 
 */
public class TitleListServiceImpl implements ITitleListService, NeptuneRemoteService {
	/**
	 * Prefix of the session attribute that holds the skipped-asset count; the list id is appended,
	 * so list 42 uses the attribute "invalidAssets42".
	 */
	private static final String INVALID_ASSETS = "invalidAssets";
	private Logger logger = Logger.getLogger(TitleListServiceImpl.class);
	/**
	 * The managers, search service and sender below are looked up through InjectionUtil by name
	 * once, when the instance is created.
	 */
	private IAssetListManager assetListManager = InjectionUtil.injectInstance("cms/AssetListManager/local", IAssetListManager.class);
	private IAssetListTypeManager assetListTypeManager = InjectionUtil.injectInstance("cms/AssetListTypeManager/local", IAssetListTypeManager.class);

	private ITitleListSearch listSearchService =
	         InjectionUtil.injectInstance("cms/TitleListSearch/local", ITitleListSearch.class);
	
	private IWorkOrderRequestSender requestSender = InjectionUtil.injectInstance("cms/TitleListWorkOrderRequestSender/local", IWorkOrderRequestSender.class);

	/**
	 * Null until setHttpSession is called; addAssetsToTitleList and getValueFromSession
	 * dereference it, so they throw NullPointerException before then.
	 */
	private HttpSession httpSession;
	
	//format for date
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath()
	{
		// Path, relative to the service root, at which this service is exposed.
		return "service/content/titlelistService";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation()
	{
		// Reports the runtime class, so a subclass registers itself rather than this class.
		return this.getClass();
	}

	/**
	 * Loads one list and converts it fully with createUiObject; the list must exist, since
	 * createUiObject dereferences the entity.
	 */
	@Override
	public UiTitleList get(long id) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");

		AssetList al = assetListManager.get(id);
		return createUiObject(al);
	}

	/**
	 * Returns one page from the search service, with total count for paging; each list is built
	 * lightly with only title ids per element, no asset ids or metadata.
	 */
	@Override
	public UiTitleLists getTitlelists(int start, int length, String sortProperty, boolean isAscending) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		List<UiTitleList> lists = new ArrayList<UiTitleList>();

		TitleListSearchResult result = listSearchService.getTitleLists(start, length, sortProperty, isAscending);

		for (AssetList al : result.getLists())
		{
			UiTitleList titleList = new UiTitleList(al.getId(), al.getName(), al.getDescription());
			titleList.setContentClass(al.getContentClass());
			titleList.setType(al.getType());
			
			for (AssetListAssetMap t : al.getAssetsMap())
			{
				// Null entries in the stored asset map collection are skipped rather than failing
				// the page.
				if (t == null) continue;
				titleList.addAsset(new UiAssetMap(t.getId(), new UiTitle(t.getTitle().getId())));
			}
			lists.add(titleList);
		}
		return new UiTitleLists(lists, result.getTotalCount());
	}
	
	/**
	 * For each title id the title is loaded once, then each of its asset ids is run through the
	 * type's validator (if the type has one) and then checked against the list's content class.
	 * Example: list class 5, input {10:[1,2], 11:[3]}, title 10 class 5, title 11 class 7 gives
	 * pairs (10,1),(10,2) added and a skipped count of 1. The validator runs before the class
	 * check, so mismatched assets can still raise validation errors. If the list is not found, an
	 * empty pair list is passed on and 0 is stored.
	 */
	@Transactional
	@Override
	public void addAssetsToTitleList(long assetListId, Map<Long, List<Long>> titleAssetIdsMap) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");
		int invalid = 0;
		try
		{
			List<TitleAssetId> titleAssetsToAdd = new ArrayList<TitleAssetId>();
			AssetList assetList = assetListManager.get(assetListId);
			if (assetList != null)
			{
				Long alContentClass = assetList.getContentClass();
				IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
				Set<Entry<Long, List<Long>>> entries = titleAssetIdsMap.entrySet();
			
				for (Entry<Long, List<Long>> entry : entries)
				{
					Long titleId = entry.getKey();
					Title title = getTitleManager().get(titleId);
					for (Long assetId : entry.getValue())
					{
						if(validator != null)
							validator.validateAssetToAdd(title, assetId, assetList);
						
						// A list without a content class accepts titles of any class.
						if (alContentClass != null && !alContentClass.equals(title.getContentClassId()) )
						{
							invalid++;
							continue;
						}
						titleAssetsToAdd.add(new TitleAssetId(titleId, assetId));
					}
				}
			}
			// The count is stored before addAssets, so it stays in the session even if adding
			// fails.
			this.httpSession.setAttribute(INVALID_ASSETS + assetListId, invalid);
			assetListManager.addAssets(assetListId, titleAssetsToAdd);		
		}
		
		catch(AssetListValidationException e)
		{
			// Each error code becomes one message: CUSTOM_ERROR uses the exception's message,
			// other codes use their toString form.
			List errorCodesList = new ArrayList();
			List<AssetListErrorCode> errorCodes = e.getCodes();
			for (int i = 0; i < errorCodes.size(); i++) 
			{
				AssetListErrorCode code = errorCodes.get(i);
				String errorMessage = "";
				if(code.equals(AssetListErrorCode.CUSTOM_ERROR) )
				{
					errorMessage = e.getMessage();
				}
				else{
					errorMessage = code.toString();
				}
				errorCodesList.add(errorMessage);
			}
			UiValidationException uiValidationException = new UiValidationException(errorCodesList);
			throw uiValidationException;
		}
		
		catch(Exception e){
			if(e.getCause() instanceof AssetListRuntimeException){
				throw new TitleListException(((AssetListRuntimeException)e.getCause()).getMessage(), ((AssetListRuntimeException)e.getCause()).getCode().name());
			}else if(e.getCause() instanceof TitlePersistenceException){
				String  errorCode = ((TitlePersistenceException)e.getCause()).getErrorCode();
				// Hyphens become underscores, so an error code "TP-01" is sent as "TP_01".
				errorCode = errorCode.replace("-", "_");
				throw new TitleListException(((TitlePersistenceException)e.getCause()).getMessage(), errorCode);
			}else{
				throw new TitleListException(e.getMessage(), "UNEXPECTED_ERROR");
			}
			
		}
		
	}

	/**
	 * Looked up from the service registry on each call, which here means once per title in the
	 * input map.
	 */
	private ITitleManager getTitleManager()
	{
		return (ITitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	/**
	 * The ids are element ids, that is asset map ids within the list, not asset ids.
	 */
	@Override
	public void removeAssetsFromTitleList(long titleListId, List<Long> elementIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");
		assetListManager.removeAssetsWithElementId(titleListId, elementIds);
	}

	/**
	 * Id 0 marks a new list, which needs the Create permission and starts from a fresh entity; any
	 * other id loads the stored list and needs Modify. Scalar fields are copied, elements
	 * reordered, list and element metadata upserted, and only then is the entity created or
	 * updated.
	 */
	@Transactional
	@Override
	public UiTitleList save(UiTitleList uiTitleList) throws NeptuneException
	{
		long titleListId = uiTitleList.getKey().getId();
		boolean isEdit = (titleListId != 0);

		String permission = (isEdit) ? "AssetListManagement_Modify" : "AssetListManagement_Create";
		NeptuneAuthorizationManager.isAuthorized(permission);

		AssetList bAssetList = (isEdit) ? assetListManager.get(titleListId) : new AssetList();

		bAssetList.setDescription(uiTitleList.getDescription());
		bAssetList.setName(uiTitleList.getName());
		bAssetList.setContentClass(uiTitleList.getContentClass());
		bAssetList.setType(uiTitleList.getType());

		// The stored asset maps are reordered to follow the order of elements sent by the client.
		// Each element is found by its element id. An id the list does not hold is skipped.
		Collection<AssetListAssetMap> oldOrderAssetMaps = bAssetList.getAssetsMap();
		// Example: stored element ids 7, 8, 9 and client ids 9, 7, 99 give the new order [9, 7];
		// 99 is skipped.
		List<AssetListAssetMap> newOrderAssetMaps = new ArrayList<AssetListAssetMap>();
				
		AssetListAssetMap alam;
		for (UiAssetMap uiAssetMap : uiTitleList.getAssets()) 
		{
			long elementId = uiAssetMap.getId();
			alam = get(oldOrderAssetMaps, elementId);
			if (alam != null)
			{
				newOrderAssetMaps.add(alam);
			}
		}
		bAssetList.reOrderAssetMaps(newOrderAssetMaps);
		
		// List metadata is matched by name: an existing entry is updated in place, a missing one
		// is created and attached to the list before its value is set.
		for(UiMetadataField listMetadataField : uiTitleList.getMetadataFields())
		{		
			AssetListMetadata alMetadata = bAssetList.getAssetListMetadata(listMetadataField.getName());
			if(alMetadata == null)
			{
				alMetadata =  new AssetListMetadata();
				alMetadata.setAssetList(bAssetList);
				alMetadata.setName(listMetadataField.getName());
				bAssetList.getListMetadata().add(alMetadata);
			}
			setMetadataTypeAndValueFromUiMetadata(alMetadata, listMetadataField);	
		}
				
		// Second pass over the client elements, looked up in the reordered maps; unknown element
		// ids are skipped, so save cannot add new elements, only annotate existing ones.
		for (UiAssetMap uiAssetMap : uiTitleList.getAssets()) 
		{
			long elementId = uiAssetMap.getId();
			alam = get(bAssetList.getAssetsMap(), elementId);
			if (alam == null)
			{
				continue;
			}
			
			for(UiMetadataField elementMetadataField : uiAssetMap.getMetadataFields())
			{
				AssetListElementMetadata elementMetadata = alam.getAssetListElementMetadata(elementMetadataField.getName());
				if(elementMetadata == null)
				{
					elementMetadata = new AssetListElementMetadata();
					elementMetadata.setAssetListAssetMap(alam);
					elementMetadata.setName(elementMetadataField.getName());
					alam.getListElementMetadata().add(elementMetadata);
				}
				setMetadataTypeAndValueFromUiMetadata(elementMetadata, elementMetadataField);				
			}			
		}		
		
		// Validation failures here use code.name() for non-custom codes; the returned entity is
		// converted so the client sees ids assigned on create.
		try {
			bAssetList = isEdit ? assetListManager.update(bAssetList) : assetListManager.create(bAssetList);		
	
		}		
		catch(AssetListValidationException e)
		{
			List errorCodesList = new ArrayList();
			List<AssetListErrorCode> errorCodes = e.getCodes();
			for (int i = 0; i < errorCodes.size(); i++) 
			{
				AssetListErrorCode code = errorCodes.get(i);
				String errorMessage = "";
				if(code.equals(AssetListErrorCode.CUSTOM_ERROR) )
				{
					errorMessage = e.getMessage();
				}
				else{
					errorMessage = code.name();
				}
				errorCodesList.add(errorMessage);
			}
			throw new UiValidationException(errorCodesList);
		}
		
		return createUiObject(bAssetList);
	}	
	
	/**
	 * Element metadata accepts only IMAGE, STRING and INTEGER; any other type leaves the entry
	 * unchanged. Types are compared by their string forms, so the client and entity enums must
	 * share them.
	 */
	private void setMetadataTypeAndValueFromUiMetadata(AssetListElementMetadata elementMetadata, UiMetadataField metadataField) 
	{		
		String dataTypeValue = metadataField.getDataType().toString();
		if(dataTypeValue.equals(AssetListElementDataType.IMAGE.toString()))
		{
			elementMetadata.setDataType(AssetListElementDataType.IMAGE);
			elementMetadata.setImageValue(convertToImage(metadataField.getValue()));
		}
		else if(dataTypeValue.equals(AssetListElementDataType.STRING.toString()))
		{
			elementMetadata.setDataType(AssetListElementDataType.STRING);
			elementMetadata.setStringValue(metadataField.getValue());
		}
		else if(dataTypeValue.equals(AssetListElementDataType.INTEGER.toString()))
		{
			elementMetadata.setDataType(AssetListElementDataType.INTEGER);
			elementMetadata.setIntegerValue(convertToLong(metadataField.getValue()));
		}	
	}	
	
	/**
	 * List metadata supports seven types, matched by string form; TIME is kept as the raw string,
	 * and an unmatched type leaves the entry unchanged.
	 */
	private void setMetadataTypeAndValueFromUiMetadata(AssetListMetadata alMetadata, UiMetadataField metadataField) 
	{
		String dataTypeValue = metadataField.getDataType().toString();
		
		if(dataTypeValue.equals(DataType.BOOLEAN.toString()))
		{
			alMetadata.setDataType(DataType.BOOLEAN);
			alMetadata.setBooleanValue(convertToBoolean(metadataField.getValue()));
		}
		else if(dataTypeValue.equals(DataType.DATE.toString()))
		{
			alMetadata.setDataType(DataType.DATE);
			alMetadata.setDateValue(convertToDate(metadataField.getValue()));
		}
		else if(dataTypeValue.equals(DataType.FLOAT.toString()))
		{
			alMetadata.setDataType(DataType.FLOAT);
			alMetadata.setFloatValue(convertToFloat(metadataField.getValue()));
		}
		else if(dataTypeValue.equals(DataType.IMAGE.toString()))
		{
			alMetadata.setDataType(DataType.IMAGE);
			alMetadata.setImageValue(convertToImage(metadataField.getValue()));
		}	
		else if(dataTypeValue.equals(DataType.INTEGER.toString()))
		{
			alMetadata.setDataType(DataType.INTEGER);
			alMetadata.setIntegerValue(convertToLong(metadataField.getValue()));
		}
		else if(dataTypeValue.equals(DataType.STRING.toString()))
		{
			alMetadata.setDataType(DataType.STRING);
			alMetadata.setStringValue(metadataField.getValue());
		}
		else if(dataTypeValue.equals(DataType.TIME.toString()))
		{
			alMetadata.setDataType(DataType.TIME);
			alMetadata.setTimeValue(metadataField.getValue());
		}
	}

	/**
	 * Decodes the Base64 text into image bytes using the platform default charset for the string's
	 * bytes; null stays null.
	 */
	private byte[] convertToImage(String value) {
		byte[] image = null;
		if(value != null)
		{
			image = new Base64().decode(value.getBytes());
		}	
		return image;
	}

	/**
	 * Blank or null gives null. The untrimmed value is parsed, so "TRUE" gives true but " true" or
	 * "yes" gives false.
	 */
	private Boolean convertToBoolean(String value) {
		Boolean result = null;
		
		if(value != null && !"".equals(value.trim()))
		{
			result = Boolean.parseBoolean(value);				
		}			
		
		return result;
	}	
	
	/**
	 * Blank or null gives null; text that does not parse is logged and also gives null rather than
	 * failing the save.
	 */
	private Float convertToFloat(String value) {
		Float number = null;
		
		if(value != null && !"".equals(value.trim()))
		{
			try
			{
				number = Float.parseFloat(value);
			}
			catch(NumberFormatException nfe)
			{
				logger.error(nfe);
			}			
		}			
		
		return number;
	}	
	
	/**
	 * Long.parseLong does not trim, so " 5" fails to parse, is logged and yields null.
	 */
	private Long convertToLong(String value) {
		Long number = null;
		
		if(value != null && !"".equals(value.trim()))
		{
			try
			{
				number = Long.parseLong(value);
			}
			catch(NumberFormatException nfe)
			{
				logger.error(nfe);
			}			
		}			
		
		return number;
	}	
	
	/**
	 * Parses yyyy-MM-dd with a new formatter per call, giving midnight in the JVM default time
	 * zone; blank or unparsable input yields null, the latter logged. The formatter is lenient by
	 * default and parse ignores trailing text.
	 */
	private Date convertToDate(String value) {
		String inputFormat = DATE_FORMAT;
		Date date = null;

		if(value != null && !"".equals(value.trim()))
		{
			try
			{
				DateFormat formatter = new SimpleDateFormat(inputFormat);
				date = formatter.parse(value);		
			}
			catch(ParseException pe)
			{
				logger.error(pe);
			}			
		}			
		
		return date;
	}	

	/*
	 * Returns the AssetMap entity from the assetMaps collection for the given assetMapId
	 */
	private AssetListAssetMap get(Collection<AssetListAssetMap> assetMaps, long id) {
		for (AssetListAssetMap alam : assetMaps) {
			if (alam.getId() == id) {
				return alam;
			}
		}
		return null;
	}

	/**
	 * Each id is deleted on its own; a delete failure is recorded and the rest are still tried,
	 * then all messages are thrown together in one UiValidationException.
	 */
	@Override
	public void delete(List<Long> ids) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Delete");
	
		List<String> errorCodes = new ArrayList<String>();
		for (long id : ids) {
			try{
				assetListManager.delete(id);
			}catch(AssetListDeleteException e){
				errorCodes.add(e.getMessage());
			}
		}
		if(!errorCodes.isEmpty()){
			throw new UiValidationException(errorCodes);
		}
	}

	/**
	 * Partial results: each id lands in either the success map, with its export file path, or the
	 * failure map, with a message that falls back to the cause's message when the exception has
	 * none.
	 */
	@Override
	public TitleListExportResponse export(List<Long> ids) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View", "AssetListManagement_Modify");
		TitleListExportResponse response = new TitleListExportResponse();
		
		for (long id : ids) {
			try{
				String exportFilePath = assetListManager.export(id);
				response.getSucessfulExportTitleList().put(id, exportFilePath);
			}catch(Exception e){
				logger.error("Error while exporting title["+id+"]", e);
				String message = e.getLocalizedMessage();
				if (message == null && e.getCause() != null) {
					message = e.getCause().getLocalizedMessage();
				}
				response.getFailedExportTitleList().put(id , message);
			}
		}
		return response;
	}


	/**
	 * Full conversion including asset ids; the total count is the number of elements, and each
	 * element's title must be non-null.
	 */
	private UiTitleList createUiObject(AssetList titleList) {
		UiTitleList uiList = new UiTitleList();
		uiList.setName(titleList.getName());

		uiList.setKey(new UiTitleListKey(titleList.getId()));
		uiList.setDescription(titleList.getDescription());
		uiList.setType(titleList.getType());
		uiList.setContentClass(titleList.getContentClass());

		List<UiAssetMap> assets = new ArrayList<UiAssetMap>();
		for (AssetListAssetMap alam : titleList.getAssetsMap()) 
		{
			UiTitle uiTitle = new UiTitle(alam.getTitle().getId());
			UiAsset uiAsset = new UiAsset(alam.getAssetId());
			
			assets.add(new UiAssetMap(alam.getId(), uiTitle, uiAsset));
		}
		uiList.setAssets(assets);
		uiList.setTotalCount(assets.size());
		return uiList;
	}

	/**
	 * Lists names of workflow templates annotated with Category TitleListProcessing; any failure
	 * is rethrown as a NeptuneException carrying only the message.
	 */
	@Override
	public List<String> getTemplates() throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		List<String> templates = new ArrayList<String>();

		try
		{
			ITitleTemplateProvider service = (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
			Collection<WorkflowTemplate> workflowTemplates = service.getTemplatesWithAnnotation("Category", "TitleListProcessing");

			for (WorkflowTemplate template : workflowTemplates)
			{
				templates.add(template.getName());
			}
		}
		catch (Exception e)
		{
			throw new NeptuneException(e.getMessage());
		}
		return templates;
	}

	/**
	 * Each id is queued independently; failures are logged and returned per id with their message
	 * instead of stopping the loop.
	 */
	@Override
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> ids, String templateName) throws NeptuneException 
	{
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		for (long id : ids) 
		{
			try
			{
				requestSender.sendWorkOrderCreateMessage(id, templateName);
				response.getQueuedWorkOrders().add(id);
			}
			catch(Exception e)
			{
				logger.error(e);
				response.getFailedIds().put(id , e.getLocalizedMessage());
			}
		}
		return response;
	}
	
	/**
	 * The result map has a single key, prefix plus list id; its value is null if no add has stored
	 * a count since the last read.
	 */
	@Override
	public Map<String,Integer> getErrorsFromHttpSession(long assetListId) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		Map<String,Integer> errorsMap = new HashMap<String, Integer>();
		Integer invalidAssets = getValueFromSession(assetListId, INVALID_ASSETS + assetListId);
		errorsMap.put(INVALID_ASSETS + assetListId, invalidAssets);		
		return errorsMap;
	}

	/**
	 * Reads then removes the attribute, so a second read for the same list returns null until the
	 * next add.
	 */
	private Integer getValueFromSession(long assetListId, String attributeName)
	{
		Integer value = (Integer) this.httpSession.getAttribute(attributeName);
		this.httpSession.removeAttribute(attributeName);
		return value;
	}
	
	/**
	 * Must be called with the caller's session before addAssetsToTitleList or
	 * getErrorsFromHttpSession.
	 */
	public void setHttpSession(HttpSession httpSession)
	{
		this.httpSession = httpSession;
	}

}
