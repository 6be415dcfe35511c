/*
 * Stateless bean that creates, updates, deletes, searches and exports asset lists kept through
 * Hibernate, and adds or removes the title/asset entries inside them. Create and update run the
 * type's own validator, trim the name, then check name and description before saving. Each save
 * also searches for titles whose package VodPlaylistId field equals the list id and sends a
 * UI-updated event for each one. Export builds a folder from a configured base path plus the list
 * type, validates with the type's validator, creates the folder and passes the list to the type's
 * exporter. Per-type validators, delete validators and exporters all come from the asset list type
 * manager.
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
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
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
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * The ejb for managing asset list entity in cms's RMS DB
 */
@Stateless
@TransactionAttribute
public class AssetListManager implements IAssetListManager{
    /**
     * Gives the per-type validator, delete validator and exporter for a type name; it is looked up
     * once, when the bean instance is constructed, and shared by every method here.
     */
    private IAssetListTypeManager assetListTypeManager = (IAssetListTypeManager)InjectionUtil.injectInstance("cms/AssetListTypeManager/local", IAssetListTypeManager.class);
    private IConfigurationService configReaderService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    /**
     * Key read from the configuration properties of TITLELIST_PACKAGE_NAME; its value is the base
     * folder for export files.
     */
    private static final String TITLELIST_EXPORT_FOLDER = "titleListExportFolder"; 
    /**
     * Left-hand field of the title search in save; titles whose package field equals a list id are
     * the ones that get UI events.
     */
    private static final String FIELDS_VOD_PLAYLIST_ID ="/Fields/VodPlaylistId";
    private ITitleSearchService titleSearchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
    private static final String TITLELIST_PACKAGE_NAME = "com.ericsson.cms.titlelist";
    /**
     * Both limits are enforced by validate; the name is measured after it has been trimmed.
     */
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MAX_DESCRIPTION_LENGTH = 255;
    
    /**
     * Gets the session.
     * 
     * @return the session
     */
    protected Session getSession() {
        // Every read and write in this bean goes through this current session, so all of them
        // share one unit of work within a call.
        return HibernateContext.getContext().getCurrentSession();
    }
    
