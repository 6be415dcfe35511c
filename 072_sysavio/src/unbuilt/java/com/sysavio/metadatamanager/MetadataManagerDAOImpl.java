/*
 * Stores assets through a Spring HibernateTemplate. Saves persist an active asset after stripping
 * its empty fields. Deletes either mark a whole root tree inactive or physically remove a non-root
 * subtree and unlink it from its parent. Reads load an asset in either the bound session or a
 * freshly opened one, optionally enable a relation revision filter, unwrap and initialise the
 * whole tree, and evict it. They then prune each node's revisions and field revisions down to the
 * requested revision, rebuilding fields from revisions when needed.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * DAO used by MetadataManagerService for general purpose CRUD operations
 */
public class MetadataManagerDAOImpl implements MetadataManagerDAO {
    private static final Logger logger = Logger
            .getLogger(MetadataManagerDAOImpl.class);
    /**
     * Used for every save, update, delete and criteria query, and as the source of both the bound
     * session and newly opened sessions; it must be injected before any method runs.
     */
    private HibernateTemplate template;
    private PlatformTransactionManager platformTxMgr;
    private String tablePrefix;
	private AssetSearchService assetSearchService;
	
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
    
    @Override
    @org.springframework.transaction.annotation.Transactional
    public TTVId saveAsset(Asset asset) throws MetadataException {
        logger.debug("Start of saveAsset()");
        // Inactive assets are refused before anything is written; the flush forces the SQL to run
        // inside the try so that data access failures raised by it are wrapped as
        // MetadataException here.
        try {
            if(asset.getState() == AssetState.INACTIVE)
            {
            	throw new MetadataException("Cannot add inactive assets to the store.");
            }
            // The asset returned by deleteEmptyFields is the one that gets saved and whose TTVId
            // is returned.
            asset = AssetUtil.deleteEmptyFields(asset);
            getTemplate().saveOrUpdate(asset);
            getTemplate().flush();
            return asset.getTTVId();
        } catch (DataAccessException e) {
            throw new MetadataException(e.getMessage(), e);
        }
    }

    @Override
    @org.springframework.transaction.annotation.Transactional
    public void delete(Asset asset) throws SearchException {
    		// The asset is reloaded from the bound session at its latest revision with the
    		// relation filter on, so the tree edited below is the persistent one rather than the
    		// caller's copy; an invalid revision is reported as SearchException.
    		try {
				asset = getAssetFromCurrentSession(new TTVId(asset.getId()), 0, false, true);
			} catch (InvalidRevisionException e) {
				throw new SearchException(e.getMessage());
			}
            // An asset with no root is itself a root: it and every descendant become INACTIVE but
            // stay in the store, and getAsset then refuses to return them.
            if (asset.getRoot() == null) {
				// DELETING ROOT, so inactivate the whole asset tree and update
				inactivateAllChildren(asset);
				getTemplate().update(asset);
			} else {
				// DELETING NOT ROOT AN ASSET
				// 1. Delete all the children
				// 2. Delete Parent's relationship with this asset
				deleteChildren(asset);
				Asset root = asset.getRoot();
				Asset parent = root.getAssetsParent(asset);
				Relation toBeDeletedRelation = null;
				// Keeps the last of the parent's relations whose target id matches; that relation
				// is removed from the parent before the root is updated and the asset itself
				// deleted.
				for (Relation relation : parent.getRelations()) {
					if (relation.getTargetAsset().getId() == asset.getId())
						toBeDeletedRelation = relation;

				}
				parent.getRelations().remove(toBeDeletedRelation);
				getTemplate().update(root);
				getTemplate().delete(asset);
			}
    }

    /**
     * Deletes the subtree depth first, so each target's own children go before the target.
     * Relations are gathered into a separate list and removed after the loop, because removing
     * from getRelations() while iterating it would disturb the iteration.
     */
    private void deleteChildren(Asset asset) {

		Collection<Relation> relations = new ArrayList<Relation>();
		for (Relation relation : asset.getRelations()) {
			Asset target = relation.getTargetAsset();
			deleteChildren(target);
			getTemplate().delete(target);
			relations.add(relation);

		}
		asset.getRelations().removeAll(relations);
	}
    /**
     * Marks the asset and, recursively through its relations, every reachable target as INACTIVE;
     * nothing is saved here, and the caller updates the root.
     */
    private void inactivateAllChildren(Asset asset) {
		asset.setState(AssetState.INACTIVE);
		for (Relation relation : asset.getRelations()) {
			Asset targetAsset = relation.getTargetAsset();
			targetAsset.setState(AssetState.INACTIVE);
			inactivateAllChildren(targetAsset);
		}
	}
    
