/*
 * Portal-side remote service for title lists: it reads and pages them, edits their contents and
 * order, deletes them, exports them to XML files and sends work order requests for them. Each
 * public call first passes a permission name to NeptuneAuthorizationManager.isAuthorized, then
 * hands off to one of the backend services injected from local names when the instance is built.
 * Entities are turned into id-only UI models, and backend exceptions into UI exception types.
 * Export and work order sending handle each id on its own, so one failure is recorded in the
 * response without stopping the rest.
 */
package com.sysavio.cms.portal.content.server.titlelist;

import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListExport;
import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListManager;
import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListSearch;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListErrorCode;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListSearchResult;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListValidationException;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService;
import com.sysavio.cms.portal.content.client.rpc.titlelist.UiValidationException;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListException;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListExportResponse;
import com.sysavio.cms.portal.content.client.tab.titlelist.UiTitleListKey;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.assetlist.AssetListRuntimeException;
import com.sysavio.watchpoint.pmm.assetlist.IAssetListTemplateProvider;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleList;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class TitleListServiceImpl implements ITitleListService, NeptuneRemoteService {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used by export and work order sending to log the failure of a single id before it is
	 * recorded in the response.
	 */
	private Logger logger = Logger.getLogger(TitleListServiceImpl.class);
	/* TitleList Manager */
	private ITitleListManager listManager = (ITitleListManager) InjectionUtil
			.injectInstance("cms/TitleListManager/local",
					ITitleListManager.class);

	/* TitleList Search */
	private ITitleListSearch listSearchService = (ITitleListSearch) InjectionUtil
			.injectInstance("cms/TitleListSearch/local",
					ITitleListSearch.class);
	
	/* ITitleListExport */
	private ITitleListExport listExportService = (ITitleListExport) InjectionUtil
			.injectInstance("cms/TitleListExport/local",
					ITitleListExport.class);
	
	/* IConfigurationService */
	private IConfigurationService configReaderService = (IConfigurationService) InjectionUtil
			.injectInstance("cms/ConfigurationService/local",
					IConfigurationService.class);
	
	 /* IWorkOrderRequestSender */
	private IWorkOrderRequestSender requestSender = (IWorkOrderRequestSender) InjectionUtil
			.injectInstance("cms/TitleListWorkOrderRequestSender/local",
					IWorkOrderRequestSender.class);
	
	/** Export file name prefix */
	private String EXPORT_FILENAME_PREFIX = "TitleList";
	
	/** Export file name delimiter */
	public String EXPORT_FILENAME_DELIMITER = "_";
	
	/** Export file extension */
	public String EXPORT_FILENAME_EXTEN = ".xml";
	
	/** File name in the configuration reader containing the configuration required for UI  */
	private String APPLICATION_UI_CONFIG_FILE_NAME = "contentMgmt.properties";	
	
	/** Name of the export folder, set in the properties file */
	private String TITLELIST_EXPORT_FOLDER = "titleListExportFolder";
	
	/** Folder name in the configuration reader used for UI configuration */
	private static String APPLICATION_CONFIG_DIR = "contentMgmt";
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath() {		
		return "service/content/titlelistService";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#get(long)
	 */
	public UiTitleList get(long titleListId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		// The loaded entity goes through createUiObject, so the result holds only title ids and
		// not title details.
		TitleList tl = listManager.get(titleListId);
		return createUiObject(tl);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#getTitlelists(int, int, java.lang.String, boolean)
	 */
	@SuppressWarnings("unchecked")
	public UiTitleLists getTitlelists(int start, int length, String sortProperty, boolean isAscending)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View");
		List<UiTitleList> lists = new ArrayList<UiTitleList>();
		// Paging and sort arguments go to the search service unchanged.
		TitleListSearchResult result = listSearchService.getTitleLists(start, length, sortProperty, isAscending);
		for(TitleList tl: result.getLists()){
			// Unlike createUiObject, this builds each list through the constructor and does not
			// set a per-list total count.
			UiTitleList titleList = new UiTitleList(tl.getId().longValue(),tl.getName(),tl.getDescription());
			for(Title t:(Collection<Title>)tl.getTitles()) {
				titleList.addTitle(new UiTitle(t.getId().longValue()));
			} 
			lists.add(titleList);
		}
		// The total comes from the search result, so it counts every matching list and not just
		// this page, for example 10 lists returned out of 250.
		return new UiTitleLists(lists, result.getTotalCount());
		
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#addTitlesToTitleList(long, java.util.List)
	 */
	@Override
	public void addTitlesToTitleList(long titleListId, List<Long> titleIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");
		try{
			listManager.addTitles(titleListId, titleIds);
		}catch(Exception e){
			// The cause is inspected rather than the caught exception, so only backend errors
			// wrapped one level deep are turned into coded TitleListExceptions.
			if(e.getCause() instanceof AssetListRuntimeException){	
				throw new TitleListException(((AssetListRuntimeException)e.getCause()).getMessage(),((AssetListRuntimeException)e.getCause()).getCode().name());
			}else if(e.getCause() instanceof TitlePersistenceException){	
				String errorCode= ((TitlePersistenceException)e.getCause()).getErrorCode();
				// Hyphens in the persistence error code become underscores, for example "A-B"
				// becomes "A_B".
				errorCode=errorCode.replace("-","_");
				throw new TitleListException(((TitlePersistenceException)e.getCause()).getMessage(),errorCode);
			}else{
				// Any other failure keeps only its localized message, and the code and cause are
				// dropped.
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#removeTitlesFromTitleList(long, java.util.List)
	 */
	public void removeTitlesFromTitleList(long titleListId, List<Long> titleIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Modify");
		// No translation happens here, so backend exceptions propagate exactly as listManager
		// throws them.
		listManager.removeTitles(titleListId, titleIds);
		
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#save(com.sysavio.cms.portal.content.client.model.UiTitleList)
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public UiTitleList save(UiTitleList uiTitleList) throws NeptuneException {		
		
		long titleListId = uiTitleList.getKey().getId();
		// An id of 0 marks a list not yet stored. Any other id, such as 42, is an edit that needs
		// Modify rather than Create and loads the stored entity first.
		boolean isEdit = titleListId != 0 ? true : false;
		String permission = isEdit ? "AssetListManagement_Modify" : "AssetListManagement_Create";
		NeptuneAuthorizationManager.isAuthorized(permission);
		
		TitleList bTitleList = isEdit ? listManager.get(titleListId) : new TitleList();
		bTitleList.setDescription(uiTitleList.getDescription());
		bTitleList.setName(uiTitleList.getName());
		
		
		// Titles are matched only against those already in the entity, so save can reorder or drop
		// titles but never adds one. New titles go through addTitlesToTitleList.
		Collection<Title> oldOrderTitles = bTitleList.getTitles();
		List<Title> newOrderTitles = new ArrayList<Title>();
		for (UiTitle uiTitle : uiTitleList.getTitles()) {
			long uiTitleId = uiTitle.getTitleId();
			// Example: the entity holds titles 5, 7 and 9 and the UI sends 9, 5, 11. Then
			// newOrderTitles is [9, 5], and 11 is ignored because it is not in the entity.
			Title t = get(oldOrderTitles,uiTitleId);			
			if (t != null) {
				newOrderTitles.add(t);
			}
		}
		
		bTitleList.reOrderTitles(newOrderTitles);

		try {
			// The result of update or create replaces the local reference, so the returned UI
			// object reflects what the manager handed back, including the id of a new list.
			bTitleList = isEdit ? listManager.update(bTitleList) : listManager.create(bTitleList);
		} catch (TitleListValidationException e) {
			List<String> errorCodes = new ArrayList<String>();			
			// Each validation code is sent to the client by its enum name, so renaming a
			// TitleListErrorCode constant changes what the UI receives.
			for (TitleListErrorCode c : e.getCodes()) {
				errorCodes.add(c.name());
			}
			throw new UiValidationException(errorCodes);
		}
		return createUiObject(bTitleList);				
	}
	
	/**
	 * Linear search by id that returns null when nothing matches. Save calls it once per UI title,
	 * so its cost is the product of the two list sizes.
	 */
	private Title get(Collection<Title> titles ,long titleId) {
		for (Title t : titles) {
			if (t.getId().longValue() == titleId) {
				return t;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#delete(java.util.List)
	 */
	public void delete(List<Long> ids) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_Delete");
		// Ids are deleted one at a time. If one delete throws, the ids before it have already been
		// passed to delete and the ones after it are not attempted.
		for (long id: ids) {
			listManager.delete(id);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService#export(java.util.List, java.lang.String)
	 */
	@Override
	public TitleListExportResponse export(List<Long> ids, String exportTemplate)
			throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized("AssetListManagement_View","AssetListManagement_Modify");
		
		TitleListExportResponse response = new TitleListExportResponse();

		String folderPath;
		// Failing to read the folder aborts the whole export before any file is written, unlike
		// the per-id failures below.
		try {
			folderPath = getFolderPath();
		} catch (Exception e) {			
			throw new NeptuneException(e.getLocalizedMessage());
		}
		for (long id : ids) {
			try{
				Document tlDoc = listExportService.export(id, exportTemplate);	
				// The path is built after the export document is produced, so each list gets its
				// own timestamped name.
				String filePath = generateFilePath(id, folderPath);
				XMLDocumentUtility.save(tlDoc, filePath);
				// On success the id maps to the written file path. On failure, in the catch below,
				// it maps to the backend error code name if there is one, or to the exception
				// message otherwise.
				response.getSucessfulExportTitleList().put(id, filePath);
			}catch(Exception e){
				logger.error("Error while exporting title["+id+"]", e);
				if (e.getCause() instanceof AssetListRuntimeException) {
					response.getFailedExportTitleList().put(id, ((AssetListRuntimeException) e.getCause()).getCode().name());
				} else {
					response.getFailedExportTitleList().put(id, e.getLocalizedMessage());
				}
			}
		}			
		return response;		
	}
	
	/**
	 * Returns the export folder path configured in the system configuration files
	 * @return The export folder path configured in the system configuration files 
	 * @throws Exception Exception,if error occurs while reading the path from properties file
	 */
	private String getFolderPath() throws Exception
	{
		//get the path for export folder from the user application configuration.
		File uiConfig = configReaderService.getFile(APPLICATION_CONFIG_DIR, APPLICATION_UI_CONFIG_FILE_NAME);
		Properties props = new Properties();
		// The stream is closed in the finally block even when loading the properties fails.
		FileInputStream in = new FileInputStream(uiConfig);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		// Returns null if the properties file lacks the key. generateFilePath then receives a null
		// folder, and java.io.File treats the name as a path relative to the working directory.
		String folderPath = props.getProperty(TITLELIST_EXPORT_FOLDER); 
		
		return folderPath;
	}
	
	/**
	 * Generate the file name to be exported. File will be on the below format
	 * firstPartofFile_TitileListID_ExportedTime.xml
	 * 
	 * @param titleListID
	 *            TitleList id
	 * @param exportFolder
	 * 			  Folder path in which the title list will be exported
	 * @return The created file path including the exportFolder path
	 */
	private String generateFilePath(long titleListID, String exportFolder) {
		
		// Example: list 12 exported when the clock reads 1234567890 ms becomes
		// "TitleList_12_1234567890.xml". Two exports of the same list within the same millisecond
		// get the same name.
		String fileName = EXPORT_FILENAME_PREFIX + EXPORT_FILENAME_DELIMITER + titleListID + EXPORT_FILENAME_DELIMITER
				+ Calendar.getInstance().getTimeInMillis() + EXPORT_FILENAME_EXTEN;
		File f = new File(exportFolder, fileName);
				
		// Returns an absolute path, so the response shows the resolved location even when the
		// configured folder is relative.
		return f.getAbsolutePath();
	}

	/**
	 * Create UITitle list
	 * 
	 * @param titleList the title list entity to convert
	 * @return the UI model of the title list
	 */
	private UiTitleList createUiObject(TitleList titleList) {
		UiTitleList uiList = new UiTitleList();
		uiList.setName(titleList.getName());
		// getId must be non-null, so this expects an entity that has been stored or loaded.
		uiList.setKey(new UiTitleListKey(titleList.getId().longValue()));
		uiList.setDescription(titleList.getDescription());
		List<UiTitle> titles = new ArrayList<UiTitle>();
		
		for (Title t : titleList.getTitles()) {
			titles.add(new UiTitle(t.getId().longValue()));
		}
		uiList.setTitles(titles);
		// totalCount here is the number of titles in this list, not a count of lists.
		uiList.setTotalCount(titles.size());
		return uiList;
	}

	/**
	 * Get the available workflow templates.
	 * 
	 * @return List of available workflow templates.
	 */
	@Override
	public List<String> getTemplates() throws NeptuneException 
	{
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		
		List<String> templates = new ArrayList<String>();
		
		try
		{
			// The provider is looked up from the default registry on every call rather than
			// cached.
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IAssetListTemplateProvider service = (IAssetListTemplateProvider) registry.lookup(IAssetListTemplateProvider.class);
			Collection<WorkflowTemplate> workflowTemplates = service.getTemplates();
			for (WorkflowTemplate template : workflowTemplates)
			{
				// Only template names are returned. sendWorkOrderCreateMessage later receives one
				// of these names as templateName.
				templates.add(template.getName());
			
			}
		}
		catch(Exception e)
		{
			// Every failure, including a failed lookup or cast, is reduced to its message.
			throw new NeptuneException(e.getMessage());
		}
		return templates;
	}

	/**
	 * Creates a WorkOrder and sends a request to workflow manager to create the WorkFlow.
	 */
	@Override
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> ids,String templateName) throws NeptuneException 
	{
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		 // Object to distribute to the caller of this method
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		for (long id : ids) 
		{
			try
			{				
				 // Call WorkOrder Creation method
				 requestSender.sendWorkOrderCreateMessage(id, templateName);
				 // An id is listed as queued once the request is sent without throwing. This says
				 // the message went out, not that a workflow exists.
				 response.getQueuedWorkOrders().add(id);
			}
			catch (Exception e)
			{
				 logger.error(e);
				 // Failures map the id to its localized message, and the loop goes on with the
				 // next id.
				 response.getFailedIds().put(id,e.getLocalizedMessage());
			}
		}				
		
		return response;
	}
}
