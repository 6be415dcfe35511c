/*
 * Manages asset lists stored through Hibernate. It creates, updates, deletes, searches and counts
 * them, adds or removes title assets, and exports a list to files. Create, update and the asset
 * add and remove methods all end in save, which persists the list and then raises a UI-updated
 * event for each title whose VOD playlist field holds the list id. Per-type validators, delete
 * validators and exporters come from the type manager. Each is optional: when a type has none,
 * that step is skipped. Persistence calls use the current session from HibernateContext, so they
 * join whatever transaction that session carries.
 */
package com.sysavio.cms.contentmgmt.titlelist.ejb;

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
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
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

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Implements service that provides abstraction for asset list management API.
 */
@Stateless
@TransactionAttribute
public class AssetListManager implements IAssetListManager {

	/**
	 * Resolved by its JNDI name when the bean instance is constructed. It supplies the per-type
	 * validator, delete validator and exporter for a list's type string.
	 */
	private IAssetListTypeManager assetListTypeManager = (IAssetListTypeManager) InjectionUtil.injectInstance(
	        "cms/AssetListTypeManager/local", IAssetListTypeManager.class);

	//Configuration service injection for retrieving configuration properties.		
	private static String TITLELIST_PACKAGE_NAME = "com.ericsson.cms.titlelist";				
	/**
	 * Used only by getFolderPath, to read the export folder from the properties of the package
	 * named above.
	 */
	private IConfigurationService configReaderService = (IConfigurationService) InjectionUtil
	        .injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

	/**
	 * Property key looked up in the configuration properties. It is also quoted in the error
	 * message when the property is blank.
	 */
	private String TITLELIST_EXPORT_FOLDER = "titleListExportFolder";

	/**
	 * Search path of the title field that links a title to an asset list. save matches it against
	 * the list id.
	 */
	private static final String FIELDS_VOD_PLAYLIST_ID	= "/Fields/VodPlaylistId";
	
