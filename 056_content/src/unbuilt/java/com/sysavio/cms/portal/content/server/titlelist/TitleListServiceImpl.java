/*
 * Serves title list operations to the client by delegating to injected local services and
 * converting TitleList entities into UiTitleList objects that carry only title ids. The batch
 * operations loop over ids. export and sendWorkOrderCreateMessage record a success or failure for
 * each id in their response and keep going, while delete lets the first exception stop the loop.
 * save goes through saveWithTransaction, which joins a running JTA transaction or begins and ends
 * its own. Inside it, saveTitleList loads or creates the entity, puts its titles in the client's
 * order and then updates or creates it. export writes each list's XML document to a folder named
 * in a properties file.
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
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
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

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class TitleListServiceImpl implements ITitleListService, NeptuneRemoteService {

    private static final long serialVersionUID = 1L;
    private Logger logger = Logger.getLogger(TitleListServiceImpl.class);

    /**
     * Each service is resolved by name when the instance is constructed and held per instance for
     * every call.
     */
    private ITitleListManager listManager = (ITitleListManager) InjectionUtil.injectInstance("cms/TitleListManager/local",
            ITitleListManager.class);

    private ITitleListSearch listSearchService = (ITitleListSearch) InjectionUtil.injectInstance("cms/TitleListSearch/local",
            ITitleListSearch.class);

    private ITitleListExport listExportService = (ITitleListExport) InjectionUtil.injectInstance("cms/TitleListExport/local",
            ITitleListExport.class);

    private IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance(
            "cms/ConfigurationService/local", IConfigurationService.class);

    private IWorkOrderRequestSender requestSender = (IWorkOrderRequestSender) InjectionUtil.injectInstance("cms/TitleListWorkOrderRequestSender/local", IWorkOrderRequestSender.class);

    /**
     * These values make up export file names in generateFilePath and locate the properties file
     * and key read by getFolderPath.
     */
    private String EXPORT_FILENAME_PREFIX = "TitleList";

    public String EXPORT_FILENAME_DELIMITER = "_";
    public String EXPORT_FILENAME_EXTEN = ".xml";

    private String APPLICATION_UI_CONFIG_FILE_NAME = "contentMgmt.properties";
    private String TITLELIST_EXPORT_FOLDER = "titleListExportFolder";

    private static String APPLICATION_CONFIG_DIR = "contentMgmt";

    public TitleListServiceImpl() {
    }

    public String getRelativePath() {
        return "service/content/titlelistService";
    }

    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public UiTitleList get(long id) {
        TitleList tl = listManager.get(id);
        return createUiObject(tl);
    }

    @Override
    public UiTitleLists getTitlelists(int start, int length, String sortProperty, boolean isAscending) {
        List<UiTitleList> lists = new ArrayList<UiTitleList>();
        // start and length are passed through unchanged; the total count comes from the search
        // result so the client can page.
        TitleListSearchResult result = listSearchService.getTitleLists(start, length, sortProperty, isAscending);
        for (TitleList tl : result.getLists()) {
            // Summary objects get only id, name, description and title ids; unlike createUiObject,
            // no key or total count is set.
            UiTitleList titleList = new UiTitleList(tl.getId(), tl.getName(), tl.getDescription());
            for (com.sysavio.watchpoint.pmm.entities.Title t : tl.getTitles()) {
                titleList.addTitle(new com.sysavio.cms.portal.content.client.model.UiTitle(t.getId()));
            }
            lists.add(titleList);
        }
        return new UiTitleLists(lists, result.getTotalCount());
    }

    @Override
    public void addTitlesToTitleList(long titleListId, List<Long> titleIds) throws NeptuneException {
        try {
            listManager.addTitles(titleListId, titleIds);
        } catch (Exception e) {
            // Only the cause is inspected. An AssetListRuntimeException yields its code name, and
            // a TitlePersistenceException yields its error code with hyphens turned into
            // underscores, e.g. "ABC-12" becomes "ABC_12". Anything else becomes a plain
            // NeptuneException carrying the message only.
            if (e.getCause() instanceof AssetListRuntimeException) {
                throw new TitleListException(((AssetListRuntimeException) e.getCause()).getMessage(),
                        ((AssetListRuntimeException) e.getCause()).getCode().name());
            } else if (e.getCause() instanceof TitlePersistenceException) {
                String errorCode = ((TitlePersistenceException) e.getCause()).getErrorCode();
                errorCode = errorCode.replace("-", "_");
                throw new TitleListException(((TitlePersistenceException) e.getCause()).getMessage(), errorCode);
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void removeTitlesFromTitleList(long titleListId, List<Long> titleIds) {
        listManager.removeTitles(titleListId, titleIds);
    }

    @Override
    @Transactional
    public UiTitleList save(UiTitleList uiTitleList) throws NeptuneException {
    	
        //do everything in this method in a transaction
        TitleListServiceImpl impl = this;
        
        // The work is handed to a static helper with this instance, so the helper can reach the
        // injected listManager and createUiObject.
        UiTitleList t = (UiTitleList) saveWithTransaction(impl, uiTitleList);
        
        return t;
    }

    /**
     * Linear search by id; returns null when no title in the collection has that id.
     */
    private com.sysavio.watchpoint.pmm.entities.Title get(Collection<com.sysavio.watchpoint.pmm.entities.Title> titles, long id) {
        for (com.sysavio.watchpoint.pmm.entities.Title t : titles) {
            if (t.getId() == id) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void delete(List<Long> ids) {
        // No exception is caught, so a failure on one id stops the loop and later ids are not
        // deleted.
        for (long id : ids) {
            listManager.delete(id);
        }
    }

    @Override
    public TitleListExportResponse export(List<Long> ids, String spec) throws NeptuneException {

        TitleListExportResponse response = new TitleListExportResponse();
        String folderPath = null;
        try {
            // The folder is read once before the loop; a configuration failure aborts the whole
            // export before any list is processed.
            folderPath = getFolderPath();
        } catch (Exception e) {
            throw new NeptuneException(e.getLocalizedMessage());
        }

        for (long id : ids) {
            Document tlDoc;
            try {
                tlDoc = listExportService.export(id, spec);
                String filePath = generateFilePath(id, folderPath);
                XMLDocumentUtility.save(tlDoc, filePath);
               
                response.getSucessfulExportTitleList().put(id, filePath);
                
            } catch (Exception e) {
            	logger.error("Error while exporting title[" + id + "]", e);
            	// A failed id is logged and recorded with either the asset list error code name or
            	// the localized message, and the loop moves on to the next id.
            	if(e.getCause() instanceof AssetListRuntimeException ){
            		response.getFailedExportTitleList().put(id, ((AssetListRuntimeException) e.getCause()).getCode().name());
            	}else{
            		response.getFailedExportTitleList().put(id, e.getLocalizedMessage());
            	}
            }

        }
        return response;
    }

    private String getFolderPath() throws Exception {
        File uiConfig = configReaderService.getFile(APPLICATION_CONFIG_DIR, APPLICATION_UI_CONFIG_FILE_NAME);
        Properties props = new Properties();
        // The finally block closes the stream even when load throws.
        FileInputStream in = new FileInputStream(uiConfig);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        // Returns null when the key is absent; File then treats the name as a bare child path,
        // which getAbsolutePath resolves against the working directory.
        String folderPath = props.getProperty(TITLELIST_EXPORT_FOLDER);
        return folderPath;
    }

    private String generateFilePath(long id, String folderPath) {
        // The name is prefix, id and current epoch milliseconds joined by underscores: id 42 at
        // 1000 ms gives "TitleList_42_1000.xml".
        String fileName = new StringBuilder(EXPORT_FILENAME_PREFIX).append(EXPORT_FILENAME_DELIMITER).append(id).append(EXPORT_FILENAME_DELIMITER).append(Calendar.getInstance().getTimeInMillis()).append(EXPORT_FILENAME_EXTEN).toString();
        File f = new File(folderPath, fileName);
        return f.getAbsolutePath();
    }

    private UiTitleList createUiObject(TitleList titleList) {
        UiTitleList uiList = new UiTitleList();
        uiList.setName(titleList.getName());
        uiList.setKey(new UiTitleListKey(titleList.getId()));
        uiList.setDescription(titleList.getDescription());
        List<com.sysavio.cms.portal.content.client.model.UiTitle> titles = new ArrayList<com.sysavio.cms.portal.content.client.model.UiTitle>();
        for (Title t : titleList.getTitles()) {
            titles.add(new com.sysavio.cms.portal.content.client.model.UiTitle(t.getId()));
        }
        uiList.setTitles(titles);
        // The total count equals the number of titles in this list, since the whole list is sent
        // at once.
        uiList.setTotalCount(titles.size());
        return uiList;
    }

    @Override
    public List<String> getTemplates() throws NeptuneException {
        List<String> templates = new ArrayList<String>();
        try {
            // The provider is looked up on every call; any failure, including a missing provider,
            // is rethrown as a NeptuneException with the message only.
            IAssetListTemplateProvider service = (IAssetListTemplateProvider) ServiceRegistry.getDefault().lookup(
                    IAssetListTemplateProvider.class);
            Collection<WorkflowTemplate> workflowTemplates = service.getTemplates();
            for (WorkflowTemplate template : workflowTemplates) {
                templates.add(template.getName());
            }
        } catch (Exception e) {
            throw new NeptuneException(e.getMessage());
        }
        return templates;
    }

    @Override
    public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> ids, String templateName) throws NeptuneException {
        WorkOrderCreateResponse response = new WorkOrderCreateResponse();
        // Each id is sent on its own, so one failure does not stop the others: sent ids go to the
        // queued list, and failed ids are mapped to their error message.
        for (long id : ids) {
            try {
                requestSender.sendWorkOrderCreateMessage(id, templateName);
                response.getQueuedWorkOrders().add(id);
            } catch (Exception e) {
                logger.error(e);
                response.getFailedIds().put(id, e.getLocalizedMessage());
            }
        }
        return response;
    }

    private static final UiTitleList saveTitleList(TitleListServiceImpl impl, UiTitleList uiTitleList) throws UiValidationException {

        // A key id of 0 marks a new list; any other id loads the existing entity so that its
        // titles can be reordered.
        TitleList bTitleList = uiTitleList.getKey().getId() != 0 ? impl.listManager.get(uiTitleList.getKey().getId()) : new TitleList();
        bTitleList.setDescription(uiTitleList.getDescription());
        bTitleList.setName(uiTitleList.getName());
        Collection<com.sysavio.watchpoint.pmm.entities.Title> oldOrderTitles = bTitleList.getTitles();
        List<com.sysavio.watchpoint.pmm.entities.Title> newOrderTitles = new ArrayList<com.sysavio.watchpoint.pmm.entities.Title>();
        // Only titles already in the list are kept, in the client's order. With stored titles 1,
        // 2, 3 and client ids 3, 1, 9, the new order is 3 then 1, and 9 is ignored.
        for (com.sysavio.cms.portal.content.client.model.UiTitle uiTitle : uiTitleList.getTitles()) {
            long uiTitleId = uiTitle.getTitleId();
            com.sysavio.watchpoint.pmm.entities.Title t = impl.get(oldOrderTitles, uiTitleId);
            if (t != null) {
                newOrderTitles.add(t);
            }
        }
        bTitleList.reOrderTitles(newOrderTitles);
        try {
            // The same id test chooses update or create; the returned entity replaces the local
            // one so the UI object reflects what was persisted.
            bTitleList = uiTitleList.getKey().getId() != 0 ? impl.listManager.update(bTitleList) : impl.listManager.create(bTitleList);
        } catch (TitleListValidationException e) {
            // Validation codes are passed to the client as their enum names.
            List<String> errorCodes = new ArrayList<String>();
            for (TitleListErrorCode c : e.getCodes()) {
                errorCodes.add(c.name());
            }
            throw new UiValidationException(errorCodes);
        }

        return impl.createUiObject(bTitleList);

    }
    
	private static final Object saveWithTransaction(TitleListServiceImpl impl, UiTitleList list) throws UiValidationException {
	
    	Object result = null;
		// proceed becomes 1 only when no transaction is active, meaning this method must begin and
		// end one itself.
		int proceed = 0;
		TransactionManager manager = null;
		try {
			// A failed lookup is wrapped in a RuntimeException before any data is touched.
			manager = (TransactionManager)(new InitialContext().lookup("java:TransactionManager"));
			proceed = (manager.getTransaction() == null) ? 1 : 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// When joining an existing transaction, commit and rollback are left to whoever began it,
		// and a UiValidationException propagates unchanged.
		if(proceed == 0) {
			// transaction exists, enter the method.
			result = saveTitleList(impl, list);
		} else {
			// transaction needed.
			try {
				// begin must come before the save and commit after it. Any exception, including a
				// validation failure or a failed commit, leads to rollback and reaches the caller
				// wrapped in a RuntimeException.
				manager.begin();
				result = saveTitleList(impl, list);
				manager.commit();
			} catch(Exception e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
				try {
					// A failed rollback is only logged; the original exception is still the one
					// rethrown.
					manager.rollback();
				} catch (Exception e1) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", e1);
				}
				throw new RuntimeException(e);
			}
		}
	    return result;
	}

}
