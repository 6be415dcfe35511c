/*
 * Implements the metadata store on top of IDocumentDAO for documents and IdDAO for asset keys and
 * their unique indexes. Saving rejects inactive assets, strips empty fields, stores the document,
 * updates the asset keys and flushes, so a constraint violation surfaces inside the call. A
 * violation of the asset-key unique index becomes a message that lists the duplicate key paths and
 * values. Deleting reloads the full tree in the current session, requires a root, and removes the
 * keys before the document. Every read goes through one private getAsset that delegates to the
 * document DAO.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.PgFieldAllIndexInfo;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

public class MetadataManagerDAOImpl implements MetadataManagerDAO{
	
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;
	private String tablePrefix;	
	private AssetSearchService assetSearchService;
	private IDocumentDAO documentDAO;
	private IdDAO assetIdDAO;
		
	public String getTablePrefix() {
		return tablePrefix;
	}
	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	public PlatformTransactionManager getPlatformTxMgr() {
		return platformTxMgr;
	}
	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
		this.platformTxMgr = platformTxMgr;
	}

	public HibernateTemplate getTemplate() {
		return template;
	}
	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}
		
	public void setAssetIdDAO(IdDAO assetIdDAO) {
		this.assetIdDAO = assetIdDAO;
	}
	
	public void setDocumentDAO(IDocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}
	
	@Override
	@Transactional
	public Asset saveAsset(Asset asset) throws MetadataException{
		
		logger.debug("Start of saveAsset()");
		
		try { 
			if (asset.getState() == AssetState.INACTIVE) {
				throw new MetadataException("Cannot add inactive assets to the store.");
			}
			
			// deleteEmptyFields returns the asset to use from here on, and that is the one that is
			// saved, keyed and named in any error.
			asset = AssetUtil.deleteEmptyFields(asset);
			
			Asset savedAsset = documentDAO.saveAsset(asset); 
			// The keys are updated after the document is stored, on the same asset object that
			// documentDAO.saveAsset worked on.
			AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);		
			akHandler.updateAssetKeys(asset);
					
			// The flush sends pending statements to the database inside this try, so a duplicate
			// key raises the ConstraintViolationException caught below, not a later error outside
			// this method.
			getTemplate().flush();
			return savedAsset;
		} catch (DataAccessException e) {
			throw new MetadataException(e.getMessage(), e);
		} catch (ConstraintViolationException cve) {
			
			//The constraint name checked here is the asset key table's unique index name.
			SQLException sqle = cve.getSQLException().getNextException();
			String errorMsg = sqle.getMessage();

			// The extractor turns the constraint name and the "Key (a, b)=(x, y) already exists"
			// detail into "SPEC.assetKey=" followed by one "xpath : value" pair for each key, here
			// two pairs.
			if (errorMsg.contains(IdDAO.assetKeyTableUniqueIndexName)) { // must be an Asset Key constraint check
				StringBuilder sb = new StringBuilder(100);
				sb.append("Asset[");
				// A stored asset is named by its numeric id, and a new one by its asset type.
				sb.append(asset.getTTVId().isValidIdentifier()?
						(Object) Long.valueOf(asset.getId()): (Object) asset.getAssetType());				
				sb.append("] has key(s) which is/are not unique in the system. ");
				sb.append(CVEMessageExtractor.getDuplicateKeyAndValueMessage(errorMsg));
				throw new MetadataException(sb.toString(), cve);
			} else {
				throw new MetadataException(cve.getMessage(), cve);
			}
			
		}
	}
	
	@Override
	@Transactional
	public void delete(Asset a) throws SearchException {
		// Every failure, the root check included, is logged and rethrown as a SearchException, so
		// callers see only the message text.
		try {
			//At this point, the Asset being passed is only partially retrieved
			//In particular, getting the group (or parent) asset is not an easy task.
			//All other methods on Asset are read only.  This will have complex structures
			a = getAssetFromCurrentSession(new TTVId(a.getId()), 0, false, true);
			
			// A non-null root means the asset is a child inside another tree.
			if (a.getRoot() != null) {
				String msg = "Non-root asset cannot be deleted from database";
				logger.debug(msg);
				throw new SearchException(msg);
			}
			
			AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
			akHandler.removeAssetKeys(a);
			
			documentDAO.deleteAsset(a);
				
			getTemplate().flush();
		} catch(Exception e) {
			logger.error(e);
			throw new SearchException(e.getMessage());
		}
	}

	@Override
	@Transactional	
	public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws SearchException, InvalidRevisionException {
		// The lookup runs in the current session, which the document DAO leaves open.
		return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, true, false);
	}

	@Override
	@Transactional	
	public Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws SearchException, InvalidRevisionException {
		// The document DAO opens a separate session for this read and closes it afterwards.
		return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, false, false);
	}

	@Override
	@Transactional
	public Asset getDeletedAsset(TTVId id, boolean filterRevisions) throws SearchException {
		try {
			// Reads the latest revision, and an InvalidRevisionException is logged and turned into
			// null instead of being thrown.
			return getAsset(id, 0, true, filterRevisions, false, true);
		} catch (InvalidRevisionException e) {
			logger.error(e);
			return null;
		}
	}

	@Transactional
	private Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions, boolean withCurrentSession, boolean deleted) 
			throws SearchException, InvalidRevisionException{

		Asset returnAsset = documentDAO.getAsset(id, revisionNumber, withCurrentSession);
		
		return returnAsset;
	}
	
	@Override
	@Transactional
	public Asset getAsset(TTVId id, boolean isForReadOnly, boolean filterRevisions) throws SearchException {
		Asset returnedAsset = null;
		try{
			
			// Revision 0 asks for the latest. An InvalidRevisionException becomes a
			// SearchException with the fixed text "Invalid Revision", and its cause survives only
			// in the log.
			returnedAsset = getAsset(id, 0, isForReadOnly, filterRevisions);
		} catch(InvalidRevisionException ire) {
			logger.error("Unable to get latest Asset with TTVid: " + id, ire);
			throw new SearchException("Invalid Revision");
		}
		return returnedAsset;
	}
	
	public AssetSearchService getAssetSearchService() {
		return assetSearchService;
	}
	public void setAssetSearchService(AssetSearchService assetSearchService) {
		this.assetSearchService = assetSearchService;
	}
		
	@Override
	@Transactional
	public Collection<TTVId> getAssetCopyIds(TTVId id) {
		//TODO: implement Asset.GetCopyIDs(assetID number, decimal revision) returns IDCollection

		logger.info(".........Asset.GetCopyIDs query not supported yet!!!!!!!!!");		
		
		List<?> results = new ArrayList<Object>();
		List<TTVId> copyIDs = new ArrayList<TTVId>();
		for (Object assetID : results) {
			TTVId ttvId = IdentifierFactory.getTTVIdentifier(((Long) assetID).longValue());			
			copyIDs.add(ttvId);
		} 
		return copyIDs;
	}
	
	@Override
	@Transactional
	public TTVId getOriginalAssetId(TTVId copiedAssetId) {
		
		logger.info(".........Asset.GetOriginalID query not supported yet!!!!!!");

		List<?> results = new ArrayList<Object>();
		TTVId originalId = null;

		if (results.size() > 0) {
			originalId = IdentifierFactory.getTTVIdentifier(((Long) results.get(0)).longValue());
		}
		
		return originalId;		
	}
	
	/**
	 * Maps each asset path to the names of the custom fields of every group at that path, and adds
	 * SERIES aliases for PACKAGE paths that have no group of their own. Example: a group at
	 * PACKAGE/POSTER with field a and one at SERIES/POSTER with field b give PACKAGE/POSTER to
	 * [a], SERIES/POSTER to [b] and SERIES/SEASON/POSTER to [a], whichever group comes first.
	 */
	@Override
	@Transactional
	public Map<String, List<String>> getAllCustomFieldNames() {
		
		Map<String, List<String>> cfs = new HashMap<String, List<String>>();
		
		// The persistence service gets this DAO's template, so it reads through the same Hibernate
		// setup.
		CustomFieldPersistenceService cfDao = new CustomFieldPersistenceService();
		cfDao.setTemplate(getTemplate());
		
		List<CustomFieldGroup> grps = cfDao.getAllGroups();
		Set<String> groupPaths = new HashSet<String>();
		
		for (CustomFieldGroup g : grps) {
			
			String assetPath = g.getAssetPath();
			// Groups with the same asset path add their names to one shared list. The first group
			// of a path starts a new list, so it does not add to a list held there as an alias.
			List<String> names = groupPaths.add(assetPath) ? null : cfs.get(assetPath);
			
			if (names==null) {
				names = new ArrayList<String>();
			}
				
			List<CustomField> cflds = g.getCustomFieldList();
			
			for (CustomField cfld : cflds) {
				names.add(cfld.getName());
			}
				
			cfs.put(assetPath, names);
				
			//This is a bit hacky.  The CF dao currently does not differentiate between a popular package
			//and a regular package.  Therefore I need to add the additional keys, 
			// SERIES and  SERIES/SEASON/POSTER and  SERIES/SEASON/BOXCOVER
			if (assetPath.startsWith("PACKAGE/") && !groupPaths.contains(assetPath.replace("PACKAGE/", "SERIES/")))
				cfs.put(assetPath.replace("PACKAGE/", "SERIES/"), names);
			
			// Alias keys share the same list object as the PACKAGE path. An alias path that has a
			// group of its own keeps that group's list. "PACKAGE/POSTER" also matches the
			// "PACKAGE/" rule, so it gets both "SERIES/POSTER" and "SERIES/SEASON/POSTER".
			if (assetPath.startsWith("PACKAGE/POSTER")
					&& !groupPaths.contains(assetPath.replace("PACKAGE/POSTER", "SERIES/SEASON/POSTER")))
				cfs.put(assetPath.replace("PACKAGE/POSTER", "SERIES/SEASON/POSTER"), names);
			
			if (assetPath.startsWith("PACKAGE/BOXCOVER")
					&& !groupPaths.contains(assetPath.replace("PACKAGE/BOXCOVER", "SERIES/SEASON/BOXCOVER")))
				cfs.put(assetPath.replace("PACKAGE/BOXCOVER", "SERIES/SEASON/BOXCOVER"), names);
					
		}
		
		return cfs;
	}

	@Override
	@Transactional
	public void validateAssetKeys(Asset asset) throws MetadataException {
		// A fresh handler over the same IdDAO that saveAsset and delete use.
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);		
		
		akHandler.validateForPersistence(asset);
	}

	@Override
	public Session getCurrentSession() {
		return (Session)getTemplate().executeWithNativeSession(new HibernateCallback() {
			public Session doInHibernate(Session session) {
				return session;
			}
		});
	}
	
	@Override
	@Transactional
	public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException {
		// The index metadata is read in a separately opened session, which the finally block
		// closes even on failure. Any error becomes a MetadataException that carries only its
		// message.
		PgFieldAllIndexInfo work = new PgFieldAllIndexInfo();
		Session session = null;
		try{
			session = template.getSessionFactory().openSession();
			session.doWork(work);
		} catch(Exception ex){
			logger.error(ex);
			throw new MetadataException(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return work.getAllIndexFieldsMap();		
	}
	
	@Override
	@Transactional
	public String createUniqueIndex(String specificationName, Collection<String> ttvPaths){
		// Delegates to IdDAO, and the returned name is the kind that dropIndexes accepts.
		return assetIdDAO.createUniqueIndex(specificationName, ttvPaths);
	}
	
	@Override
	@Transactional
	public void dropIndexes(Set<String> indexNames){
		assetIdDAO.deleteIndexes(indexNames);
	}
}
