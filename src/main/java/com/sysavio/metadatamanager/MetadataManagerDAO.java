/*
 * Declares the metadata store's operations: saving, reading and deleting asset trees by TTVId and
 * revision, copy and original lookups, custom field names, asset key checks, and the unique
 * indexes that back those keys.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public interface MetadataManagerDAO {
	
	public Asset saveAsset(Asset a) throws MetadataException;

	/**
	 * This form takes no revision number and returns the latest revision.
	 */
	public Asset getAsset(TTVId identifier, boolean readonly, boolean autoRevision) throws SearchException;
	
	public Asset getDeletedAsset(TTVId identifier, boolean autoRevision) throws SearchException;
	
	public Asset getAsset(TTVId identifier, int revision, boolean readonly, boolean autoRevision) throws InvalidRevisionException, SearchException;
	
	/**
	 * The same lookup as the four-argument getAsset, but it runs in the session already in use, so
	 * the result stays in the caller's transaction.
	 */
	public Asset getAssetFromCurrentSession(TTVId identifier, int revision, boolean readonly, boolean autoRevision) throws InvalidRevisionException, SearchException;
	
	public void delete(Asset asset) throws SearchException;
	
	public Collection<TTVId> getAssetCopyIds(TTVId assetId);	
	
	public TTVId getOriginalAssetId(TTVId copyId);

	public Map<String, List<String>> getAllCustomFieldNames();	

	public void validateAssetKeys(Asset asset) throws MetadataException;

	/**
	 * Exposes the Hibernate session so that callers can run work in the same session as this DAO.
	 */
	public Session getCurrentSession();
	
	public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException;

	/**
	 * returns index name.
	 * @param ttvPaths
	 * @return
	 */
	public String createUniqueIndex(String specificationName, Collection<String> ttvPaths);
	
	
	/**
	 * Takes index names such as those returned by createUniqueIndex.
	 */
	public void dropIndexes(Set<String> indexNames);

}
