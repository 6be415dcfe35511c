/*
 * Declares the persistence contract for assets: saving an asset and getting its id back, loading
 * an asset tree at the latest or a given revision, deleting assets, finding the single relation
 * between two assets, listing earlier undeleted field revisions, and exposing the current
 * Hibernate session.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

import org.hibernate.Session;

/**
 * Metadata helper methods which provide centralised 'Asset' DAO support services.
 */
public interface MetadataManagerDAO {
	public TTVId saveAsset(Asset asset) throws MetadataException;
	 
	public Asset getAsset(TTVId id, boolean disableCache, boolean filterRevisions) throws SearchException;
	 
	/**
	 * A revision number of 0 asks for the latest revision. In the implementation, a group asset
	 * with no root revision carrying the requested number raises InvalidRevisionException.
	 */
	public Asset getAsset(TTVId id, int revisionNumber, boolean disableCache, boolean filterRevisions) throws InvalidRevisionException, SearchException;
	 
	public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean disableCache, boolean filterRevisions) throws InvalidRevisionException, SearchException;
	 
	public void delete(Asset asset) throws SearchException;
	 
	public Relation getRelation(Asset owner, Asset target) throws SearchException;
	 
	public List<FieldRevision> getUnDeletedFieldRevsions(FieldRevision fieldRevision);
	 
	public Session getCurrentSession();
}
