/*
 * Handles title lists (AssetList entities) through the current Hibernate session: create, update,
 * delete, paged search, count, and adding or removing title/asset entries. Writes go through a
 * type-specific validator from the type manager when one exists, then name and description checks,
 * then a shared save step. After each write, save finds the titles whose package field points at
 * the list id and raises a UI-updated event for each. Export resolves a configured folder,
 * validates the list and hands it to the type's exporter. Every read and write uses the caller's
 * current session and transaction, and nothing here commits or flushes explicitly.
 */
package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.TitleAssetId;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListDeleteException;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListDeleteValidator;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeManager;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Manages CRUD for title list entity
 */
@Stateless
@TransactionAttribute
public class AssetListManager implements IAssetListManager
{
    /**
     * Collaborators are looked up by name when the bean instance is constructed, not on each call.
     */
    private IAssetListTypeManager assetListTypeManager = InjectionUtil.injectInstance("cms/AssetListTypeManager/local",
            IAssetListTypeManager.class);
    
    private IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
            IConfigurationService.class);
    
    private String TITLELIST_EXPORT_FOLDER = "titleListExportFolder";

	/**
	 * Package field whose value holds the id of the list a title belongs to. save() uses it to
	 * find the affected titles.
	 */
	private final static String FIELDS_VOD_PLAYLIST_ID = "/Fields/VodPlaylistId";
	private ITitleSearchService titleSearchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local",
            ITitleSearchService.class);
	/**
	 * Configuration package that holds the export folder property.
	 */
	private static String TITLELIST_PACKAGE_NAME = "com.ericsson.cms.titlelist";
	
	
    protected Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }

    private ITitleManager getTitleManager()
    {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    /**
     * Saves or updates the list in the current session, then notifies every title linked to it.
     * The search builds one EQUAL predicate on the package field, and each matching title id gets
     * a UI-updated event. Any failure, including in the search or the events, becomes a
     * RuntimeException naming the list.
     */
    private AssetList save(AssetList assetList)
    {
        try
        {
            Session session = getSession();
            session.saveOrUpdate(assetList);
            
            
    		PredicateRightValue prv = new PredicateRightValue();
    		prv.setFieldLeft(FIELDS_VOD_PLAYLIST_ID);
    		prv.setFieldLeftSectionType("PACKAGE");
    		prv.setFieldTypeLhs(FieldType.ASSET);
    		prv.setDataType("string");
    		prv.setOperator(LogicalOperator.EQUAL);
    		// The list id is compared as a string. For example, id 42 matches titles whose field
    		// holds "42".
    		prv.setValue(""+assetList.getId());

    		ExpList rootNode = new ExpList();
    		rootNode.addItem(new ExpValue(prv));

    		List<Title> myResult = titleSearchService.search(rootNode);
    		for(Title title : myResult) {
    			RulesEngineFacade.sendUIUpdatedEvent(title.getId());
    		}
    		

            
            return assetList;
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Failed to save " + assetList, ex);
        }
    }

    /**
     * Upper bounds that validate() applies to the name and the description, in characters.
     */
    private int MAX_NAME_LENGTH = 50;
    private int MAX_DESCRIPTION_LENGTH = 255;

    /**
     * Session.load may return an uninitialized proxy. If no row has this id, the error shows up
     * when the proxy is first used, not as a null return.
     */
    public AssetList get(long id)
    {
        Session session = getSession();
        return (AssetList) session.load(AssetList.class, id);
    }

    /**
     * Exports into the configured folder plus a subfolder named after the list type. For example,
     * folder "/exp" and type "VOD" give the absolute path of "/exp/VOD". An existing folder that
     * cannot be written to is rejected. Configuration or folder errors are wrapped in
     * AssetListExporterException.
     */
    public String export(Long assetListId) throws AssetListExporterException
    {
        AssetList assetList = get(assetListId);
        String typeName = assetList.getType();
        String folderPath = null;
        
        try 
        {
            folderPath = getFolderPath();
            File dir = new File(folderPath, typeName);
            folderPath = dir.getAbsolutePath();
            if (dir.exists() && !dir.canWrite()) {
            	throw new IllegalArgumentException("Can't write to destination folder: " + folderPath);
            }
        } catch (Exception e) {
            AssetListExporterException expException = new AssetListExporterException();
            expException.initCause(e);
            throw expException;                
        }
                
        return export(assetListId, folderPath);
    }

    /**
     * The type validator runs first when one exists, and its failure is wrapped as an export
     * failure. The folder is created only when the type has an exporter. With no exporter, nothing
     * is written and "" is returned.
     */
    public String export(Long assetListId, String dirPath) throws AssetListExporterException
    {
        AssetList assetList = get(assetListId);
        IAssetListValidator validator = null;
        IAssetListExporter exporter = null;
        
        validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
   
        if (validator != null) {
            try {
                validator.validateAssetList(assetList);
            } catch (AssetListValidationException e) {
                AssetListExporterException expException = new AssetListExporterException();
                expException.initCause(e);
                throw expException;                
            }
        }
        
        exporter = assetListTypeManager.getExporterByTypeName(assetList.getType());
        String filePath = "";
        
        if (exporter != null) {
            File dir = new File(dirPath);
            dir.mkdirs();
            filePath = exporter.export(assetList, dirPath);
        }
                
        return filePath;
    }

    /**
     * Reads the folder from the configuration properties. A missing or blank value throws
     * IllegalArgumentException, which export wraps.
     */
    private String getFolderPath() throws Exception
    {
        String folderPath;
        @SuppressWarnings("unchecked")
        Map<String, String> props = configReaderService.getProperties(TITLELIST_PACKAGE_NAME);        
        folderPath = props.get(TITLELIST_EXPORT_FOLDER);
        
        if ( folderPath == null || folderPath.trim().isEmpty())
        {
        	throw new IllegalArgumentException(TITLELIST_EXPORT_FOLDER + " is not configured. Please configure that via the Settings module.");
        }
        
        return folderPath;
    }

    /**
     * Returns one page of lists, sorted by the given property. start is the offset, and a length
     * of 0 means no limit.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<AssetList> search(int start, int length, 
    		String sortProperty, boolean isAscending)
    {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("assetList", AssetList.class, "al");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if(!isAscending){
        	  sortOrder = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);

        String s = getQuery(criteria);

        Session session = getSession();
        Query query = session.createQuery(s);
        query.setFirstResult(start);
        // A zero record count becomes Integer.MAX_VALUE, so length 0 returns every row from start
        // onward.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

        return query.list();
    }
    
    /**
     * Pages through lists whose type property equals typeName. The query is built with a value
     * parameter and no sort parameter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<AssetList> search(int start, int length, 
    		String sortProperty, boolean isAscending, String typeName)
    {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("assetList", AssetList.class, "al");
        e.addParameter(new ValueParameter("type", SearchType.STRING, typeName));

        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        String s = getQuery(criteria);

        Session session = getSession();
        Query query = session.createQuery(s);
        query.setFirstResult(start);
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

        return query.list();
    }

    @SuppressWarnings("unchecked")
	public List<AssetList> getAllAssetLists() {
        Session session = getSession();
        // Loads every list without paging.
        String queryStr = "FROM com.sysavio.cms.contentmgmt.titlelist.entities.AssetList";
        Query query = session.createQuery(queryStr);
        
        return query.list();
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<AssetList> getAllAssetListsByTitleId(Long titleId) 
    {
		// DISTINCT stops a list from being returned once per matching entry when the title appears
		// in it several times.
		StringBuilder queryStr = new StringBuilder("SELECT DISTINCT al ");
		queryStr.append("FROM com.sysavio.cms.contentmgmt.titlelist.entities.AssetList al ");
		queryStr.append("JOIN al.assetsMap am ");
		queryStr.append("WHERE am.title.id = :TITLE_ID");
		
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        query.setParameter("TITLE_ID", titleId);
        return query.list();
	}

    /**
     * A new list (id 0) is a duplicate when any stored list has exactly the same name. A stored
     * list is a duplicate when a row with its name has a different id, and its own row is skipped.
     * For example, list 7 named "News", with rows 7 and 9 named "News", returns true because of
     * row 9.
     */
    @SuppressWarnings("unchecked")
    private boolean verifyDuplicateName(AssetList assetList)
    {
        boolean duplicated = false;
        Criteria crit = getSession().createCriteria(AssetList.class);
        crit.add(Restrictions.eq("name", assetList.getName()));
        List<AssetList> resultList = (List<AssetList>) crit.list();

        for(AssetList al : resultList){
            if (assetList.getId() == 0)
            {
                if (al.getName().equals(assetList.getName()))
                {
                    duplicated = true;
                    break;
                }
            }
            else
            {
                if (al.getId() == assetList.getId()) {
                    continue;
                } else {
                    duplicated = true;
                    break;
                }
            }
        }
        return duplicated;
    }

    @Override
    public int count() {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("assetList", AssetList.class, "al");
        criteria.addParameter(e);
        // Counts every list, with no filter.
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        Session session = getSession();
        Query query = session.createQuery(s);
        // The HQL count comes back as a Long and is narrowed to int.
        long count = (Long) query.uniqueResult();
        return (int) count;
    }

    private String getQuery(SearchCriteria criteria)
    {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    /**
     * Checks every requested title before the list changes. Each title must be active, pass the
     * type validator, match the list's content class when one is set, and not belong to an Offer
     * content class. The first failure throws, and because the entries are attached only after the
     * loop, a rejected batch adds nothing. The content class map is loaded once per call rather
     * than per title.
     */
    public AssetList addAssets(long assetListId, List<TitleAssetId> titleAssetIdsList)  throws AssetListValidationException 
    {

        AssetList assetList = get(assetListId);
        
        Map<Long, ContentClass.Type> contentTypesMap = getContentClassTypes();
        
        List<AssetListAssetMap> titleAssetsToAdd = new ArrayList<AssetListAssetMap>();
        
        if (assetList != null)
        {
            Long alContentClass = assetList.getContentClass();
            IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());

            for (TitleAssetId titleAssetId : titleAssetIdsList)
            {
                Title title = getTitleManager().get(titleAssetId.getTitleId());
                if(!title.getIsActive()) {
                	AssetListValidationException alve = new AssetListValidationException();
                	alve.add(AssetListErrorCode.DELETED_TITLE_ADDED);
                	throw alve;
                }
                
                if (validator != null) {
                    validator.validateAssetToAdd(title, titleAssetId.getAssetId(), assetList);
                }
                
                if (alContentClass != null && !alContentClass.equals(title.getContentClassId())) {
                    AssetListValidationException alve = new AssetListValidationException();
                    alve.add(AssetListErrorCode.INVALID_CONTENT_CLASS);
                    throw alve;
                }

                // A content class missing from the map gives null, which is not Offer, so it
                // passes this check.
                if (contentTypesMap.get(title.getContentClassId()) == ContentClass.Type.Offer) {
                    AssetListValidationException alve = new AssetListValidationException( 
                    		"Invalid : Offer can not be assigned to title list");
                    throw alve;
                }
                
            	AssetListAssetMap assetMap = new AssetListAssetMap(title, titleAssetId.getAssetId());
                titleAssetsToAdd.add(assetMap);
                
            }
        }

        // Entries are attached in request order, and save then fires the UI events for the list's
        // titles.
        assetList.addAssetsMap(titleAssetsToAdd);
        save(assetList);
        return assetList;
    }

    /**
     * Builds a content class id to type map from every content class. Any lookup or service
     * failure becomes a RuntimeException.
     */
    public static Map<Long, ContentClass.Type> getContentClassTypes()
    {
        Map<Long, ContentClass.Type> contentClassMap = new HashMap<Long, ContentClass.Type>();
        
        try
        {
            IContentClassService ccService = getService(IContentClassService.class);
            List<ContentClass> contentClassList = ccService.getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList)
            {
                contentClassMap.put(cc.getId(), cc.getType());
            }
            return contentClassMap;
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Failed to get content class types", ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Service> T getService(Class<T> serviceClass)
    {
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }

    /**
     * Removes entries by their own element ids, then saves so linked titles are notified.
     */
    public void removeAssetsWithElementId(long assetListId, List<Long> assetListElementIds)
    {
        AssetList assetList = get(assetListId);
        assetList.removeAssetsMapWithElementId(assetListElementIds);
        save(assetList);
    }
    
    /**
     * Builds a new entry for each requested title and asset pair and passes them as removal keys.
     * Which stored entries go is decided by how removeAssetsMap compares them with these new
     * objects.
     */
    @Override
    public void removeAssets(long assetListId, List<TitleAssetId> titleAssetId)
    {
        AssetList assetList = get(assetListId);
        List<AssetListAssetMap> titleAssetsToRemove = new ArrayList<AssetListAssetMap>();

        for(TitleAssetId assetTitleId: titleAssetId)
        {
            long titleId = assetTitleId.getTitleId();
            long assetId = assetTitleId.getAssetId();
            
            AssetListAssetMap assetMap = new AssetListAssetMap(getTitleManager().get(titleId), assetId);
            titleAssetsToRemove.add(assetMap);
        }
        assetList.removeAssetsMap(titleAssetsToRemove);
        save(assetList);
    }

    /**
     * Runs in this order: type validator, name trim, generic validation, save. Trimming first
     * means "  News  " is checked for length and duplicates as "News".
     */
    public AssetList create(AssetList assetList) throws AssetListValidationException
    {
        IAssetListValidator validator = null;
        validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
        
        if (validator != null) {
            validator.validateAssetList(assetList);
        }
        trimAssetListName(assetList);
        validate(assetList);
        return save(assetList);
    }

    /**
     * Same sequence as create. The id already on the entity lets the duplicate check skip the
     * list's own row.
     */
    public AssetList update(AssetList assetList) throws AssetListValidationException
    {
        IAssetListValidator validator = null;
        validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
        
        if (validator != null) {
            validator.validateAssetList(assetList);            
        }
                
        trimAssetListName(assetList);
        validate(assetList);
        return save(assetList);
    }

    /**
     * Collects error codes and throws once. The name checks stop at the first failure: required,
     * then length, then duplicate. The description length is checked on its own. The description
     * must be non-null here, because isEmpty is called on it directly.
     */
    private void validate(AssetList assetList) throws AssetListValidationException
    {
        AssetListValidationException exception = new AssetListValidationException();
        if (assetList.getName() == null ||
        		assetList.getName().trim().equals("") || assetList.getName().isEmpty())
        {
        	exception.add(AssetListErrorCode.NAME_REQUIRED);
        }
        else if (assetList.getName().length() > MAX_NAME_LENGTH)
        {
        	exception.add(AssetListErrorCode.MAX_NAME_LENGTH_EXCEEDED);
        }
        else if (verifyDuplicateName(assetList))
        {
        	exception.add(AssetListErrorCode.DUPLICATE_NAME);
        }

        if (!assetList.getDescription().isEmpty() && 
        		assetList.getDescription().length() > MAX_DESCRIPTION_LENGTH)
        {
        	exception.add(AssetListErrorCode.MAX_DESCRIPTION_LENGTH_EXCEEDED);
        }
        if (exception.getCodes().size() > 0) 
        {
        	throw exception;
        }
    }
   
    /**
     * Package-private. A null name is left null so that validate reports NAME_REQUIRED.
     */
    void trimAssetListName(AssetList assetList) 
    {
    	if (assetList.getName() != null) {
    		assetList.setName(assetList.getName().trim());
    	}
	}

	/**
	 * The type's delete validator can veto the delete by throwing AssetListDeleteException, which
	 * is rethrown unchanged. Any other failure, including a missing list, becomes a
	 * RuntimeException naming the id.
	 */
	public void delete(long assetListId) throws AssetListDeleteException
    {
        try
        {IAssetListDeleteValidator validator = null;
            Session session = getSession();
            AssetList assetList = get(assetListId);
            
            validator = assetListTypeManager.getDeleteValidatorByTypeName(assetList.getType());
           
            if (validator != null) {
                validator.validateAssetListDelete(assetList);
            }
            
            session.delete(assetList);

        } catch (AssetListDeleteException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete " + assetListId, e);
        }
    }

}
