/*
 * Saves, deletes and reads metadata asset trees by passing the document work to the injected
 * IDocumentDAO and the key work to a new AssetKeyHandler built around the injected IdDAO. A save
 * rejects inactive trees, strips empty fields, writes the document, updates keys and then flushes
 * the template, all in one transaction. Every read goes through the private six-argument getAsset,
 * which differs between callers only in whether the current session or a separate one is used. The
 * same HibernateTemplate also feeds the custom field service, the flush calls and the
 * current-session lookup, while getAllIndexedSpecFields opens a session of its own.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.PgFieldIndexInfo;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

/**
 * Delegates document storage to IDocumentDAO and keeps asset keys in step with it through
 * AssetKeyHandler.
 */
public class MetadataManagerDAOImpl implements MetadataManagerDAO {

    private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
    private HibernateTemplate template;
    private PlatformTransactionManager platformTxMgr;
    private String tablePrefix;
    private AssetSearchService assetSearchService;
    /**
     * Every asset read and the document half of each save and delete pass through this, so it must
     * be injected before any of those calls.
     */
    private IDocumentDAO documentDAO;
    /**
     * Handed to a fresh AssetKeyHandler on each save, delete and key validation; no handler is
     * kept between calls.
     */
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
    public Asset saveAsset(Asset asset) throws MetadataException {
        logger.debug("Start of saveAsset()");
        try {
            if (asset.getState() == AssetState.INACTIVE) {
                throw new MetadataException("Cannot add inactive assets to the store.");
            }
            // The cleaned asset replaces the argument, so both the document write and the key
            // update below see the version without empty fields.
            asset = AssetUtil.deleteEmptyFields(asset);

            // The document save comes first because it assigns ids to any new members of the same
            // tree objects that the key update then reads.
            Asset savedAsset = documentDAO.saveAsset(asset);
            AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
            akHandler.updateAssetKeys(asset);
            // Flushing inside the transaction pushes pending key changes now, so a database error
            // surfaces here as a DataAccessException and is wrapped below.
            getTemplate().flush();
            
            return savedAsset;
        } catch (DataAccessException e) {
            throw new MetadataException(e.getMessage(), e);
        }
    }


    @Override
    @Transactional
    public void delete(Asset a) throws SearchException {
        try {
            // Reloads the latest stored tree in the current session, so the delete works on
            // persisted data rather than the caller's copy. Only a root asset may be deleted. Keys
            // are removed before the document, and any failure becomes a SearchException carrying
            // only the message.
            a = getAssetFromCurrentSession(new TTVId(a.getId()), 0, false,true);
            // A non-null root means the reloaded asset sits below another asset in its tree.
            if (a.getRoot() != null) {
                String msg = "Non-root asset cannot be deleted from database";
                logger.debug(msg);
                throw new SearchException(msg);
            }

            AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
            akHandler.removeAssetKeys(a);
            documentDAO.deleteAsset(a);

            getTemplate().flush();
        } catch (Exception e) {
            // The non-root SearchException thrown above is also caught here and rebuilt with just
            // its message, so its stack and cause are lost.
            throw new SearchException(e.getMessage());
        }
    }