    /**
     * Gets the title manager.
     * 
     * @return the title manager
     */
    private ITitleManager getTitleManager() {
        // Looked up from the workflow service registry on each call rather than cached.
        return (ITitleManager)ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    /**
     * Save the asset list entity to cms's RMS DB.
     * 
     * @param assetList
     *            the asset list
     * @return the asset list
     */
    private AssetList save(AssetList assetList) {
        // Any failure here, including from the title search or event sending, becomes a
        // RuntimeException, so the caller never gets a checked exception from save.
        try {
            Session session = getSession();
            // Hibernate decides between insert and update from whether it sees the entity as new.
            session.saveOrUpdate(assetList);
            // send UI updated event for the vod content which has this playlist

            PredicateRightValue prv = new PredicateRightValue();
            prv.setFieldLeft(FIELDS_VOD_PLAYLIST_ID);
            prv.setFieldLeftSectionType("PACKAGE");
            prv.setFieldTypeLhs(FieldType.ASSET);
            prv.setDataType("string");
            prv.setOperator(LogicalOperator.EQUAL);
            // The id is passed as text because the predicate's data type is string; for example id
            // 42 becomes "42".
            prv.setValue("" + assetList.getId());

            ExpList rootNode = new ExpList();
            rootNode.addItem(new ExpValue(prv));
            // Only titles whose VodPlaylistId equals this list id are returned; each one gets a
            // UI-updated event so views showing it can refresh.
            List<Title> myResult = titleSearchService.search(rootNode);
            for (Title title:myResult){
                RulesEngineFacade.sendUIUpdatedEvent(title);
            }

            return assetList;
        } catch (Exception ex)
        {
            // A runtime exception leaving a container-managed EJB method marks the transaction for
            // rollback, so the saveOrUpdate above is not committed.
            throw new RuntimeException("Failed to save " + assetList, ex);
        }
    }

    /**
     * Gets the asset list.
     * 
     * @param id
     *            the id
     * @return the asset list
     */
    public AssetList get(long id) {
        Session session = getSession();
        // session.load never returns null; it can return a proxy, and a missing id fails only when
        // the proxy is first read, as getType() does in export.
        return (AssetList) session.load(AssetList.class, id);
    }

    /**
     * Export into the configured folder: the base folder plus a subfolder named after the list
     * type; for example base "/data/export" and type "VOD" give "/data/export/VOD". The actual
     * export is delegated to the two-argument overload.
     */
    public String export(Long assetListId) throws AssetListExporterException {
        AssetList        assetList = get(assetListId);
        String           typeName = assetList.getType();
        String           folderPath = null;

        try
        {
            /*
             * Get the base directory for the XML export files.
             */
            folderPath = getFolderPath();
            File dir = new File(folderPath, typeName);
            folderPath = dir.getAbsolutePath();
            // Only a folder that exists but can't be written is rejected here; a missing folder is
            // created later by the two-argument export.
            if (dir.exists() && !dir.canWrite())
            {
                throw new IllegalArgumentException("Can't write to destination folder: " + folderPath);
            }
        }
        catch (Exception e)
        {
            // Configuration and folder errors reach the caller as an exporter exception, with the
            // original error kept as its cause.
            AssetListExporterException expException = new AssetListExporterException();
            expException.initCause(e);
            throw expException;
        }

        return export(assetListId, folderPath);
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#export(java.lang.Long,
     * java.lang.String)
     */
    public String export(Long assetListId, String dirPath) throws AssetListExporterException
    {
        /*
         * Get the asset list entity from the database using assetListId.
         */
        final AssetList assetList = get(assetListId);

        /*
         * Validate the Asset List according to its Asset List Type, prior to exporting.
         * Get the validator registered for the type of asset list being exported.  If 
         * there is one then use it to validate the data.
         */
        IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
        // When no validator is registered for the type, the list is exported without being checked
        // first.
        if (validator != null)
        {
            try
            {
                validator.validateAssetList(assetList);
            }
            catch (AssetListValidationException e)
            {
                // A validation failure is turned into an exporter exception so callers handle a
                // single checked type; the validation codes stay on the cause.
                AssetListExporterException expException = new AssetListExporterException();
                expException.initCause(e);
                throw expException;
            }
        }
       
        /*
         * The Asset List is passed to the exporter registered for its type, which
         * returns the path of the exported file.
         */
        IAssetListExporter exporter  = assetListTypeManager.getExporterByTypeName(assetList.getType());
        // An empty path is returned when the type has no exporter; in that case no folder is
        // created and nothing is written.
        String filePath = "";
        if (exporter != null)
        {
           
            File dir = new File(dirPath);
            // mkdirs also creates missing parent folders, and does nothing when the folder already
            // exists.
            dir.mkdirs();

            filePath = exporter.export(assetList, dirPath);
        }

        return filePath;
    }

    /**
     * Reads the configured base folder for the XML files generated for asset list export.
     * 
     * @return the configured base folder path
     * @throws Exception
     */
    private String getFolderPath() throws Exception {
        // The property is read again on each call, so a changed setting takes effect at the next
        // export.
        String folderPath = (String) configReaderService.getProperties(TITLELIST_PACKAGE_NAME).get(TITLELIST_EXPORT_FOLDER);
        // Null, empty and whitespace-only values are all treated as not configured.
        if (folderPath == null || folderPath.trim().isEmpty()) {
            throw new IllegalArgumentException(TITLELIST_EXPORT_FOLDER + " is not configured. Please configure that via the Settings module.");
        }
        return folderPath;
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#search(int, int,
     * java.lang.String, boolean)
     */
    @Override
    public Collection<AssetList> search(int start, int length,
            String sortProperty, boolean isAscending) {
        SearchCriteria criteria = new SearchCriteria();
        // The entity name and alias "al" are what QueryBuilder uses to build the HQL.
        Entity e = new Entity("assetList", AssetList.class, "al");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending) {
            sortOrder = SortingOrder.DESCENDING;
        }
        // The sort property is passed to QueryBuilder unchanged.
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        // The paging values stored in the criteria are also set on the Hibernate query below,
        // where they limit the rows.
        String s = getQuery(criteria);
        Session session = getSession();
        Query query = session.createQuery(s);
        query.setFirstResult(start);
        // A length of 0 means no limit; for example start 20 and length 10 return rows 21 to 30,
        // while start 20 and length 0 return every row from the 21st.
        query.setMaxResults(
                criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria
                        .getRecordsCount());
        return query.list();
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#search(int, int,
     * java.lang.String, boolean, java.lang.String)
     */
    @Override
    public Collection<AssetList> search(int start, int length,
            String sortProperty, boolean isAscending, String typeName) {
        SearchCriteria criteria = new SearchCriteria();
        // The type name becomes a string value filter on the entity's "type" property.
        Entity e = new Entity("assetList", AssetList.class, "al");
        // The type filter and the paging go into the criteria. No sort is added: the caller
        // passes an empty sort property.
        e.addParameter(new ValueParameter("type", SearchType.STRING, typeName));
        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        String s = getQuery(criteria);
        Session session = getSession();
        Query query = session.createQuery(s);
        query.setFirstResult(start);
        // Same paging rule as the sorted search: a length of 0 returns all rows from start onward.
        query.setMaxResults(
                criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria
                        .getRecordsCount());
        return query.list();
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#getAllAssetLists()
     */
    public List<AssetList> getAllAssetLists()
    {
        Session session = getSession();
        // No filter, paging or ordering; every asset list is loaded.
        String queryStr = "FROM com.sysavio.cms.contentmgmt.titlelist.entities.AssetList";
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#getAllAssetListsByTitleId
     * (java.lang.Long)
     */
    @Override
    public List<AssetList> getAllAssetListsByTitleId(Long titleId)
    {
        // DISTINCT is needed because the join yields one row per matching entry; a list holding
        // two assets of the same title would otherwise appear twice.
        StringBuilder queryStr = new StringBuilder("SELECT DISTINCT al ");
        queryStr.append("FROM com.sysavio.cms.contentmgmt.titlelist.entities.AssetList al ");
        queryStr.append("JOIN al.assetsMap am ");
        queryStr.append("WHERE am.title.id = :TITLE_ID");
        
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        // Only lists with at least one entry for this title are returned; the result is an empty
        // list when there are none.
        query.setParameter("TITLE_ID", titleId);
        return query.list();
    }
    
    /**
     * check database whether provided title list name already exist.
     * 
     * @param assetList
     *            the AssetList object
     * @return boolean true if name is duplicate
     */
    private boolean verifyDuplicateName(AssetList assetList) {
        // A name is a duplicate when another row has the same name. A new list (id 0) matches on
        // any hit, and an existing list ignores its own row. Example: list 7 named "News" with
        // only row 7 in the database gives false; if row 9 is also named "News", the result is
        // true.
        boolean duplicated = false;
        Criteria crit = getSession().createCriteria(AssetList.class);
        crit.add(Restrictions.eq("name", assetList.getName()));
        List<AssetList> resultList = crit.list();
        for (AssetList al : resultList) {
            if (assetList.getId() == 0L) {
                if (al.getName().equals(assetList.getName())) {
                    duplicated = true;
                    break;
                }
            } else {
                // The list's own row is skipped so that saving it again with its current name is
                // not reported as a duplicate.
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

    /*
     * (non-Javadoc).
     * 
     * @see com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#count()
     */
    @Override
    public int count() {
        // Counts every asset list with no filter, using the count query that QueryBuilder builds
        // for the same entity and alias used by search.
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("assetList", AssetList.class, "al");
        criteria.addParameter(e);
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        Session session = getSession();
        Query query = session.createQuery(s);
        long count = (Long) query.uniqueResult();
        return (int) count;
    }

    /**
     * Gets the query.
     * 
     * @param criteria
     *            the criteria
     * @return the query
     */
    private String getQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }
    
    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#addAssets(long,
     * java.util.List)
     */
    public AssetList addAssets(long assetListId, List<TitleAssetId> titleAssetIdsList) throws AssetListValidationException {
        // Either all given assets are added or none: every check runs while the entries are
        // collected, and the list is changed only after the loop.
        AssetList assetList = get(assetListId);
        List<AssetListAssetMap> titleAssetsToAdd = new ArrayList<AssetListAssetMap>();

        if (assetList != null)
        {  
        	
            // A null content class on the list means titles of any content class are accepted.
            Long alContentClass = assetList.getContentClass();
            
            /*
             * Get the validator registered for the asset list type.  If one is found,
             * it checks each asset before it is added to the asset list.
             */
            IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
            
            for (TitleAssetId titleAssetId : titleAssetIdsList)
            {
                // For each entry the title is checked in this order: it must be active, pass the
                // type validator, match the list's content class, and not be a title group.
                Title t = getTitleManager().get(titleAssetId.getTitleId()); 
                if(!t.getIsActive()){
                	 AssetListValidationException alve = new AssetListValidationException();
                     alve.add(AssetListErrorCode.DELETED_TITLE_ADDED);
                     throw alve;
                }
                if(validator != null)
		           {
                     validator.validateAssetToAdd(t, titleAssetId.getAssetId(), assetList);
                   }
                 // Check whether content class is same as defined for asset list.
                 if ((alContentClass!=null)&& !alContentClass.equals(t.getContentClassId())){
                	AssetListValidationException alve = new AssetListValidationException();
                    alve.add(AssetListErrorCode.INVALID_CONTENT_CLASS);
                    throw alve;                     
                }
                // A title with a null content class id gets a blank ContentClass from
                // getContentClass, so this check then depends on that object's default.
                if(getContentClass(t.getContentClassId()).isTitleGroup()){
  					throw new AssetListValidationException("Invalid : Offer can not be assigned to title list");
  			   }
                AssetListAssetMap assetMap = new AssetListAssetMap(t, titleAssetId.getAssetId());
                titleAssetsToAdd.add(assetMap);
            }

            // All collected entries are added in one call, only after every title has passed.
            assetList.addAssetsMap(titleAssetsToAdd);
        }      
        // Saving also sends UI-updated events for the titles that use this list as their playlist.
        save(assetList);
        return assetList;
    }
    
    /**
     * Gets the content class by id.
     * 
     * @param id
     *            the id
     * @return the content class
     */
    private ContentClass getContentClass(Long id) {
        try {
            // A null id returns a new, empty ContentClass instead of calling the service.
            if (id == null) {
                return new ContentClass();
            }
            return getService(IContentClassService.class).getContentClassById(id);
        } catch (ContentClassPersistenceException e) {
            // Persistence errors are rethrown unchecked, which aborts the addAssets call that
            // asked for the class.
            throw new RuntimeException("Failed to get content class: ", e);
        }
    }
    
    /***
     * Get the service reference from the workflow service registry.
     */
    private static <T extends Service> T getService(Class<T> serviceClass) {
        // The cast is unchecked; it relies on the registry returning a service of the requested
        // class.
        return (T) ServiceRegistry.getDefault().lookup(serviceClass);
    }
    
    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#removeAssetsWithElementId(long,
     * java.util.List)
     */
	public void removeAssetsWithElementId(long assetListId, List<Long> assetListElementIds)
    {
    	// Entries are removed by their element ids through the entity, then the list is saved so
    	// that UI events are sent.
    	AssetList assetList = get(assetListId);
        assetList.removeAssetsMapWithElementId(assetListElementIds);
        save(assetList);
    }
    
    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#removeAssets(long,
     * java.util.List)
     */
    @Override
    public void removeAssets(long assetListId, List<TitleAssetId> titleAssetId) {
        AssetList assetList = get(assetListId);

        List<AssetListAssetMap> titleAssetsToRemove = new ArrayList<AssetListAssetMap>();

        AssetListAssetMap assetMap;
        for (TitleAssetId assetTitleId : titleAssetId)
        {
            long titleId = assetTitleId.getTitleId();
            long assetId = assetTitleId.getAssetId();
            // New map objects are built only to identify entries; removeAssetsMap decides which
            // existing entries they match.
            assetMap = new AssetListAssetMap(getTitleManager().get(titleId), assetId);
            titleAssetsToRemove.add(assetMap);
        }
        assetList.removeAssetsMap(titleAssetsToRemove);
        save(assetList);
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#create(com.sysavio
     * .cms.contentmgmt.titlelist.entities.AssetList)
     */
    public AssetList create(AssetList assetList) throws AssetListValidationException  {
        // The type validator sees the name before it is trimmed; the trim and the name checks
        // follow, and save runs only if all of them pass.
        IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
        if(validator!=null)
        {
            validator.validateAssetList(assetList);
        }
        trimAssetListName(assetList);
        validate(assetList);
        return save(assetList);
    }

    /*
     * (non-Javadoc).
     * 
     * @see
     * com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#update(com.sysavio
     * .cms.contentmgmt.titlelist.entities.AssetList)
     */
    public AssetList update(AssetList assetList) throws AssetListValidationException {
        // Same sequence as create; the duplicate-name check excludes this list's own id, so
        // keeping the same name is allowed.
        IAssetListValidator validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
        if(validator!=null)
        {
            validator.validateAssetList(assetList);
        }
        trimAssetListName(assetList);
        validate(assetList);
        return save(assetList);
    } 
    /**
     * Validates the name and description of the AssetList object.
     */
    private void validate(AssetList assetList)  throws AssetListValidationException
    {
        // Codes are collected so that a name problem and a description problem are reported
        // together in one exception.
        AssetListValidationException exception = new AssetListValidationException();
        // Name checks are exclusive: only the first of required, too long or duplicate applies,
        // and the database is queried only for a non-empty name within the limit.
        if (StringUtils.isEmpty(assetList.getName()) || StringUtils.isEmpty(assetList.getName().trim()))
        {
            exception.add(AssetListErrorCode.NAME_REQUIRED);            
        }
        else if(assetList.getName().length() > MAX_NAME_LENGTH){
            // Example: a 51-character name gives MAX_NAME_LENGTH_EXCEEDED, while a 50-character
            // name passes.
            exception.add(AssetListErrorCode.MAX_NAME_LENGTH_EXCEEDED);
        }
        else if(verifyDuplicateName(assetList)){
            exception.add(AssetListErrorCode.DUPLICATE_NAME);
        }
        
        // A description of up to 255 characters passes; 256 adds MAX_DESCRIPTION_LENGTH_EXCEEDED.
        if(!assetList.getDescription().isEmpty() && assetList.getDescription().length() > MAX_DESCRIPTION_LENGTH){
            exception.add(AssetListErrorCode.MAX_DESCRIPTION_LENGTH_EXCEEDED);
        }
        
        // The exception is thrown only when at least one code was added.
        if(exception.getCodes().size() > 0){
            throw exception;
        }
    }
    
    /*
     * Avoid saving Title List name with leading and trailing spaces.
     */
    void trimAssetListName(AssetList assetList){
        // StringUtils.trim returns null for a null name, so the name stays null and validate then
        // reports NAME_REQUIRED.
        assetList.setName(StringUtils.trim(assetList.getName()));
    }
    
    /*
     * (non-Javadoc).
     * 
     * @see com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager#delete(long)
     */
    public void delete(long assetListId)
            throws AssetListDeleteException
    {
        try
        {
            Session session = getSession();
            AssetList assetList = get(assetListId);
            // The type's delete validator can block the delete by throwing
            // AssetListDeleteException before anything is removed.
            IAssetListDeleteValidator validator = assetListTypeManager.getDeleteValidatorByTypeName(assetList.getType());
            if(validator!=null)
            {
                validator.validateAssetListDelete(assetList);
            }           
            // Delete does not go through save, so no UI-updated events are sent for titles that
            // use this list.
            session.delete(assetList);
        }
        catch (AssetListDeleteException e)
        {
            // Rethrown as it is, so the caller gets the validator's exception rather than the
            // wrapped form below.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including a missing id found when the proxy is first read, is
            // rethrown unchecked.
            throw new RuntimeException("Failed to delete " + assetListId, e);
        }
    }

}