    /**
     * gets an asset hierarchy with given revision
     *
     * @param Asset id the asset id and revision number
     * @return Asset asset with the TTVId
     * @throws SearchException 
     */
    @Override
	@org.springframework.transaction.annotation.Transactional
	public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean disableCache, boolean useFilter)
			throws SearchException, InvalidRevisionException {
		// Passes useSameSession true, so the lookup runs in the session the template is bound to,
		// and that session is not closed afterwards.
		return getAsset(id, revisionNumber, disableCache, useFilter, true);

	}
	/**
	 * gets an asset hierarchy with given revision
	 *
	 * @param Asset id the asset id and revision number
	 * @return Asset asset with the TTVId
	 * @throws SearchException
	 */
    @Override
    @org.springframework.transaction.annotation.Transactional
    public Asset getAsset(TTVId id, int revisionNumber, boolean disableCache, boolean useFilter) throws SearchException, InvalidRevisionException {
        // Passes useSameSession false, so a new session is opened for the lookup and closed on
        // each return or throw path shown below.
        return getAsset(id, revisionNumber, disableCache, useFilter, false);

    }
    /**
     * Shared lookup: loads the asset by database id and rejects missing or INACTIVE assets with
     * SearchException. It turns revision 0 into Integer.MAX_VALUE, so every later comparison
     * treats it as the latest revision.
     */
    @SuppressWarnings("unchecked")
    @org.springframework.transaction.annotation.Transactional
    private Asset getAsset(TTVId id, int revisionNumber, boolean disableCache, boolean useFilter, boolean useSameSession) throws SearchException, InvalidRevisionException {
        logger.debug("Start of getAsset(" + id.getId() + ","+ revisionNumber+")");
        Session session = useSameSession ? getCurrentSession() : getAwesomeSession();
        Asset asset = (Asset) session.get(Asset.class, id.getId());
        if ((asset != null) && (asset.getState() != AssetState.INACTIVE)) {
        	// A non-zero revision is checked first; if it fails, an opened session is closed
        	// before InvalidRevisionException is thrown.
        	if(revisionNumber!= 0)
        	{
        		// in this case a specific revision is set
        		if(!isValidRevisionNumber(asset, revisionNumber)) {
        			if(!useSameSession)
        				session.close();
        			throw new InvalidRevisionException("Revision Number does not exist");
        		}
          }
        	else
        	{
        		// in this case Max revision is set
        		revisionNumber = Integer.MAX_VALUE;
        	}
        	// With the filter on, relations loaded by this session are restricted by the revision
        	// parameter, for example 3 for revision 3 or Integer.MAX_VALUE for the latest.
        	if(useFilter)
        	{
           // setting the where clause according to revision number
           	session.enableFilter("relationRevisionFilter").setParameter("revisionParam", revisionNumber);
	        }
        	asset.getRelations();
			Asset returnAsset = null;
			// Decides whether field revisions must be loaded and the tree pruned by getAssetTree;
			// if not, the unwrapped tree is returned as loaded.
			boolean needToGetFieldRevision = needToGetFieldRevision(
					revisionNumber, asset.getLatestRevisionNumber(),
					disableCache);
			asset = traversAssetTree(asset, needToGetFieldRevision);
			AssetUtil.evictAssetTree(asset, getCurrentSession());
			if (needToGetFieldRevision) {
				returnAsset = getAssetTree(asset, revisionNumber, disableCache,
						false);
			} else {
				returnAsset = asset;
			}
            logger.debug("END of getAsset(" + id.getId() + ")");
            if(!useSameSession)
            	session.close();
            return returnAsset;
        } else {
            if(!useSameSession)
            	session.close();
            throw new SearchException("Could not get asset with id: " + id.getId());
        }
    }

    
    /**
     * Returns true when an older revision is requested or caching is not disabled. Example:
     * desired 3 with latest 5 gives true; desired Integer.MAX_VALUE with latest 5 gives false when
     * disableCache is true and true when it is false.
     */
    private boolean needToGetFieldRevision(int desiiredVersionNumber, int assetLatestVersionNumber, boolean disableCache) {
    	
    	boolean isGettingLatest = desiiredVersionNumber >= assetLatestVersionNumber;
    	return !isGettingLatest || !disableCache;
	}
	/**
	 * Only Group assets are checked, by matching the number against their root revisions; any
	 * other asset type accepts every revision number.
	 */
	private boolean isValidRevisionNumber(Asset asset, int revisionNumber)
    {
    	boolean isValid = false;
    	if(asset instanceof Group)
    	{
    		Iterator itr = ((Group)asset).getRevisions().iterator();

    		while(itr.hasNext())
    		{
    			RootAssetRevision rootAssetRevision = (RootAssetRevision) itr.next();
    			if(rootAssetRevision.getRevisionNumber() == revisionNumber)
    			{
    				isValid = true;
    				break;
    			}
    		}
    	}
    	else
    	{
    		isValid = true;
    	}
    	
    	return isValid;
    }
    
    /**
     * gets an asset hierarchy with the latest revision
     *
     * @param TTVId id the asset id
     * @return Asset Asset with the TTVId
     * @throws SearchException 
     */
    @Override
    @org.springframework.transaction.annotation.Transactional
    public Asset getAsset(TTVId id, boolean disableCache, boolean useFilter) throws SearchException{
    	try {
    	// Passing revision 0 skips the revision check; any InvalidRevisionException is still
    	// logged and reported as SearchException.
    	return getAsset(id, 0, disableCache, useFilter);
    	} catch (InvalidRevisionException e) {
    		logger.error("Unable to get latest Asset with TTVid: " + id, e);
    		throw new SearchException("Invalid Revision");
		}

    }

	@Override
	@org.springframework.transaction.annotation.Transactional
    public Relation getRelation(Asset owner, Asset target) throws SearchException {
    	// Matches on both the owner and the target database ids; more than one match is an error,
    	// and no match returns null.
    	DetachedCriteria criteria = DetachedCriteria.forClass(Relation.class);
		criteria.add(Restrictions.eq("targetAsset.id", target.getTTVId().getId()));
		criteria.add(Restrictions.eq("ownerAsset.id", owner.getTTVId().getId()));
		List<Relation> relations = getTemplate().findByCriteria(criteria);
		if(relations.size() > 1)
			throw new SearchException("Multiple relations found between owner: " + owner.getTTVId().getId() +" and target: " + target.getTTVId().getId());
		else if(relations.size() == 1)
			return relations.get(0);
		return null;
	}

    public AssetSearchService getAssetSearchService() {
		return assetSearchService;
	}

	public void setAssetSearchService(AssetSearchService assetSearchService) {
		this.assetSearchService = assetSearchService;
	}
	
	@Override
	@org.springframework.transaction.annotation.Transactional
    public List<FieldRevision> getUnDeletedFieldRevsions(FieldRevision fieldRevision)
    {
    	List<FieldRevision> unDeletedFieldRevisions;
    	// Selects revisions of the same field (same parent asset, XPath and stored indices) that
    	// have a lower revision number than the given one and a deleteRevision of 0 or less.
    	DetachedCriteria criteria = DetachedCriteria.forClass(FieldRevision.class)
                .add(Expression.eq("parentAsset.id", fieldRevision.getParentAsset().getId()));
    	criteria.add(Expression.eq("ttvXPath", fieldRevision.getTtvXPath()));
    	criteria.add(Expression.eq("storedIndices", fieldRevision.getStoredIndices()));
    	criteria.add(Expression.lt("revisionNumber", fieldRevision.getRevisionNumber()));
    	criteria.add(Expression.le("deleteRevision", 0));
    	
    	unDeletedFieldRevisions = getTemplate().findByCriteria(criteria);
    	return unDeletedFieldRevisions;
    }
    
	/**
	 * Prunes an already loaded tree to desiredRevision in place and returns the same root object;
	 * copyFromFieldRevision forces fields to be rebuilt from revisions even at the latest
	 * revision.
	 */
	public Asset getAssetTree(Asset dbAsset, int desiredRevision, boolean disableCache, boolean copyFromFieldRevision) throws SearchException {

		Asset asset = dbAsset;
		boolean isGettingLatest = desiredRevision >= asset.getLatestRevisionNumber();
		if ((asset instanceof Group) && !isGettingLatest) {
			
			// Removes root revisions numbered above desiredRevision from the front of the list,
			// stopping at the first one at or below it. Example: revisions 5, 4, 3 with desired 3
			// drop 5 and 4.
			List<RootAssetRevision> toBeDeletedRevisions = new ArrayList<RootAssetRevision>();
			for (RootAssetRevision rootAssetRevision : ((Group) asset).getRevisions()) {
				if (rootAssetRevision.getRevisionNumber() > desiredRevision)
					toBeDeletedRevisions.add(rootAssetRevision);
				else
					break;
			}
			((Group) asset).getRevisions().removeAll(toBeDeletedRevisions);
		}
		// Field revisions are pruned unless the latest revision is wanted with caching disabled
		// and no forced copy; fields are rebuilt from them only when caching is disabled.
		if (!disableCache || !isGettingLatest || copyFromFieldRevision) {
			getRightVersionOfFieldRevisions(asset, desiredRevision);
			if (disableCache)
				copyFromRevisionsToFields(asset, desiredRevision,
						copyFromFieldRevision);
		}
		for (Relation targetRelation : asset.getRelations()) {
			Asset targetAsset = targetRelation.getTargetAsset();
			boolean forceCopy = false;
			// A relation that carries a delete revision forces the child's fields to be rebuilt
			// from its field revisions.
			if (targetRelation.getDeleteRevision() != 0) {
				forceCopy = true;
			}
			targetAsset = getAssetTree(targetAsset, desiredRevision,
					disableCache, forceCopy);
			targetRelation.setTargetAsset(targetAsset);
		}
		return asset;

	}

    /**
     * For each key of XPath plus indices, keeps only the field revision visible at
     * desiredRevision: added at or before it, not deleted at or before it (0 meaning never
     * deleted), and with the highest revision number not above it. Example with desired 4: for one
     * key, revisions 2 and 3 keep 3, while revision 5 and one deleted at 4 are dropped. On equal
     * revision numbers, the first one seen is kept. The survivors stay in the list and also become
     * the asset's field revision map.
     */
    private void getRightVersionOfFieldRevisions(Asset asset, int desiredRevision) {
		Map<String, FieldRevision> rightVersionOfFieldRevisions = new HashMap<String, FieldRevision>();
	 	List<FieldRevision> invalidVersionOfFieldRevisions = new ArrayList<FieldRevision>();
		if (asset.getFieldRevisions() != null) {
			for (FieldRevision fieldRevision : asset.getFieldRevisions()) {

				int deleteRevisionNumber = fieldRevision.getDeleteRevision();
				int revisionNumber = fieldRevision.getRevisionNumber();
				String mapKey = fieldRevision.getTtvXPath() + fieldRevision.getIndices();
				FieldRevision fieldRevisionMapEntry = rightVersionOfFieldRevisions.get(mapKey);
				if (!((fieldRevision.getAddRevision() <= desiredRevision)
						&& ((deleteRevisionNumber > desiredRevision) || (deleteRevisionNumber == 0)) 
							&& (revisionNumber <= desiredRevision))) {
					
					invalidVersionOfFieldRevisions.add(fieldRevision);
				}
				else
				{
					if (fieldRevisionMapEntry == null) {
						//not in the map
						rightVersionOfFieldRevisions.put(mapKey, fieldRevision);
					} else {
						if (fieldRevisionMapEntry.getRevisionNumber() < revisionNumber)
						{
							//replace the map entry
							invalidVersionOfFieldRevisions.add(fieldRevisionMapEntry);
							rightVersionOfFieldRevisions.put(mapKey, fieldRevision);
						}
						else
							invalidVersionOfFieldRevisions.add(fieldRevision);
					}
					
				}
			}

			asset.getFieldRevisions().removeAll(invalidVersionOfFieldRevisions);
		}
		
		asset.setFieldRevisionsMap(rightVersionOfFieldRevisions);
	}
    /**
     * Replaces the asset's fields with one Field per remaining field revision, but only for a
     * revision older than the asset's latest or when forced; otherwise the stored fields are left
     * as they are.
     */
    protected void copyFromRevisionsToFields(Asset asset, int revisionNumber, boolean forceCopy) {
    	
    	if( revisionNumber < asset.getLatestRevisionNumber() || forceCopy)
    	{
			List<Field> assetFields = asset.getFields();
	     	List<FieldRevision> newFieldRevisions = asset.getFieldRevisions();
	     	// Clears the list in place, so the asset keeps the same list instance that is refilled
	     	// below.
	     	assetFields.removeAll(assetFields); // clear previous fields
	     	for(FieldRevision fieldRevision: newFieldRevisions)
	     	{
	     		assetFields.add(new Field(fieldRevision));
	     	}
		}
     }
    /**
     * Replaces each relation's target with its unwrapped asset, initialises the descendant field
     * collection through Hibernate, and recurses into every target, returning the unwrapped root.
     */
    protected Asset traversAssetTree(Asset asset, boolean getFieldRevisions) {

		// touch the field revisions so they are loaded before the tree is evicted
		if (getFieldRevisions && asset.getFieldRevisions() != null)
			asset.getFieldRevisions().size();

		asset = new AssetUtil().unWrap(asset);
		Hibernate.initialize(asset.getAllDescendantAssetFields());
		for (Relation targetRelation : asset.getRelations()) {
			Asset targetAsset = targetRelation.getTargetAsset();
			targetAsset = new AssetUtil().unWrap(targetAsset);
			targetRelation.setTargetAsset(targetAsset);
			traversAssetTree(targetAsset, getFieldRevisions);
		}

		return asset;

	}

	@Override
	public Session getCurrentSession() {
    	 // The callback just hands back the native session the template works with, which getAsset
    	 // leaves open when useSameSession is true.
    	 return (Session) getTemplate().executeWithNativeSession(
                new HibernateCallback() {
                    @Override
                    public Session doInHibernate(Session session) {
                        return session;
                    }
                });
	}
	
	 /**
	  * Opens a new session from the factory, separate from the bound one; getAsset closes it on
	  * each of its exits shown above.
	  */
	 private Session getAwesomeSession() {
	    return getTemplate().getSessionFactory().openSession();
    }
}
