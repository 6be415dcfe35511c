/*
 * Reads and writes whole root-asset trees as ECMF XML documents, handing each SQL step to a worker
 * from MetadataWorkerFactory that runs inside a Hibernate session. Saving gives ids to assets that
 * lack them, binds the tree to one document, validates it against the schema unless the root is a
 * copy, runs an insert or update worker and then merges the root's latest RootAssetRevision.
 * Reading loads the revision rows first, picks the master, copy or revision table and binds the
 * single document found back into a Group. The template and the worker factory are injected
 * through setters and must both be set before any call.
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

public class DocumentDAO implements IDocumentDAO{

	static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private HibernateTemplate template;
	private MetadataWorkerFactory metadataWorkerFactory;
	
	
	public void setMetadataWorkerFactory(
			MetadataWorkerFactory metadataWorkerFactory) {
		this.metadataWorkerFactory = metadataWorkerFactory;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
			
	}

	/**
	 * The asset must be a Group root, or the cast throws ClassCastException. A root whose TTVId is
	 * not a valid identifier is new: every asset in its tree gets an id and the insert worker
	 * runs. For a stored root, only assets with an id below 1 get ids, and the update worker runs.
	 */
	@Override
	@Transactional
	public Asset saveAsset(Asset asset) throws MetadataException{
		
		boolean isNewRevision = true;		
		Session session;
		Work work;
		
		session = getCurrentSession(); //what to do about transaction???		
		Group rootAsset = (Group) asset;
		RootAssetRevision newRootAssetRevision;
		int revision = rootAsset.getLatestRevisionNumber();		
		newRootAssetRevision = rootAsset.getRevision(revision);
		
		// With a positive revision this returns only that row, so isNewRevision turns false when a
		// row for the latest revision number already exists. A latest number of 0 fetches all
		// rows, so any stored revision turns it false.
		List<RootAssetRevision> revisions = getRootAssetRevisions(session, rootAsset.getTTVId(), revision);		
		if(revisions!=null && !revisions.isEmpty()){
			isNewRevision = false;			
		}		
		boolean newAsset = !rootAsset.getTTVId().isValidIdentifier();		
		List<Asset> assets = rootAsset.getAllAssets(true);
		List<Asset> newAssetList = new ArrayList<Asset>();
		
		if(newAsset){
			newAssetList = assets;
		} else {
			for(Asset a : assets){
				if (a.getId() < 1){
					newAssetList.add(a);
				}
			}
		}

		if(newAssetList.size() > 0){
			try {
				// This runs before the root's id is copied into the revision row and before the
				// tree is bound, so both see whatever ids the worker assigns. A failure is logged
				// and rethrown as MetadataException.
				session.doWork(metadataWorkerFactory.createAssetIdGenWorker(newAssetList));
			} catch(Exception ex) {
				//FIXME: need to handle better
				logger.error(ex);
				throw new MetadataException(ex.getMessage(), ex);
			}
		}

		if(newAsset){
			newRootAssetRevision.setDocumentId(rootAsset.getId());
		}
		
		logger.debug("Saving asset tree, new revision: " + isNewRevision);
		
		List<Asset> assetList = new ArrayList<Asset>();
		assetList.add(rootAsset);		
		Document ecmfDoc = new ECMFBinder().bind(assetList);
		
		//validate against schema if the asset is not copy.
		boolean isOriginal = true;
		// A root with an original asset id is a copy: it skips schema validation, and the workers
		// get isOriginal false.
		if(rootAsset.getOriginalAssetID()!=null){
			isOriginal = false;
		} else {
			SchemaValidator.getInstance().validate(ecmfDoc);
		}
		
		if(newAsset){
			work = metadataWorkerFactory.createInsertMetadataWorker(isOriginal, ecmfDoc);
		} else {
			work = metadataWorkerFactory.createUpdateMetadataWorker(rootAsset.getId(), ecmfDoc, isNewRevision, isOriginal);
		}
		
		try{
			session.doWork(work);
		} catch(Exception ex) {
			logger.error(Utils.serialize(ecmfDoc));
			throw new MetadataException(ex.getMessage(), ex);
		}
		
		// The revision row is merged only after the metadata worker has succeeded, because any
		// failure above throws out of the method first.
		session.merge(newRootAssetRevision);
		return rootAsset;
	}
	
	/**
	 * Marks the whole tree inactive in memory, runs the delete worker for the root id, then merges
	 * the latest revision row. The asset must be a Group.
	 */
	@Override
	@Transactional
	public void deleteAsset(Asset asset) throws MetadataException{		
		
		Session session = getCurrentSession(); //what to do about transaction???		
		
		inactivateAllChildren(asset);
		Group rootAsset = (Group)asset;
		Work work;
		
		int revision = rootAsset.getLatestRevisionNumber();		
		RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
		
		boolean isOriginal = true;
		if(rootAsset.getOriginalAssetID()!=null){
			isOriginal = false;
		}
		
		work = metadataWorkerFactory.createDeleteMetadataWorker(isOriginal, rootAsset.getTTVId().getId());
		
		try{
			session.doWork(work);
		} catch(Exception ex) {
			//FIXME: need to handle better
			logger.error(ex);
			throw new MetadataException(ex.getMessage(), ex);
		}
		
		session.merge(newRootAssetRevision);
		return;
	}

	/**
	 * A revision of 0 means the latest: it becomes Integer.MAX_VALUE, which is never below the
	 * newest number. Example: with revisions 3, 2 and 1 stored, a request for 2 sets
	 * isGettingLatest false and reads the REVISION table, while 0 or 5 reads the newest. When
	 * withCurrentSession is false, a new session is opened and this method closes it on every exit
	 * path.
	 */
	@Override
	@Transactional
	public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException {

		Session session = withCurrentSession ? getCurrentSession() : getNewSession();
		
		if(revisionNumber == 0){
			revisionNumber = Integer.MAX_VALUE; //get the latest
		}
		
		List<RootAssetRevision> allRevisions = null;		
		try {
			// Passing 0 returns all rows sorted newest first, so element 0 holds the highest
			// revision number.
			allRevisions = getRootAssetRevisions(session, identifier, 0);
		} catch (RuntimeException e) {
			// The session is closed here because this call is outside the try whose finally block
			// closes it.
			if(!withCurrentSession)
				session.close();
			throw e;
		}
		
		if(allRevisions.size()<1){
			String msg = "No RootAssetRevisions found for document with id=" + identifier.getId();
			logger.info(msg);
			if(!withCurrentSession)
				session.close();
			throw new SearchException(msg);
		}
		
		boolean isGettingLatest = revisionNumber >= allRevisions.get(0).getRevisionNumber();
		Asset asset = null;
		
		try {
			MDMTable mdmType = getMdmType(isGettingLatest, identifier, session);
		
			
			asset = getAsset(mdmType, identifier, isGettingLatest, revisionNumber, allRevisions, session);
			// A new copy's document is read back before any title row names its original.
			if (asset == null && mdmType == MDMTable.MASTER) {
				asset = getAsset(MDMTable.COPY, identifier, isGettingLatest, revisionNumber, allRevisions, session);
			}
			
			// When neither the master table nor the copy table yields the latest document, the
			// newest revision is read from the REVISION table and its whole tree is marked
			// inactive before it is returned.
			if(asset==null  && isGettingLatest){
				//this is an orphaned document!!!
				
				revisionNumber = allRevisions.get(0).getRevisionNumber();
				asset = getAsset(MDMTable.REVISION, identifier, false, revisionNumber, allRevisions, session);
				if(asset!=null){
					inactivateAllChildren(asset);
				}
			}
			
			if(asset==null){
				String msg = "No document found with id=" + identifier.getId();
				
				if(!isGettingLatest){
					msg = msg + " and revision=" + revisionNumber;
				}	
				logger.info(msg);
				throw new SearchException(msg);
			
			}
		} finally {
			if(!withCurrentSession)
				session.close();
		}
		
		return asset;
	}
	
	/**
	 * Walks depth-first with no visited set, so it ends only when the relations contain no cycle.
	 */
	private void inactivateAllChildren(Asset a){		
		a.setState(false);
		for(Relation relation : a.getRelations()){
			Asset targetAsset = relation.getTargetAsset();
			targetAsset.setState(false);
			inactivateAllChildren(targetAsset);
		}		
	}

	/**
	 * Only a request for the latest revision asks whether the title has an original: no original
	 * id gives MASTER and an original id gives COPY. Older revisions always come from REVISION. A
	 * worker failure becomes a SearchException that carries only its message.
	 */
	private MDMTable getMdmType(boolean isGettingLatest, TTVId identifier, Session session) throws SearchException {
		MDMTable mdmType;
		if(isGettingLatest){
			OriginalCheckQuery work = metadataWorkerFactory.createOrinalCheckQueryWorker(identifier.getId());			
			try{
				session.doWork(work);
				if(work.getOriginalTitleId() == null ){
					mdmType = MDMTable.MASTER;
				} else {
					mdmType = MDMTable.COPY;
				}
			} catch(Exception ex){
				logger.error(ex);
				throw new SearchException(ex.getMessage());
			}
		} else {
			mdmType = MDMTable.REVISION;
		}
		return mdmType;
	}
	
	/**
	 * No document returns null so that the caller can try another table, and more than one throws
	 * SearchException. Only HibernateException is wrapped; other runtime errors pass through. The
	 * first bound asset is cast to Group and gets the full revision list.
	 */
	private Asset getAsset(MDMTable mdmType, TTVId identifier, boolean isGettingLatest, int revisionNumber, List<RootAssetRevision> allRevisions, Session session) 
			throws SearchException, InvalidRevisionException {
			
		GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(mdmType, identifier.getId(), revisionNumber);
		List<Document> ecmfDocs = null;
		
		try{
			session.doWork(work);
			ecmfDocs = work.getDocuments();
			
			if(ecmfDocs.size()>1){
				String msg = "More than one document found with id=" + identifier.getId();
				if(!isGettingLatest){
					msg = msg + " and revision=" + revisionNumber;
				}
				logger.info(msg);
				throw new SearchException(msg);
			}
			
			if(ecmfDocs.size()<1){
				return null;
			}
		
		} catch (HibernateException e) {
			logger.error(e);
			throw new SearchException(e.getMessage());
		}		
		
		List<Asset> pkgs = new ECMFBinder().bind(ecmfDocs.get(0));
		Group rootAsset = (Group) pkgs.get(0);
		rootAsset.setRevisions(allRevisions);
							
		return rootAsset;

	}
	
	@SuppressWarnings("unused")
	private void dumpAssetTree(Asset asset){
		
		if(asset==null)	return;
		
		logger.info(asset.toString());
		
		for(Relation r : asset.getRelations()){			
			dumpAssetTree(r.getTargetAsset());			
		}		
	}
	
	
	/**
	 * The session is opened outside Spring's management, so the caller must close it, as getAsset
	 * does.
	 */
	private Session getNewSession(){
	    
		return template.getSessionFactory().openSession();
	}
	
	/**
	 * Returns the session that HibernateTemplate hands to the callback, and callers use it without
	 * closing it.
	 */
	private Session getCurrentSession(){		
		
		return (Session)template.executeWithNativeSession(new HibernateCallback() {
	        public Session doInHibernate(Session session) {
	            return session;
	        }
		});
	}
	
	/**
	 * Queries the RootAssetRevisions of a root asset: only the given revision if it is
	 * positive, otherwise all revisions, latest first.
	 * 
	 * @param session
	 * @param id
	 * @param revision
	 * @return
	 */
	private List<RootAssetRevision> getRootAssetRevisions(Session session, TTVId id, int revision){
		
		StringBuilder b = new StringBuilder("select * from MDM_ROOTASSETREVISION where asset_id=");
		b.append(id.getId());
	
		// The ordering in the else branch is what lets getAsset treat element 0 as the newest
		// revision.
		if (revision>0) {
		  b.append(" and revisionnumber=" + revision);
		} else {
		  b.append(" order by revisionnumber desc");
		}

		// addEntity maps each row onto RootAssetRevision, so the select must return the columns
		// that entity maps.
		Query q = session.createSQLQuery(b.toString()).addEntity(RootAssetRevision.class);	

		@SuppressWarnings("unchecked")
		List<RootAssetRevision> revs = q.list();
		
		return revs;
	}

	@Override
	public List<Document> getDocuments(String sql) {
		// The caller's SQL runs as given, in the current session.
		GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(sql);		
		getCurrentSession().doWork(work);
		return work.getDocuments();
	}	
	
}