	/**
	 * Finds the titles to notify after a save.
	 */
	private ITitleSearchService titleSearchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
	
	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	private ITitleManager getTitleManager() {
		return (ITitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	/**
	 * Persists the list first and then notifies titles. Example: saving list id 42 searches for
	 * titles whose VodPlaylistId equals "42" and sends one UI-updated event per hit. Any failure,
	 * including from the search or the events, is rethrown as a RuntimeException naming the list.
	 */
	private AssetList save(AssetList assetList) {
		try {
			Session session = getSession();
			session.saveOrUpdate(assetList);
			List<String> value = new ArrayList<String>(); 
			value.add(assetList.getId()+ "");
			PredicateRightValue prv = new PredicateRightValue(FIELDS_VOD_PLAYLIST_ID,"/",FieldType.ASSET,value,LogicalOperator.EQUAL,false);

			List<Title> myResult = titleSearchService.search(new ExpValue(prv));
			for(Title title : myResult)
			{
				RulesEngineFacade.sendUIUpdatedEvent(title.getId());
			}
			return assetList;
		} catch (Exception e) {
			throw new RuntimeException("Failed to save " + assetList, e);
		}
	}

	/**
	 * Names longer than this fail validate; a 51-character name gives MAX_NAME_LENGTH_EXCEEDED.
	 */
	private int MAX_NAME_LENGTH = 50;

	private int MAX_DESCRIPTION_LENGTH = 255;

	/**
	 * Uses Hibernate load, which can hand back a proxy. A missing row then shows up as an
	 * exception when the list is first used, not as a null here.
	 */
	public AssetList get(long id) {
		Session session = getSession();
		return (AssetList) session.load(AssetList.class, id);
	}

	@Override
	public String export(Long assetListId) throws AssetListExporterException {

		// Example: with the folder set to /data/export and a list of type VOD, the target becomes
		// the absolute path of /data/export/VOD.
		AssetList assetList = get(assetListId);
		String typeName = assetList.getType();
		String folderPath = null;
		try {
			 //get export folder path
			folderPath = getFolderPath();
			
			//create dir for asset list typeName
			//if it doesn't exist yet
			File dir = new File(folderPath, typeName);
			folderPath = dir.getAbsolutePath();
			
			//just in case check is we have rights to write to chosen dir
			if(dir.exists() && !dir.canWrite()) {
				// Writability is checked only when the folder already exists. A folder that does
				// not exist yet is created later by the two-argument export.
				throw new IllegalArgumentException("Can't write to destination folder: " + folderPath);
			}
			
		}
		catch (Exception e) {
			// Missing configuration, the rights check and any other failure all reach the caller
			// as an AssetListExporterException that carries the original cause.
			AssetListExporterException expException = new AssetListExporterException();
			expException.initCause(e);
			throw expException;
		}
		
		return export(assetListId, folderPath);
	}
	
	@Override
	public String export(Long assetListId, String dirPath) throws AssetListExporterException {

		AssetList assetList = get(assetListId);

		IAssetListValidator validator = null;
		IAssetListExporter exporter = null;
		
		// The list must pass its type's validator before anything is written. A validation failure
		// is wrapped in an exporter exception.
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
		// Stays empty when the type has no exporter, so the caller gets "" and no directory is
		// created.
		String filePath = "";
		if (exporter != null) {
			File dir = new File(dirPath);
			// Creates the target directory and any missing parents before the exporter writes into
			// it.
			dir.mkdirs();
			filePath = exporter.export(assetList, dirPath);
		}

		return filePath;

	}

	private String getFolderPath() throws Exception {
		String folderPath = (String) configReaderService.getProperties(TITLELIST_PACKAGE_NAME).get(
				TITLELIST_EXPORT_FOLDER);
		
		// A missing or whitespace-only value is rejected here. export turns this into an
		// AssetListExporterException.
		if(folderPath == null || folderPath.trim().isEmpty()) {
			throw new IllegalArgumentException(TITLELIST_EXPORT_FOLDER + " is not configured. Please configure that via the Settings module.");
		}
		
		return folderPath;
	}

	@Override
	public Collection<AssetList> search(int start, int length, String sortProperty, boolean isAscending) {

		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("assetList", AssetList.class, "al");
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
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
		// A record count of 0 means no limit: Integer.MAX_VALUE is passed so every row from start
		// onward is returned.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
		return (Collection<AssetList>) query.list();
	}

	@Override
	public Collection<AssetList> search(int start, int length, String sortProperty, boolean isAscending, String typeName) {

		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("assetList", AssetList.class, "al");

		// Filters on the list's type field through a string match; this variant adds no sort
		// parameter.
		e.addParameter(new ValueParameter("type", SearchType.STRING, typeName));

		criteria.addParameter(e);
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = getQuery(criteria);
		Session session = getSession();
		Query query = session.createQuery(s);
		query.setFirstResult(start);

		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

		return (Collection<AssetList>) query.list();

	}

	public List<AssetList> getAllAssetLists() {
		Session session = getSession();

		String queryStr = "FROM com.sysavio.cms.contentmgmt.titlelist.entities.AssetList";

		Query query = session.createQuery(queryStr);

		return query.list();
	}
	
	@Override
    public List<AssetList> getAllAssetListsByTitleId(Long titleId) {
	    // DISTINCT is needed because the join gives one row per matching map entry. A list holding
	    // three assets of the same title would otherwise appear three times.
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
	 * The query already limits rows to the same name. On create (id 0), any row found counts as a
	 * duplicate. On update, only a row with another id does. Example: updating list 7 named News
	 * when rows 7 and 12 match skips 7 and flags 12.
	 */
	private boolean verifyDuplicateName(AssetList assetList) {
		boolean duplicated = false;
		Criteria crit = getSession().createCriteria(AssetList.class);
		crit.add(Restrictions.eq("name", assetList.getName()));
		List<AssetList> resultList = crit.list();

		for (AssetList al : resultList) {
			if (assetList.getId() == 0) { // create scenario

				if (al.getName().equals(assetList.getName())) { // duplicate
					duplicated = true;
					break;
				}
				// we continue testing for other elements in the list
				continue;

			} else { // update scenario

				if (al.getId() == assetList.getId()) { // its own element name
					// we continue testing for other elements in the list
					continue;

				} else { // duplicate name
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

		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Session session = getSession();
		Query query = session.createQuery(s);
		// The count query returns a Long, which is narrowed to int for the interface.
		long count = ((Long) query.uniqueResult()).longValue();
		return (int) count;

	}

	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	public AssetList addAssets(long assetListId, List<TitleAssetId> titleAssetIdsList) throws AssetListValidationException {
		AssetList assetList = get(assetListId);
		List<AssetListAssetMap> titleAssetsToAdd = new ArrayList<AssetListAssetMap>();

		if (assetList != null) {
			Long alContentClass = assetList.getContentClass();

			IAssetListValidator validator = assetListTypeManager
			        .getValidatorByTypeName(assetList.getType());

			// The map entries are only collected during the loop. The first title that fails a
			// check throws, and the list is left unchanged because addAssetsMap runs after the
			// loop.
			for (TitleAssetId titleAssetId : titleAssetIdsList) {
				Title title = getTitleManager().get(titleAssetId.getTitleId());

				// Titles that are no longer active cannot be added and give DELETED_TITLE_ADDED.
				if (!title.getIsActive()) {
					AssetListValidationException alve = new AssetListValidationException();
					alve.add(AssetListErrorCode.DELETED_TITLE_ADDED);
					throw alve;
				}
				if (validator != null) {
					validator.validateAssetToAdd(title, titleAssetId.getAssetId(), assetList);
				}

				// A list with no content class accepts titles of any class. Otherwise the title's
				// class must equal the list's.
				if (alContentClass != null && !alContentClass.equals(title.getContentClassId())) {
					AssetListValidationException alve = new AssetListValidationException();
					alve.add(AssetListErrorCode.INVALID_CONTENT_CLASS);
					throw alve;
				}

				AssetListAssetMap assetMap = new AssetListAssetMap(title, titleAssetId
				        .getAssetId());
				titleAssetsToAdd.add(assetMap);
			}

		}

		assetList.addAssetsMap(titleAssetsToAdd);
		save(assetList);
		return assetList;
		
	}
	
	
	public void removeAssetsWithElementId(long assetListId, List<Long> assetListElementIds) {
		AssetList assetList = get(assetListId);
		assetList.removeAssetsMapWithElementId(assetListElementIds);
	
		save(assetList);
		
	}

	@Override
	public void removeAssets(long assetListId, List<TitleAssetId> titleAssetId) {
		AssetList assetList = get(assetListId);

		List<AssetListAssetMap> titleAssetsToRemove = new ArrayList<AssetListAssetMap>();

		for (TitleAssetId assetTitleId : titleAssetId) {
			long titleId = assetTitleId.getTitleId();
			long assetId = assetTitleId.getAssetId();

			// Each title is loaded again so the removal entry pairs the title entity with the
			// asset id. The list's removeAssetsMap does the matching.
			AssetListAssetMap assetMap = new AssetListAssetMap(getTitleManager().get(titleId),
			        assetId);
			titleAssetsToRemove.add(assetMap);
		}

		assetList.removeAssetsMap(titleAssetsToRemove);
		save(assetList);
	}

	public AssetList create(AssetList assetList) throws AssetListValidationException {
		IAssetListValidator validator = null;

		// The type validator runs before trimming, so it sees the name as given.
		validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
		if (validator != null) {
			validator.validateAssetList(assetList);
		}
		
		//Trim whitespace before more validation
		trimAssetListName(assetList);
		
		validate(assetList);
		return save(assetList);
	}

	public AssetList update(AssetList assetList) throws AssetListValidationException {
		IAssetListValidator validator = null;

		validator = assetListTypeManager.getValidatorByTypeName(assetList.getType());
		if (validator != null) {
			validator.validateAssetList(assetList);
		}

		//Trim whitespace before more validation
		trimAssetListName(assetList);
		
		validate(assetList);
		return save(assetList);
	}

	/**
	 * All failures are gathered into one exception and thrown only if it holds at least one code.
	 * The name checks stop at the first failure, but the description check is separate, so one
	 * call can report a name error and a description error together.
	 */
	private void validate(AssetList assetList) throws AssetListValidationException {

		AssetListValidationException exception = new AssetListValidationException();

		if (assetList.getName() == null || assetList.getName().trim().equals("")
		        || assetList.getName().isEmpty()) {

			exception.add(AssetListErrorCode.NAME_REQUIRED);

		} else if (assetList.getName().length() > MAX_NAME_LENGTH) {

			exception.add(AssetListErrorCode.MAX_NAME_LENGTH_EXCEEDED);

		} else if (verifyDuplicateName(assetList)) {

			exception.add(AssetListErrorCode.DUPLICATE_NAME);

		}

		// An empty description is accepted. Only one longer than 255 characters fails.
		if (assetList.getDescription().isEmpty() == false) {
			if (assetList.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
	
				exception.add(AssetListErrorCode.MAX_DESCRIPTION_LENGTH_EXCEEDED);
	
			}
		}

		if (exception.getCodes().size() > 0) {
			throw exception;
		}
	}

	/**
	 * Method to trim the asset name to remove white space.
	 * @param assetList
	 */
	void trimAssetListName(AssetList assetList)
	{
		if (assetList.getName() != null) {
			assetList.setName(assetList.getName().trim());
		}
	}

	public void delete(long assetListId) throws AssetListDeleteException {

		try {
			IAssetListDeleteValidator validator = null;
			Session session = getSession();
			AssetList assetList = get(assetListId);

			validator = assetListTypeManager.getDeleteValidatorByTypeName(assetList.getType());
			if (validator != null) {
				// A type's delete validator can veto the delete by throwing
				// AssetListDeleteException.
				validator.validateAssetListDelete(assetList);
			}

			session.delete(assetList);
		}catch(AssetListDeleteException e){
			// Rethrown unchanged so callers still get the checked delete exception. Anything else
			// is wrapped below.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Failed to delete " + assetListId, e);
		}
	}

}