    @Override
    @Transactional
    public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions)
        throws SearchException, InvalidRevisionException {

        // True selects the session already bound to the transaction, so the reloaded tree shares
        // the session used by a following save or delete.
        return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, true,false);
    }

    @Override
    @Transactional
    public Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions)
            throws SearchException, InvalidRevisionException {
        
        // Uses a separate session that DocumentDAO closes itself.
        return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, false, false);
    }
    
    @Override
    @Transactional
    public Asset getDeletedAsset(TTVId id, boolean filterRevisions) throws SearchException {

    	// Reads the latest revision. DocumentDAO falls back to the revision table when the master
    	// row is gone, returning an inactive tree. An InvalidRevisionException yields null.
    	try {
            return getAsset(id, 0, true, filterRevisions, false, true);
        } catch (InvalidRevisionException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Transactional
    private Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions, boolean withCurrentSession, boolean deleted)
    					    throws SearchException, InvalidRevisionException {
    	Asset returnAsset;
    	// Only the id, the revision number and the session choice reach DocumentDAO.
    	returnAsset = documentDAO.getAsset(id,revisionNumber,withCurrentSession);
    	return returnAsset;
    }

    @Override
    @Transactional
    public Asset getAsset(TTVId id, boolean isForReadOnly, boolean filterRevisions) throws SearchException {
        try {
            // 0 selects the latest revision.
            return getAsset(id, 0, isForReadOnly, filterRevisions);
        } catch (InvalidRevisionException e) {
            // The original exception is logged with its stack, while the caller receives a
            // SearchException with a fixed message.
            logger.error("Unable to get latest Asset with TTVid: " + id, e);
            throw new SearchException("Invalid Revision");
        }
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
    	logger.info(".........Asset.GetCopyIDs query not supported yet!!!!!!!!!");
        List<?> results=new ArrayList();
        List<TTVId> copyIDs = new ArrayList<TTVId>();
        for (Object assetID : results) {
            TTVId ttvId = IdentifierFactory.getTTVIdentifier((Long) assetID);
            copyIDs.add(ttvId);
        }

        return copyIDs;
    }

    @Override
    @Transactional
    public TTVId getOriginalAssetId(TTVId copiedAssetId) {
    	logger.info(".........Asset.GetOriginalID query not supported yet!!!!!!");
        List<?> results = new ArrayList();

        TTVId originalId = null;
        if (results.size() > 0) {
            originalId = IdentifierFactory.getTTVIdentifier((Long) results.get(0));
        }

        return originalId;
    }
    
    @Override
    @Transactional
    public Map<String, List<String>> getAllCustomFieldNames() {
        // Groups that share an asset path add to one list. PACKAGE paths are also registered under
        // SERIES aliases that share the same list object, unless a group exists for the alias path
        // itself. For example, "PACKAGE/POSTER/X" is also
        // stored as "SERIES/POSTER/X" and "SERIES/SEASON/POSTER/X".
        Map<String, List<String>> cfs = new HashMap<String, List<String>>();
        // A new service is made on each call and given this DAO's template, so it takes part in
        // the same transaction.
        CustomFieldPersistenceService cfDao = new CustomFieldPersistenceService();
        cfDao.setTemplate(getTemplate());
        List<CustomFieldGroup> grps = cfDao.getAllGroups();
        Set<String> groupPaths = new HashSet<String>();
        for (CustomFieldGroup g : grps) {
            String assetPath = g.getAssetPath();
            // The add returns false for a path already seen, so the existing list is fetched and
            // extended. For example, two groups on "PACKAGE/MOVIE" with fields A and B end as one
            // list [A, B]. A path seen for the first time always starts a fresh list, which also
            // replaces any alias registered earlier under that exact path.
            List<String> names = groupPaths.add(assetPath) ? null : cfs.get(assetPath);
            if (names == null) {
                names = new ArrayList<String>();
            }
            List<CustomField> cflds = g.getCustomFieldList();
            for (CustomField cfld : cflds) {
                names.add(cfld.getName());
            }
            cfs.put(assetPath, names);
            // The alias check only knows paths seen so far, so the result depends on group order:
            // a SERIES group that comes before its PACKAGE twin blocks the alias, while one that
            // comes after replaces it.
            if (assetPath.startsWith("PACKAGE/") && !groupPaths.contains(assetPath.replace("PACKAGE/", "SERIES/"))) {
                cfs.put(assetPath.replace("PACKAGE/", "SERIES/"), names);
            }
            // Poster paths get a second alias under the season level, in addition to the plain
            // SERIES alias above.
            if (assetPath.startsWith("PACKAGE/POSTER")
                    && !groupPaths.contains(assetPath.replace("PACKAGE/POSTER", "SERIES/SEASON/POSTER"))) {
                cfs.put(assetPath.replace("PACKAGE/POSTER", "SERIES/SEASON/POSTER"), names);
            }
            // Boxcover paths follow the same pattern, gaining a season-level alias that shares the
            // PACKAGE list.
            if (assetPath.startsWith("PACKAGE/BOXCOVER")
                    && !groupPaths.contains(assetPath.replace("PACKAGE/BOXCOVER", "SERIES/SEASON/BOXCOVER"))) {
                cfs.put(assetPath.replace("PACKAGE/BOXCOVER", "SERIES/SEASON/BOXCOVER"), names);
            }
        }
        return cfs;
    }

    @Override
    @Transactional
    public void validateAssetKeys(Asset asset) throws MetadataException {
        // Runs the key checks without writing anything, so a caller can reject an asset before
        // attempting a save.
        AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
        akHandler.validateForPersistence(asset);
    }

	@Override
	@Transactional
	public Set<String> getAllIndexedSpecFields() throws MetadataException {
        PgFieldIndexInfo work = new PgFieldIndexInfo();
        // Uses its own session, closed in finally whatever happens. Failures are rethrown with the
        // message only.
        Session session = template.getSessionFactory().openSession();
        try {
            // The worker gathers its result during doWork and keeps it, so the set can still be
            // read after the session is closed.
            session.doWork(work);
        } catch (Exception ex) {
            logger.error(ex);
            throw new MetadataException(ex.getMessage());
        } finally {
            session.close();
        }
        return work.getIndexedFields();		
	}

    @Override
    public Session getCurrentSession() {
      // Returns the session that the template has bound to the running transaction; callers use it
      // but must not close it.
      return (Session) getTemplate().executeWithNativeSession(new HibernateCallback() {
          @Override
          public Session doInHibernate(Session session) {
            return session;
          }
        }); 
    }
}
