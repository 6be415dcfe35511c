/*
 * Persists and loads asset trees as XML documents through Hibernate sessions, handing
 * database-specific SQL to Work objects built by a MetadataWorkerFactory. Saving first gives ids
 * to assets that lack them. It then binds the root Group into one document with ECMFBinder, runs
 * an insert or update worker and finally merges the latest root revision row. Loading reads the
 * revision rows, picks the table to read from, runs a get worker and binds the single returned
 * document back into a Group that carries all its revisions. The template and the worker factory
 * must both be set before any data method is called.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.oracle.OriginalCheckQuery;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.specimpl.SchemaValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.Utils;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class DocumentDAO implements IDocumentDAO {
	
    static final Logger logger = Logger.getLogger( MetadataManagerDAOImpl.class );

    /**
     * Supplies both the session the template is currently using and new standalone sessions.
     */
    private HibernateTemplate template;
    /**
     * Chooses Oracle or PostgreSQL worker classes for each database operation.
     */
    private MetadataWorkerFactory metadataWorkerFactory;

    public void setMetadataWorkerFactory(MetadataWorkerFactory metadataWorkerFactory) {
		this.metadataWorkerFactory = metadataWorkerFactory;
	}

    public void setTemplate(HibernateTemplate template) {
        this.template = template;
    }

    @Override
    @Transactional
    public Asset saveAsset(Asset asset) throws MetadataException {
        // Stays true unless a revision row with the latest revision number already exists for this
        // asset id; the update worker receives it as its isNewRevision flag.
        boolean isNewRevision = true;
        Session session = getCurrentSession();

        // Only Group roots are accepted; any other Asset fails this cast with ClassCastException.
        Group rootAsset = (Group) asset;

        int revision = rootAsset.getLatestRevisionNumber();
        RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);

        // A positive revision restricts the query to that one number; 0 or less would return every
        // row, so any stored revision would then mark this as not new.
        List<RootAssetRevision> revisions = getRootAssetRevisions(session, rootAsset.getTTVId(), revision);
        if (revisions != null && !revisions.isEmpty()) {
            isNewRevision = false;
        }
        // A root whose TTV id is not a valid identifier takes the insert path, and every asset in
        // its tree is sent for id generation.
        boolean newAsset = !rootAsset.getTTVId().isValidIdentifier();
        List<Asset> assets = rootAsset.getAllAssets(true);
        List<Asset> newAssetList = new ArrayList<Asset>();
        if (newAsset) {
            newAssetList = assets;
        } else {
            // For an existing root, only assets with an id below 1 (for example 0) get generated
            // ids.
            for (Asset a : assets) {
                if (a.getId() < 1) {
                    newAssetList.add(a);
                }
            }
        }

        if (newAssetList.size() > 0) {
            try {
                // Runs before setDocumentId and before binding, so the root's newly generated id
                // is already in place for both.
                session.doWork(metadataWorkerFactory.createAssetIdGenWorker(newAssetList));
            } catch (Exception ex) {
                logger.error(ex);
                throw new MetadataException(ex.getMessage(), ex);
            }
        }

        if (newAsset) {
            newRootAssetRevision.setDocumentId(rootAsset.getId());
        }

        logger.debug("Saving asset tree, new revision: " + isNewRevision);

        Document ecmfDoc;
        List<Asset> assetList = new ArrayList<Asset>();
        assetList.add(rootAsset);
        // Only the root is placed in the list handed to the binder.
        ecmfDoc = new ECMFBinder().bind(assetList);

        boolean isOriginal = true;
        // A root with an original asset id is treated as not original, skips schema validation,
        // and is passed to the worker with that flag.
        if (rootAsset.getOriginalAssetID() != null) {
            isOriginal = false;
        } else {
            SchemaValidator.getInstance().validate(ecmfDoc);
        }

        
        Work work;
        if (newAsset) {
            work = metadataWorkerFactory.createInsertMetadataWorker(isOriginal, ecmfDoc);
        } else {
            work = metadataWorkerFactory.createUpdateMetadataWorker(rootAsset.getId(), ecmfDoc, isNewRevision, isOriginal);
        }
       
        try {
            session.doWork(work);
        } catch (Exception ex) {
            // On failure the serialized document is logged instead of the exception, and the cause
            // is wrapped in MetadataException; the revision row below is then never merged.
            logger.error(Utils.serialize(ecmfDoc));
            throw new MetadataException(ex.getMessage(), ex);
        }

        // Merging after the metadata work keeps the revision row in the same transaction as the
        // document write.
        session.merge(newRootAssetRevision);
        
        return rootAsset;
    }

    @Override
    @Transactional
    public void deleteAsset(Asset asset) throws MetadataException {
        Session session = getCurrentSession();
        // Marks the whole tree inactive in memory on the caller's object before the delete worker
        // runs.
        inactivateAllChildren(asset);

        Group rootAsset = (Group) asset;
        int revision = rootAsset.getLatestRevisionNumber();
        RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
        
        boolean isOriginal = true;
        if (rootAsset.getOriginalAssetID() != null) {
            isOriginal = false;
        }
        // The delete worker receives only the numeric TTV id and the original flag.
        Work work = metadataWorkerFactory.createDeleteMetadataWorker(isOriginal,rootAsset.getTTVId().getId());
        
        try {
            session.doWork(work);
        } catch (Exception ex) {
            logger.error(ex);
            throw new MetadataException(ex.getMessage(), ex);
        }

        session.merge(newRootAssetRevision);
    }

    @Override
    @Transactional
    public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException {
        // When withCurrentSession is false a new session is opened, and every exit below closes
        // it: the catch here, the empty-revisions branch and the finally block.
        Session session = withCurrentSession ? getCurrentSession() : getNewSession();
        if (revisionNumber == 0) {
            // Revision 0 means latest; Integer.MAX_VALUE makes the comparison with the newest
            // stored revision true for any stored number.
            revisionNumber = Integer.MAX_VALUE;
        }

        List<RootAssetRevision> allRevisions = null;

        try {
            // Revision 0 fetches all rows ordered newest first, so element 0 holds the highest
            // revision number.
            allRevisions = getRootAssetRevisions(session, identifier, 0);
        } catch (RuntimeException e) {
            if (!withCurrentSession) {
                session.close();
            }
            throw e;
        }

        if (allRevisions.size() < 1) {
            String msg = "No RootAssetRevisions found for document with id=" + identifier.getId();            
            logger.info(msg);
            if (!withCurrentSession) {
                session.close();
            }
            throw new SearchException(msg);
        }

        // Example with stored revisions 5, 4 and 3: a request for 0 becomes Integer.MAX_VALUE and
        // a request for 5 is also latest, while a request for 3 reads the REVISION table.
        boolean isGettingLatest = revisionNumber >= allRevisions.get(0).getRevisionNumber();
        Asset asset = null;

        try {
            MDMTable mdmType = getMdmType(isGettingLatest, identifier, session);
            asset = getAsset(mdmType, identifier, isGettingLatest, revisionNumber, allRevisions, session);
                        
            // If the MASTER or COPY table has nothing for the latest request, the highest revision
            // is read from the REVISION table instead. The returned tree is then set inactive,
            // which is the same state deleteAsset sets before deleting.
            if (asset == null && isGettingLatest) {
                revisionNumber = allRevisions.get(0).getRevisionNumber();
                asset = getAsset(MDMTable.REVISION, identifier, false, revisionNumber, allRevisions, session);
                if (asset != null) {
                    inactivateAllChildren(asset);
                }
            }
            if (asset == null) {
                String msg = "No document found with id=" + identifier.getId();
                if (!isGettingLatest) {
                    msg += " and revision=" + revisionNumber;
                }
                logger.info(msg);
                throw new SearchException(msg);
            }
        } finally {
            if (!withCurrentSession) {
                session.close();
            }
        }


        return asset;
    }

    /**
     * Recursively sets state false on the asset and on each relation target; each target is set
     * once here and again at the start of its own call.
     */
    private void inactivateAllChildren(Asset a) {
        a.setState(false);
        for (Relation relation : a.getRelations()) {
            Asset targetAsset = relation.getTargetAsset();
            targetAsset.setState(false);
            inactivateAllChildren(targetAsset);
        }
    }

    /**
     * For the latest revision the original-check worker decides the table: no original title id
     * means MASTER, otherwise COPY. Older revisions always come from REVISION, and any worker
     * failure becomes a SearchException carrying only the message.
     */
    private MDMTable getMdmType(boolean isGettingLatest, TTVId identifier, Session session) throws SearchException {
    	
        MDMTable mdmType;
        if (isGettingLatest) {
	       OriginalCheckQuery work = metadataWorkerFactory.createOrinalCheckQueryWorker(identifier.getId());
            
            try {
                session.doWork(work);
                if (work.getOriginalTitleId() == null) {
                    mdmType = MDMTable.MASTER;
                } else {
                    mdmType = MDMTable.COPY;
                }
            } catch (Exception ex) {
                logger.error(ex);
                throw new SearchException(ex.getMessage());
            }
        } else {
            mdmType = MDMTable.REVISION;
        }
        return mdmType;
    }

    /**
     * Returns null when no document matches and throws SearchException when more than one does. A
     * single document is bound, and its first asset, cast to Group, receives the full revision
     * list from the caller. Only HibernateException is converted; other runtime exceptions pass
     * through unchanged.
     */
    private Asset getAsset(MDMTable mdmType, TTVId identifier, boolean isGettingLatest, int revisionNumber,
            List<RootAssetRevision> allRevisions, Session session) throws SearchException, InvalidRevisionException {

        GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(mdmType, identifier.getId(), revisionNumber);

        List<Document> ecmfDocs = null;
        try {
            session.doWork(work);
            ecmfDocs = work.getDocuments();
            if (ecmfDocs.size() > 1) {
                String msg = "More than one document found with id=" + identifier.getId();
                if (!isGettingLatest) {
                    msg += " and revision=" + revisionNumber;
                }
                logger.info(msg);
                throw new SearchException(msg);
            }
            
            if (ecmfDocs.size() < 1) {
                return null;
            }
        } catch (HibernateException e) {
            throw new SearchException(e.getMessage());
        }

        List<Asset> pkgs = new ECMFBinder().bind(ecmfDocs.get(0));
        Group rootAsset = (Group) pkgs.get(0);
        rootAsset.setRevisions(allRevisions);

        return rootAsset;
    }


    /**
     * Logs each asset depth-first at info level, following relation targets; a null asset or
     * target is skipped.
     */
    private void dumpAssetTree(Asset asset) {
        if (asset == null) {
            return;
        }
        logger.info(asset.toString());
        for (Relation r : asset.getRelations()) {
            dumpAssetTree(r.getTargetAsset());
        }
    }

    /**
     * The caller owns this session and must close it.
     */
    private Session getNewSession() {
        return template.getSessionFactory().openSession();
    }

    /**
     * The callback hands back the native session the template supplies, so work done on it shares
     * the template's session and transaction.
     */
    private Session getCurrentSession() {
        return (Session) template.executeWithNativeSession(new HibernateCallback() {

            @Override
            public Session doInHibernate(Session session) {
                return session;
            }
        });
    }

    /**
     * Revision above 0 filters to that single number; 0 or less returns all rows newest first,
     * mapped to RootAssetRevision entities.
     */
    private List<RootAssetRevision> getRootAssetRevisions(Session session, TTVId id, int revision) {
        StringBuilder b = new StringBuilder("select * from MDM_ROOTASSETREVISION where asset_id=");
        b.append(id.getId());
        if (revision > 0) {
            b.append(" and revisionnumber=" + revision);
        } else {
            b.append(" order by revisionnumber desc");
        }
        Query q = session.createSQLQuery(b.toString()).addEntity(RootAssetRevision.class);
        List<RootAssetRevision> revs = q.list();

        return revs;    	
    }

	
	@Override
	public List<Document> getDocuments(String sql) {         
		GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(sql); 
		getCurrentSession().doWork(work);
		return work.getDocuments();
	}
}
